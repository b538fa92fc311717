/*
 * Each test writes through AVOSUtils, or through AVObject directly, then reads back through
 * AVOSUtils queries and checks the conversion to the app's models. The helpers saved and found
 * turn the callback calls into plain results. Each passes a callback that puts the result, or the
 * AVException, into a one-slot array, then idles the main looper once and asserts. The helper post
 * stores a car for user "seller" with price "20", a deposit meta of "3000" and state 1000. Tests
 * use the fixed ids "seller" and "buyer".
 */
package com.jalsaria.cartier.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.jalsaria.cartier.model.InnernetCarModel;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.model.RestMoneyModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The intranet data the app keeps in the storage service, through AVOSUtils against the in-process store. */
@RunWith(RobolectricTestRunner.class)
public class AVOSUtilsTest {

	@Test
	public void postedCarIsListedInItsCityOnly() {
		InnernetCarModel posted = post("上海", "宝马3系");

		List<AVObject> shanghai = ads(filter("city", "上海"));
		assertEquals(1, shanghai.size());
		InnernetCarModel listed = AVOSUtils.converInnernetCarModel(shanghai.get(0));
		assertEquals("宝马3系", listed.getTitle());
		assertEquals("上海", listed.getCity());
		assertEquals(posted.getUserId(), listed.getUserId());
		// The meta map survives the round trip, so the deposit entry posted as "3000" is read back
		// under the same key.
		assertEquals("3000", listed.getMeta().get("定金"));
		// The city key in the filter limits results to that city; the Shanghai car must not appear
		// for Beijing.
		assertEquals(0, ads(filter("city", "北京")).size());
	}

	@Test
	public void carStoredWithoutMetaIsListedWithNone() {
		// Saved directly, without a meta field, to check how conversion handles a record that
		// lacks one.
		final AVObject stored = new AVObject("Ad");
		stored.put("userId", "seller");
		stored.put("city", "上海");
		stored.put("title", "没有详情的车");
		stored.put("price", "20");
		stored.put("state", 1001);
		saved(new Save() {
			void run(SaveCallback done) {
				stored.saveInBackground(done);
			}
		});

		InnernetCarModel listed = AVOSUtils.converInnernetCarModelList(ads(filter("city", "上海"))).get(0);
		assertEquals("没有详情的车", listed.getTitle());
		// getMeta must return a map, not null, for a record stored without meta, or this
		// containsKey call would throw.
		assertFalse(listed.getMeta().containsKey("定金"));
	}

	@Test
	public void deletedCarsDropOutAndTheRestPageNewestFirst() {
		InnernetCarModel first = post("上海", "第一辆");
		post("上海", "第二辆");
		post("上海", "第三辆");
		saved(new Save() {
			void run(SaveCallback done) {
				// The car to delete is found by title among the Shanghai ads, because post does
				// not give back an object id.
				AVOSUtils.deleteAdById(id(ads(filter("city", "上海")), "第二辆"), done);
			}
		});

		// A list-valued "non_stat_list" filter of [1006]. The test expects the deleted car to drop
		// out of this view.
		HashMap<String, Object> filter = filter("non_stat_list", new ArrayList<>(Arrays.asList(1006)));
		// Newest first: posted first, second, third, with second deleted, this gives third then
		// first; skip 1 with limit 1 then leaves only "第一辆".
		assertEquals(Arrays.asList("第三辆", "第一辆"), titles(ads(filter, 0, 10)));
		assertEquals(Arrays.asList("第一辆"), titles(ads(filter, 1, 1)));

		final Object[] count = new Object[1];
		HashMap<String, Object> byUser = filter("user_id", first.getUserId());
		byUser.put("stat", 1006);
		// Counts the seller's ads with stat 1006. Only the deleted car matches, so the test
		// expects deletion to leave the record stored with that state rather than remove it.
		AVOSUtils.getAdNum(byUser, new CountCallback() {
			@Override
			public void done(int n, AVException e) {
				count[0] = n;
			}
		});
		waitFor(count);
		assertEquals(1, count[0]);
	}

	@Test
	public void favouriteFollowsItsCarUntilDeleted() {
		post("上海", "收藏的车");
		post("北京", "别的车");
		final String carId = id(ads(filter("city", "上海")), "收藏的车");
		// Adds the same favourite twice; the single record expected below means addFav does not
		// create a duplicate.
		for (int i = 0; i < 2; i++) {
			saved(new Save() {
				void run(SaveCallback done) {
					AVOSUtils.addFav("buyer", carId, done);
				}
			});
		}

		List<AVObject> favourites = found(new Find() {
			void run(FindCallback callback) {
				AVOSUtils.findFav("buyer", carId, callback);
			}
		});
		assertEquals(1, favourites.size());
		assertTrue(favourites.get(0).getBoolean("isFavor"));
		List<AVObject> cars = found(new Find() {
			void run(FindCallback callback) {
				// getFavList answers with the car records themselves, which is why a title can be
				// read from them.
				AVOSUtils.getFavList(0, 10, "buyer", callback);
			}
		});
		assertEquals("收藏的车", cars.get(0).getString("title"));

		final String favId = favourites.get(0).getObjectId();
		saved(new Save() {
			void run(SaveCallback done) {
				// Deletes by the favourite record's own id, not by the car's, after which the
				// buyer's list is empty.
				AVOSUtils.deleteFav(favId, done);
			}
		});
		assertEquals(0, found(new Find() {
			void run(FindCallback callback) {
				AVOSUtils.getFavList(0, 10, "buyer", callback);
			}
		}).size());
	}

