/*
 * Exercises the post-car form fragment inside MainActivity against the backend from
 * TestBackend.start. It covers picking model, colour and dates; the price estimate; photo upload
 * with cover choice, zoom and delete, and the twelve-photo limit; publishing and editing a car;
 * and voice input. The setup logs in one number and opens the sell tab, so each test starts on a
 * fresh form. view() looks ids up in whichever fragment R.id.framlayout currently holds. Popups
 * are reached through Screens.popup, and results from other screens are fed back with
 * shadowOf(main).receiveResult. Uploads and posts finish asynchronously, so checks wait on adapter
 * state or the latest toast.
 */
package com.jalsaria.cartier.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.model.SecondCarModel;
import com.jalsaria.cartier.ui.activity.CommonActivity;
import com.jalsaria.cartier.ui.activity.MainActivity;
import com.jalsaria.cartier.ui.activity.album.activity.ImageZoomActivity;
import com.jalsaria.cartier.ui.activity.car.CarDetailActivity;
import com.jalsaria.cartier.ui.activity.car.CarListActivity;
import com.jalsaria.cartier.ui.adapter.PublishCarAdapter;
import com.jalsaria.cartier.ui.widget.ColorSelectView;
import com.jalsaria.cartier.ui.widget.DatePickerView;
import com.jalsaria.cartier.ui.widget.HorizontalListView;
import com.jalsaria.cartier.utils.FD;
import com.jalsaria.cartier.utils.PostCarListString;
import com.iflytek.cloud.SpeechRecognizer;

