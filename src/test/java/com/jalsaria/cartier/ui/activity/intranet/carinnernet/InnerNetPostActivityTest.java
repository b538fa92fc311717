/*
 * Fills in the post form step by step and checks what the backend stores. The first test posts an
 * empty form to trigger validation, then sets model, mileage, colour, first registration, prices,
 * description, a camera photo, an album photo returned through the chooser and smear screens, and
 * both paper photos. After posting it checks the saved Ad, then reopens a failed post from the
 * list in edit mode and posts it again. The second test opens the form while the backend is
 * unreachable and points the client back at the server before a paper photo is picked. The post
 * field holds the form now in use, and view and click read it, so it must be reassigned whenever a
 * new form opens.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import static com.jalsaria.cartier.Screens.next;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.car;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.photo;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;

import com.avos.avoscloud.AVObject;
import com.example.horaceking.camera.simpleCamera.SampleCameraActivity;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.connection.CartierClient;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.activity.album.ImageFetcher;
import com.jalsaria.cartier.ui.activity.album.activity.AlbumChooseActivityTest;
import com.jalsaria.cartier.ui.activity.album.activity.ImageChooseActivity;
import com.jalsaria.cartier.ui.adapter.PublishCarAdapter;
import com.jalsaria.cartier.ui.widget.ColorSelectView;
import com.jalsaria.cartier.ui.widget.DatePickerView;
import com.jalsaria.cartier.ui.widget.HorizontalListView;
import com.jalsaria.cartier.utils.FD;
import com.jalsaria.cartier.utils.PostCarListString;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InnerNetPostActivityTest {

	/**
	 * This is the trim picked in the model chooser. The saved title is the series name, a space,
	 * then this string.
	 */
	private static final String A4L = "2015款 35TFSI 自动标准型";

	private InnerNetPostActivity post;

	@Test
	public void aDealerPostsACarWithItsPapersForReviewAndRepostsAFailedOne() throws Exception {
		TestBackend.start();
		Profile me = TestBackend.login("13900000002");
		CityModel shanghai = new CityModel();
		shanghai.name = "上海";
		// The stored location is where the posted record's city comes from.
		Store.saveLocation(shanghai);
		post = Robolectric.buildActivity(InnerNetPostActivity.class).setup().get();

		// Posting the empty form shows the brand warning and a dialog.
		click(R.id.post_car_button);
		assertEquals(View.VISIBLE, view(R.id.car_brand_warn).getVisibility());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The dialog is dismissed so that later getLatestDialog calls reach the dialogs that
		// follow.
		ShadowDialog.getLatestDialog().dismiss();

		// The model is picked at three levels: brand, series, then trim.
		Screens.pickModel(post, view(R.id.brand_layout), "奥迪", "奥迪A4L", A4L);
		((EditText) view(R.id.distance_count)).setText("3.5");
		click(R.id.cheliangyanse_layout);
		// Running main-looper work due within 500 ms lets the colour popup settle before its view
		// is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Screens.tapColour((ColorSelectView) popup().getContentView().findViewById(R.id.color_select_view), 0,
				PostCarListString.mYanSeListString.size());
		click(R.id.first_register_layout);
		// The second child of the date picker holds the number pickers, with the year first, set
		// to 2015. The first child's second view confirms the date.
		DatePickerView date = (DatePickerView) popup().getContentView();
		((NumberPicker) ((ViewGroup) date.getChildAt(1)).getChildAt(0)).setValue(2015);
		((ViewGroup) date.getChildAt(0)).getChildAt(1).performClick();
		((EditText) view(R.id.car_price_count)).setText("18.5");
		((EditText) view(R.id.keep_car_fee)).setText("2000");
		((EditText) view(R.id.keep_car_time)).setText("7");
		((EditText) view(R.id.car_detail_description)).setText("一手车");
		// Writes side.png so that the faked camera result can name it.
		FD.saveImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "side.png");
		click(R.id.upload_default_btn);
		popup().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		// The camera option must start SampleCameraActivity for a result, and the result lists
		// side.png under "EXTRA_IMAGE_LIST".
		Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(SampleCameraActivity.class.getName(), camera.getComponent().getClassName());
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("EXTRA_IMAGE_LIST", new ArrayList<String>(Arrays.asList("side.png"))));
		final PublishCarAdapter strip = (PublishCarAdapter) ((HorizontalListView) view(R.id.car_images_listview)).getAdapter();
		// Uploads must finish before another photo is added to the strip.
		TestBackend.waitUntil(() -> strip.isImageUploadFinished());
		// An album photo sent through the smear screen joins the strip as its smeared file.
		String shot = AlbumChooseActivityTest.photo("shot.jpg", "DCIM/");
		ImageFetcher.getInstance(post).release(); // an album an earlier chooser read and left open
		((HorizontalListView) view(R.id.car_images_listview)).performItemClick(null, 0, 0);
		// Tapping strip item 0 brings up the photo-source popup, where the album option is chosen.
		popup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent album = shadowOf(post).getNextStartedActivityForResult().intent;
		// Robolectric does not start the chooser itself, so it is built from the album intent.
		ImageChooseActivity chooser = Robolectric.buildActivity(ImageChooseActivity.class, album).setup().get();
		chooser.findViewById(R.id.image_bucket_name).performClick();
		shadowOf((ListView) popup().getContentView().findViewById(R.id.popup_listview)).performItemClick(0);
		GridView grid = (GridView) chooser.findViewById(R.id.gridview);
		// populateItems creates the grid's child views so that getChildAt(0) exists to click.
		shadowOf(grid).populateItems();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		chooser.findViewById(R.id.finish).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling after the dialog's negative button lets the chooser start the smear screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent smear = shadowOf(chooser).getNextStartedActivityForResult().intent;
		// The smear screen receives the strip's existing image first and then the new shot.
		assertEquals(Arrays.asList("side.png", shot), smear.getStringArrayListExtra("EXTRA_IMAGE_LIST"));
		File smeared = new File(post.getFilesDir(), "shot.jpg");
		// The smear screen's output is faked by copying the shot into the files directory and
		// returning that copy's path.
		Files.copy(new File(shot).toPath(), smeared.toPath());
		shadowOf(chooser).receiveResult(smear, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_IMAGE_LIST",
				new ArrayList<String>(Arrays.asList("side.png", smeared.getPath()))));
		// The chooser's own result is handed back to the form as the album result.
		shadowOf(post).receiveResult(album, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		TestBackend.waitUntil(() -> strip.isImageUploadFinished());
		// Strip entry 1 must hold the smeared copy's path, not the album original.
		assertEquals(smeared.getPath(), strip.getDataList().get(1).getName());
		photo(post, R.id.licence_photo, "licence.png");
		photo(post, R.id.car_num_photo, "frame.png");

		click(R.id.post_car_button);
		TestBackend.waitUntil(() -> post.isFinishing());
		assertEquals("发布成功,审核通过后会在内网展示", ShadowToast.getTextOfLatestToast());
		// Only one Ad exists at this point, so index 0 is the new post. It must be in state 1000
		// with the expected title and city, the deposit taken from keep_car_fee, a licence photo
		// URL ending in "#up", and exactly two images.
		AVObject posted = stored("Ad").get(0);
		assertEquals(1000, posted.getInt("state"));
		assertEquals("奥迪A4L " + A4L, posted.getString("title"));
		assertEquals("上海", posted.getString("city"));
		assertEquals("2000", posted.getJSONObject("meta").optString("定金"));
		assertTrue(posted.getJSONObject("meta").optString("车辆行驶证照片").endsWith("#up"));
		assertEquals(2, posted.getJSONArray("images").length());

		// A failed post in state 1002 is seeded for the repost half of the test.
		car(me.id, "上海", "没通过的车", "12", 1002);
		Intent mine = new Intent().putExtra("car_type", 2);
		InnerNetListActivity list = Robolectric.buildActivity(InnerNetListActivity.class, mine).setup().get();
		list.findViewById(R.id.tag_right).performClick();
		ListView rows = (ListView) list.findViewById(R.id.personal_car_list);
		TestBackend.waitUntil(() -> rows.getChildCount() > 1 && rows.getChildAt(1).findViewById(R.id.failed_layout).isShown());
		assertEquals("照片不清晰", ((TextView) rows.getChildAt(1).findViewById(R.id.failed_msg)).getText().toString());
		// Editing the failed row opens a form already filled from that car, and post is switched
		// to it.
		rows.getChildAt(1).findViewById(R.id.edit_btn).performClick();
		post = next(list, InnerNetPostActivity.class);
		assertEquals("奥迪A4L 2015款 35TFSI", ((TextView) view(R.id.car_brand_name)).getText().toString());
		click(R.id.post_car_button);
		TestBackend.waitUntil(() -> post.isFinishing());
		// After the repost, the form opens the list screen.
		next(post, InnerNetListActivity.class);
		// Every stored Ad must now be in state 1000, both the new post and the reposted one.
		for (AVObject car : stored("Ad")) {
			assertEquals(1000, car.getInt("state"));
		}
	}

	@Test
	public void aPaperPickedWhileTheUploadSettingsCouldNotBeHadGoesUpWhenTheyCome() throws Exception {
		// The server handle is kept so that the client's base URL can be pointed back at it after
		// the outage.
		BackendServer server = TestBackend.start();
		TestBackend.login("13900000003");
		TestBackend.unreachable();
		// The form opens while the backend is unreachable, so its upload settings cannot be
		// fetched at that point.
		post = Robolectric.buildActivity(InnerNetPostActivity.class).setup().get();
		CartierClient.changeBaseUrl(server.url());
		// The paper photo is picked only after the URL is restored, and must still go up once the
		// settings can be had.
		photo(post, R.id.licence_photo, "licence.png");
	}

	/**
	 * Returns the application's most recently shown popup window.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private View view(int id) {
		return post.findViewById(id);
	}

	/**
	 * Idles the main looper after the click so that the work it posts runs before the next step.
	 */
	private void click(int id) {
		view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