	@Test
	public void depositRecordKeepsItsOrder() {
		final InnernetCarModel car = post("上海", "定金车");
		// The model from post has no object id, so the stored id is looked up by title and set
		// before the order refers to the car.
		car.setId(id(ads(filter("city", "上海")), "定金车"));
		final OrderModel order = new OrderModel();
		order.setBuyerId("buyer");
		order.setSellerId(car.getUserId());
		order.setOrderState(2000);
		order.setCar(car);
		saved(new Save() {
			void run(SaveCallback done) {
				AVOSUtils.addBalanceRecord(order, done);
			}
		});
		// Reads the order back from the OrderInfo class and takes the first one; it is the only
		// order written in this test.
		final OrderModel confirmed = AVOSUtils.converOrderModel(found(new Find() {
			void run(FindCallback callback) {
				new AVQuery<AVObject>("OrderInfo").findInBackground(callback);
			}
		}).get(0));
		confirmed.setOrderState(2005);
		saved(new Save() {
			void run(SaveCallback done) {
				AVOSUtils.changeOrderState(confirmed, done);
			}
		});

		final Object[] records = new Object[1];
		AVOSUtils.getBalanceRecordList(car.getUserId(), new FindCallback<RestMoneyModel>() {
			@Override
			public void done(List<RestMoneyModel> list, AVException e) {
				records[0] = list.get(0);
			}
		});
		waitFor(records);
		RestMoneyModel record = (RestMoneyModel) records[0];
		// The test expects the amount to equal the car's deposit meta of "3000", parsed as a
		// number.
		assertEquals(3000.0, record.getMoney(), 0);
		OrderModel kept = record.getOrder();
		assertEquals("buyer", kept.getBuyerId());
		// The record shows state 2005, set after the record was created with 2000, not the state
		// at creation.
		assertEquals(2005, kept.getOrderState());
		assertEquals(3001, record.getResult());
	}

	/**
	 * Returns the caller's model as posted; its object id is never filled in.
	 */
	private static InnernetCarModel post(String city, String title) {
		final InnernetCarModel car = new InnernetCarModel();
		car.setUserId("seller");
		car.setCity(city);
		car.setTitle(title);
		car.setPrice("20");
		HashMap<String, Object> meta = new HashMap<>();
		meta.put("定金", "3000");
		car.setMeta(meta);
		car.setImages(new String[] { "http://images.example/1.jpg" });
		car.setStat(1000);
		saved(new Save() {
			void run(SaveCallback done) {
				AVOSUtils.postInnernetAd(car, done);
			}
		});
		return car;
	}

	private static HashMap<String, Object> filter(String key, Object value) {
		HashMap<String, Object> filter = new HashMap<>();
		filter.put(key, value);
		return filter;
	}

	/**
	 * Returns the first ad whose title matches, or fails the test when none does.
	 */
	private static String id(List<AVObject> ads, String title) {
		for (AVObject ad : ads) {
			if (title.equals(ad.getString("title"))) {
				return ad.getObjectId();
			}
		}
		throw new AssertionError("no car " + title);
	}

	private static List<AVObject> ads(HashMap<String, Object> filter) {
		return ads(filter, 0, 10);
	}

	/**
	 * skip and limit go straight to getAdList, so pages can be checked, as in the test of deleted
	 * cars.
	 */
	private static List<AVObject> ads(final HashMap<String, Object> filter, final int skip, final int limit) {
		return found(new Find() {
			void run(FindCallback callback) {
				AVOSUtils.getAdList(skip, limit, filter, callback);
			}
		});
	}

	private static List<String> titles(List<AVObject> ads) {
		List<String> titles = new ArrayList<>();
		for (AVObject ad : ads) {
			titles.add(ad.getString("title"));
		}
		return titles;
	}

	private abstract static class Save {
		abstract void run(SaveCallback done);
	}

	private abstract static class Find {
		abstract void run(FindCallback callback);
	}

	private static void saved(Save save) {
		final Object[] result = new Object[1];
		save.run(new SaveCallback() {
			@Override
			public void done(AVException e) {
				// Success is marked with a fixed string, so the assertEquals below shows the
				// AVException itself in its failure message.
				result[0] = e == null ? "saved" : e;
			}
		});
		waitFor(result);
		assertEquals("saved", result[0]);
	}

	@SuppressWarnings("unchecked")
	private static List<AVObject> found(Find find) {
		final Object[] result = new Object[1];
		find.run(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				result[0] = e == null ? list : e;
			}
		});
		waitFor(result);
		// The message shows the exception when the query failed instead of returning a list.
		assertTrue(String.valueOf(result[0]), result[0] instanceof List);
		return (List<AVObject>) result[0];
	}

	/** The store answers on the main thread, so its callbacks have come once the main looper is idle. */
	private static void waitFor(Object[] result) {
		// Idles only once and does not poll as TestBackend.waitUntil does, so any callback still
		// outstanding at this point fails the test with "no answer".
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("no answer", result[0]);
	}
}