import backend.BackendServer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostCarFragmentTest {

	/**
	 * The model name is picked in the form and also expected back in the label and the posted
	 * title.
	 */
	private static final String A4L = "2015款 35TFSI 自动标准型";

	private BackendServer server;
	private MainActivity main;

	@Before
	public void openThePostTab() {
		server = TestBackend.start();
		main = Screens.openMain("13800000001");
		main.findViewById(R.id.sell_car_tab).performClick();
		Screens.idle();
	}

	@Test
	public void theFormTakesTheModelFromThePickerTheColourAndTheDates() {
		// The picker is walked through brand, series and model; the label then joins series and
		// model with a space.
		Screens.pickModel(main, view(R.id.brand_layout), "奥迪", "奥迪A4L", A4L);
		assertEquals("奥迪A4L " + A4L, text(R.id.car_brand_name));

		EditText distance = (EditText) view(R.id.distance_count);
		distance.setText("3.5");
		// Here the editor action after the distance is what brings up the colour popup that
		// pickColour then uses; fillAndPublish clicks the colour row instead.
		distance.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		pickColour("红");
		assertEquals("红", text(R.id.cehliangyanse_content));

		// A first registration of 2015-05 fills the other dates: the inspection two years on
		// (2017-05) and both insurances one year on (2016-05).
		pickDate(R.id.first_register_layout, 2015, 5);
		assertEquals("2015年5月", text(R.id.first_register_time));
		assertEquals("2017年5月", text(R.id.nianjian_time));
		assertEquals("2016年5月", text(R.id.jiaoqiangxian_time));
		assertEquals("2016年5月", text(R.id.shangyexian_time));
		// A derived date can still be picked separately afterwards.
		pickDate(R.id.shangyexian_layout, 2017, 3);
		assertEquals("2017年3月", text(R.id.shangyexian_time));
	}

	@Test
	public void theEstimateAsksTheServerForTheModelPickedLast() {
		// An earlier car of the same model priced 20 gives the server something to estimate from.
		Screens.postCars("13800000001", "m21", new String[] { "奥迪A4L " + A4L, "车品牌", "奥迪", "车系列", "奥迪A4L",
				"车型", A4L, "年份", "2015年05月", "行驶里程", "3.5", "价格", "20" });

		((EditText) view(R.id.distance_count)).setText("3.5");
		pickDate(R.id.first_register_layout, 2015, 5);
		// With only mileage and date filled, the estimate stays hidden; picking the model last is
		// what shows it.
		assertEquals(View.GONE, view(R.id.car_price_prop_layout).getVisibility());
		Screens.pickModel(main, view(R.id.brand_layout), "奥迪", "奥迪A4L", A4L);
		TestBackend.waitUntil(() -> view(R.id.car_price_prop_layout).getVisibility() == View.VISIBLE);
		// The price of 20 comes back formatted with two decimals.
		assertEquals("20.00万", text(R.id.price_prop_second));
		assertTrue(text(R.id.price_prop_new).endsWith("万"));
	}

	@Test
	public void photosUploadTheFailedOneIsLeftOutAndTheCoverIsPostedFirst() throws Exception {
		for (String name : new String[] { "front.png", "back.png", "side.png" }) {
			// Three readable 8x8 images are written, plus an empty broken.png whose upload fails.
			FD.saveImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), name);
		}
		new FileOutputStream(FD.FILE_PATH + "broken.png").close();

		view(R.id.upload_default_btn).performClick();
		Intent camera = choosePhotosFrom(R.id.item_popupwindows_camera);
		// The camera option allows up to 12 images.
		assertEquals(12, camera.getIntExtra("max_image_count", 0));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, photos("front.png", "broken.png"));
		HorizontalListView strip = (HorizontalListView) view(R.id.car_images_listview);
		// The second cell shows a progress bar while its photo uploads; it hides once the adapter
		// reports all uploads finished.
		assertEquals(View.VISIBLE, strip.getChildAt(1).findViewById(R.id.upload_progressbar).getVisibility());
		final PublishCarAdapter adapter = (PublishCarAdapter) strip.getAdapter();
		TestBackend.waitUntil(() -> adapter.isImageUploadFinished());
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, strip.getChildAt(1).findViewById(R.id.upload_progressbar).getVisibility());

		strip.performItemClick(strip.getChildAt(0), 0, 0);
		Intent album = choosePhotosFrom(R.id.item_popupwindows_Photo);
		// Reopening the album passes the photos already chosen, so the picker starts with front
		// and broken selected.
		assertEquals(Arrays.asList("front.png", "broken.png"), album.getStringArrayListExtra("SELECTED_IMAGE_PATHS"));
		shadowOf(main).receiveResult(album, Activity.RESULT_OK, photos("front.png", "broken.png", "back.png", "side.png"));
		TestBackend.waitUntil(() -> adapter.isImageUploadFinished());
		// Returning the two earlier photos again plus two new ones gives five cells (four photos
		// and the add cell), so the repeats are not added twice.
		assertEquals(5, strip.getChildCount());

		// A long press on the last cell makes it the cover, and the cover mark leaves the first
		// photo cell.
		strip.getOnItemLongClickListener().onItemLongClick(strip, strip.getChildAt(4), 4, 4);
		Screens.idle();
		assertEquals(View.VISIBLE, strip.getChildAt(4).findViewById(R.id.cover).getVisibility());
		assertEquals(View.GONE, strip.getChildAt(1).findViewById(R.id.cover).getVisibility());

		// The first photo opens the zoom as "1/4"; deleting it there and returning leaves four
		// cells.
		strip.performItemClick(strip.getChildAt(1), 1, 1);
		ImageZoomActivity zoomed = Screens.nextForResult(main, ImageZoomActivity.class);
		assertEquals("1/4", ((TextView) zoomed.findViewById(R.id.zoom_index)).getText().toString());
		zoomed.findViewById(R.id.zoom_delete).performClick();
		Screens.returnTo(main, zoomed);
		assertEquals(4, strip.getChildCount());

		// The adapter's URLs carry a "#up" marker that the posted paths lack, so it is removed
		// before comparing.
		String back = adapter.getDataList().get(1).getUpaiUrl().replace("#up", "");
		String side = adapter.getDataList().get(2).getUpaiUrl().replace("#up", "");
		fillAndPublish();
		SecondCarModel posted = firstCarForSale();
		assertEquals(2, posted.images.size());
		// The cover (side) is posted first, then back; the photo whose upload failed is not
		// posted, so two images remain.
		assertEquals(side, posted.images.get(0).path);
		assertEquals(back, posted.images.get(1).path);
	}

	@Test
	public void withTwelvePhotosTheAddCellGoesAndEachPhotoOpensItself() throws Exception {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < 12; i++) {
			FD.saveImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "photo" + i + ".png");
			names.add("photo" + i + ".png");
		}
		view(R.id.upload_default_btn).performClick();
		Intent camera = choosePhotosFrom(R.id.item_popupwindows_camera);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, photos(names.toArray(new String[12])));
		HorizontalListView strip = (HorizontalListView) view(R.id.car_images_listview);
		final PublishCarAdapter adapter = (PublishCarAdapter) strip.getAdapter();
		TestBackend.waitUntil(() -> adapter.isImageUploadFinished());
		// Twelve photos fill the strip with no add cell, so the first and last cells open the zoom
		// at positions 0 and 11 instead of the chooser.
		assertEquals(12, strip.getChildCount());

		strip.performItemClick(strip.getChildAt(0), 0, 0);
		Intent zoom = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(0, zoom.getIntExtra("current_img_position", -1));
		strip.performItemClick(strip.getChildAt(11), 11, 11);
		zoom = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(11, zoom.getIntExtra("current_img_position", -1));
	}

	@Test
	public void aCarWithTwelvePhotosKeepsItsFirstPhotoFirstWhenEdited() throws Exception {
		// Twelve uploaded paths are joined with commas as the car's images field.
		String photos = Screens.upload(server, "photo0");
		for (int i = 1; i < 12; i++) {
			photos += "," + Screens.upload(server, "photo" + i);
		}
		String id = Screens.postCars("13800000001", "m21", new String[] { "奥迪A4L", "价格", "20", "images", photos }).get(0);
		final CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class,
				new Intent(main, CarDetailActivity.class).putExtra("car_id", id)).setup().get();
		// The wait ensures the detail has loaded before its fix button is used.
		TestBackend.waitUntil(() -> "奥迪A4L".equals(((TextView) detail.findViewById(R.id.car_detail_title)).getText().toString()));
		detail.findViewById(R.id.fix).performClick();
		CommonActivity edit = Screens.next(detail, CommonActivity.class);
		SecondCarModel car = (SecondCarModel) edit.getIntent().getSerializableExtra("car_edit");
		PublishCarAdapter adapter = (PublishCarAdapter) ((HorizontalListView) edit.findViewById(R.id.car_images_listview)).getAdapter();
		// The adapter's upload URLs, in order, must start with the car's first two images, so
		// editing keeps photo one first.
		String[] posted = adapter.getUpaiYunHostUrl();
		assertEquals(car.images.get(0).path, posted[0]);
		assertEquals(car.images.get(1).path, posted[1]);
	}

	@Test
	public void publishingWarnsOfEmptyFieldsThenPostsAndOpensTheCarForSale() {
		// Publishing an empty form shows the car_post_unfill dialog and a warning marker beside
		// each of the five required fields.
		view(R.id.post_car_button).performClick();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		assertEquals(main.getString(R.string.car_post_unfill),
				((TextView) warning.findViewById(R.id.dialog_message)).getText().toString());
		for (int warn : new int[] { R.id.car_brand_warn, R.id.distance_warn, R.id.color_warn,
				R.id.first_register_warn, R.id.car_price_warn }) {
			assertEquals(View.VISIBLE, view(warn).getVisibility());
		}
		warning.findViewById(R.id.dialog_positive).performClick();

		((EditText) view(R.id.car_detail_description)).setText("一手车，无事故");
		fillAndPublish();
		// A successful publish switches to the store tab.
		assertTrue(((RadioButton) main.findViewById(R.id.mine_infor_tab)).isChecked());
		SecondCarModel car = firstCarForSale();
		// The title is built from series, model and the registration date followed by a suffix;
		// the price 20 becomes the label "20万元".
		assertEquals("奥迪A4L " + A4L + "2015年05月上牌", car.title);
		assertEquals("一手车，无事故", car.content);
		assertEquals("20万元", car.metaData.get("价格").label);
		assertEquals("上海", car.area.name);
		// The contact is the number logged in during setup.
		assertEquals("13800000001", car.contact);

		main.findViewById(R.id.sell_car_tab).performClick();
		Screens.idle();
		// Coming back to the sell tab shows a cleared form.
		assertEquals("", text(R.id.car_brand_name));
		assertEquals("", text(R.id.car_price_count));

		// The city car list (car_type 2) must show the new car as item 1, the same position
		// firstCarForSale reads.
		Intent cityCars = new Intent(main, CarListActivity.class).putExtra("car_type", "2")
				.putExtra("actiivty_title", "上海车源");
		CarListActivity list = Robolectric.buildActivity(CarListActivity.class, cityCars).setup().get();
		final ListView cars = (ListView) list.findViewById(R.id.personal_car_list);
		TestBackend.waitUntil(() -> cars.getCount() > 1 && cars.getItemAtPosition(1) instanceof SecondCarModel);
		assertEquals(car.id, ((SecondCarModel) cars.getItemAtPosition(1)).id);
	}

	@Test
	public void theOwnersCarOpensFilledFromItsDetailAndIsUpdated() {
		fillAndPublish();
		SecondCarModel car = firstCarForSale();
		ListView forSale = (ListView) main.findViewById(R.id.user_store_data_list);
		// Item 1 of the for-sale list opens the detail; its fix button opens the edit form filled
		// from that car, with the date shown as a two-digit month.
		forSale.performItemClick(null, 1, 1);
		CarDetailActivity detail = Screens.next(main, CarDetailActivity.class);
		detail.findViewById(R.id.fix).performClick();
		CommonActivity edit = Screens.next(detail, CommonActivity.class);
		View form = edit.findViewById(R.id.frame_content);
		assertEquals(A4L, ((TextView) form.findViewById(R.id.car_brand_name)).getText().toString());
		assertEquals("3.5", ((TextView) form.findViewById(R.id.distance_count)).getText().toString());
		assertEquals("红", ((TextView) form.findViewById(R.id.cehliangyanse_content)).getText().toString());
		assertEquals("2015年05月", ((TextView) form.findViewById(R.id.first_register_time)).getText().toString());

		((EditText) form.findViewById(R.id.car_price_count)).setText("18");
		form.findViewById(R.id.post_car_button).performClick();
		TestBackend.waitUntil(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(edit.isFinishing());

		Intent byId = new Intent(main, CarDetailActivity.class).putExtra("car_id", car.id);
		final CarDetailActivity updated = Robolectric.buildActivity(CarDetailActivity.class, byId).setup().get();
		TestBackend.waitUntil(() -> "18万元".equals(
				((TextView) updated.findViewById(R.id.car_detail_title_price)).getText().toString()));
	}

	@Test
	public void voiceFillsTheDescriptionWithTheVolumeShownAndReleasingStops() {
		((EditText) view(R.id.car_detail_description)).setText("车况：");
		// Pressing the voice button starts listening; a volume of 13 shows the volumn2 level image
		// in the popup.
		Screens.touch(view(R.id.post_voice), MotionEvent.ACTION_DOWN);
		assertTrue(SpeechRecognizer.hearVolume(13));
		PopupWindow volume = Screens.popup();
		assertTrue(volume.isShowing());
		ImageView level = (ImageView) volume.getContentView().findViewById(R.id.id_volumn);
		assertEquals(R.drawable.volumn2, shadowOf(level.getDrawable()).getCreatedFromResId());
		// Recognised text is appended to what the description already holds, and the popup closes.
		assertTrue(SpeechRecognizer.hearText("一手车"));
		assertEquals("车况：一手车", text(R.id.car_detail_description));
		assertFalse(volume.isShowing());

		Screens.touch(view(R.id.post_voice), MotionEvent.ACTION_DOWN);
		assertTrue(SpeechRecognizer.hearVolume(30));
		assertTrue(volume.isShowing());
		// Releasing the touch anywhere on the window stops listening, so later text is not taken
		// and the description stays as it was.
		Screens.touch(main.getWindow().getDecorView(), MotionEvent.ACTION_UP);
		assertFalse(volume.isShowing());
		assertFalse(SpeechRecognizer.hearText("无事故"));
		assertEquals("车况：一手车", text(R.id.car_detail_description));
	}

	private Intent choosePhotosFrom(int button) {
		// Clicks one option in the current photo popup and returns the intent MainActivity then
		// started for a result.
		Screens.popup().getContentView().findViewById(button).performClick();
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	private static Intent photos(String... names) {
		// Builds a picker result listing the chosen file names under "EXTRA_IMAGE_LIST".
		return new Intent().putStringArrayListExtra("EXTRA_IMAGE_LIST", new ArrayList<String>(Arrays.asList(names)));
	}

	/** Fills the required fields and publishes; the store tab then opens. */
	private void fillAndPublish() {
		Screens.pickModel(main, view(R.id.brand_layout), "奥迪", "奥迪A4L", A4L);
		((EditText) view(R.id.distance_count)).setText("3.5");
		// Clicking the colour row opens the popup that pickColour expects.
		view(R.id.cheliangyanse_layout).performClick();
		pickColour("红");
		pickDate(R.id.first_register_layout, 2015, 5);
		((EditText) view(R.id.car_price_count)).setText("20");
		view(R.id.post_car_button).performClick();
		TestBackend.waitUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The first car of the store tab's "for sale" list, once it shows. */
	private SecondCarModel firstCarForSale() {
		final ListView list = (ListView) main.findViewById(R.id.user_store_data_list);
		// The list may not exist yet, or may have no adapter, until the store tab is built, so
		// both are checked before item 1 is read.
		TestBackend.waitUntil(() -> list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1
				&& list.getItemAtPosition(1) instanceof SecondCarModel);
		return (SecondCarModel) list.getItemAtPosition(1);
	}

	private View view(int id) {
		// The fragment is looked up on every call, so after a tab switch it reads whichever
		// fragment is current.
		return main.getSupportFragmentManager().findFragmentById(R.id.framlayout).getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void pickColour(String colour) {
		// Advances the main looper by 500 ms so the colour popup has shown before it is fetched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		PopupWindow popup = Screens.popup();
		assertTrue(popup.isShowing());
		// The colour's index in mYanSeListString is passed with the list size, so Screens can
		// locate its cell in the ColorSelectView.
		Screens.tapColour((ColorSelectView) popup.getContentView().findViewById(R.id.color_select_view),
				PostCarListString.mYanSeListString.indexOf(colour), PostCarListString.mYanSeListString.size());
		assertFalse(popup.isShowing());
	}

	private void pickDate(int row, int year, int month) {
		view(row).performClick();
		PopupWindow popup = Screens.popup();
		DatePickerView picker = (DatePickerView) popup.getContentView();
		// The DatePickerView's second child holds the year and month NumberPickers, and child 1 of
		// its first child is the button that confirms the choice and closes the popup.
		ViewGroup pickers = (ViewGroup) picker.getChildAt(1);
		((NumberPicker) pickers.getChildAt(0)).setValue(year);
		((NumberPicker) pickers.getChildAt(1)).setValue(month);
		((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
		Screens.idle();
		assertFalse(popup.isShowing());
	}
}
