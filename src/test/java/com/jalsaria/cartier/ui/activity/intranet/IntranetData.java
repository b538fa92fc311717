package com.jalsaria.cartier.ui.activity.intranet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.connection.BankCardConnectionManager;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.InnernetCarModel;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.utils.AES;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.Shadows;

/**
 * The intranet as the other parties leave it in the storage service (cars posted through the
 * app's AVOSUtils and reviewed, deposits paid as the deposit screen saves them) and bank cards
 * saved on the server, and photos picked from the album.
 */
public class IntranetData {

	/** A car the dealer posted, then reviewed to that state (1001 published, 1002 failed). */
	public static InnernetCarModel car(String userId, String city, String title, String price, int state) {
		InnernetCarModel car = new InnernetCarModel();
		car.setUserId(userId);
		car.setCity(city);
		car.setTitle(title);
		car.setPrice(price);
		HashMap<String, Object> meta = new HashMap<String, Object>();
		meta.put("定金", "2000");
		meta.put("留车时间", "7");
		meta.put("承担过户费", "包含");
		meta.put("行驶里程", "3");
		meta.put("车辆颜色", "红");
		meta.put("车辆行驶证照片", "licence1.jpg");
		meta.put("实拍车架号照片", "frame1.jpg");
		car.setMeta(meta);
		car.setCarSerie("奥迪A4L");
		car.setCarType("2015款 35TFSI");
		car.setFirstRegisterTime("2015年05月");
		car.setDetail("一手车，无事故");
		car.setImages(new String[] { "car1.jpg" });
		car.setStat(1000);
		AVObject ad = AVOSUtils.converToAVAd(car);
		ad.saveInBackground(null);
		car.setId(ad.getObjectId());
		AVObject review = AVObject.createWithoutData("Ad", ad.getObjectId());
		review.put("state", state);
		if (state == 1002) {
			review.put("errorMsg", "照片不清晰");
		}
		review.saveInBackground(null);
		AVOSUtils.converInnernetCarModel(ad, car).setStat(state);
		return car;
	}

	/** The order a buyer's paid deposit makes, saved as the deposit screen saves it. */
	public static void order(String buyerId, InnernetCarModel car) {
		OrderModel order = new OrderModel();
		order.setBuyerId(buyerId);
		order.setSellerId(car.getUserId());
		order.setOrderState(2000);
		order.setCar(car);
		AVOSUtils.addBalanceRecord(order, null);
	}

	/** Every object of that class in the storage service, newest first. */
	public static List<AVObject> stored(String className) {
		final Object[] found = new Object[1];
		new AVQuery<AVObject>(className).orderByDescending("createdAt").findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				found[0] = list;
			}
		});
		TestBackend.waitUntil(() -> found[0] != null);
		@SuppressWarnings("unchecked")
		List<AVObject> list = (List<AVObject>) found[0];
		return list;
	}

	/** A bank card the dealer saved on the server as the add-card form saves it; gives its gid. */
	public static String card(String bank, String number) {
		final String[] gid = new String[1];
		HashMap<String, Object> card = new HashMap<String, Object>();
		card.put("ciphered_bank_name", AES.encrypt(bank));
		card.put("ciphered_bank_branch", AES.encrypt("上海分行"));
		card.put("ciphered_card_holder", AES.encrypt("王先生"));
		card.put("ciphered_card_number", AES.encrypt(number));
		BankCardConnectionManager.saveBankCard(card, new CartierConnectionManager.HttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
				gid[0] = obj.optJSONObject("result").optString("gid");
			}
		});
		TestBackend.waitUntil(() -> gid[0] != null);
		return gid[0];
	}

	/** Taps a photo slot of the screen, picks a new picture from the album and waits for its upload. */
	public static void photo(Activity screen, int slot, String name) throws Exception {
		screen.findViewById(slot).performClick();
		Screens.popup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent album = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
		File file = Screens.picture(new File(screen.getCacheDir(), name), Color.GRAY);
		Shadows.shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		final View spinner = screen.findViewById(slot).findViewById(R.id.upload_progressbar);
		TestBackend.waitUntil(() -> spinner.getVisibility() == View.GONE);
	}
}
