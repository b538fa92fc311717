/*
 * Drives the profile editing screen reached from the main screen's store tab: renaming through a
 * dialog, and choosing an avatar from the album or the camera. No album, camera or cropper runs
 * here, so each step's result is handed back with receiveResult, and each avatar pick leads to a
 * crop request answered with a blue bitmap to upload. openFromTheStoreTab keeps the main screen in
 * a field so the avatar test can pause and resume it at the end and check that the header shows
 * the uploaded image.
 */
package com.jalsaria.cartier.ui.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.BackendServer;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.ui.activity.MainActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

	private BackendServer server;
	private MainActivity main;

	@Before
	public void startBackend() {
		server = TestBackend.start();
	}

	@Test
	public void theUserNameChangesOnTheServerAndAnEmptyOneIsRefused() {
		PersonalInfoActivity info = openFromTheStoreTab();
		TextView name = (TextView) info.findViewById(R.id.user_title);
		rename(info, "老王车行");
		TestBackend.waitUntil(() -> "老王车行".equals(name.getText().toString()));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The new name is also saved to the locally stored current customer, not only shown on
		// screen.
		assertEquals("老王车行", CartierApplication.loadCurrentCustomer().name);

		// A name of only spaces is refused at once, with no wait: the toast is read straight away,
		// the loading dialog is not showing and the title keeps the earlier name.
		rename(info, "  ");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(info.mLoadingDialog.isShowing());
		assertEquals("老王车行", name.getText().toString());
	}

	@Test
	public void anAvatarFromTheAlbumOrTheCameraIsCroppedUploadedAndShownOnTheStoreTab() throws Exception {
		PersonalInfoActivity info = openFromTheStoreTab();
		Intent pick = choose(info, 0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = Screens.picture(new File(info.getCacheDir(), "photo.png"), Color.GRAY);
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		cropAndUpload(info);

		// Registered before the camera is chosen, as its own comment requires; the album path
		// above runs without it.
		mediaScanner();
		Intent capture = choose(info, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera writes to the file named by its EXTRA_OUTPUT Uri, so the test writes a gray
		// picture at that path and replies with an empty intent.
		Screens.picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.GRAY);
		shadowOf(info).receiveResult(capture, Activity.RESULT_OK, new Intent());
		cropAndUpload(info);

		// back on the store tab, the header shows the new (blue) avatar of the saved profile
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		ImageView header = (ImageView) main.findViewById(R.id.profile_avater);
		// Color.GRAY has red, green and blue all at 136, so a header still showing either gray
		// photo fails both bounds; only the blue crop, red 0 and blue 255, passes.
		TestBackend.waitUntil(() -> header.getDrawable() instanceof BitmapDrawable
				&& Color.red(((BitmapDrawable) header.getDrawable()).getBitmap().getPixel(5, 5)) < 16
				&& Color.blue(((BitmapDrawable) header.getDrawable()).getBitmap().getPixel(5, 5)) > 240);
	}

	private PersonalInfoActivity openFromTheStoreTab() {
		TestBackend.login("13800000021");
		main = Screens.launch();
		((RadioButton) main.findViewById(R.id.mine_infor_tab)).setChecked(true);
		Screens.idle();
		main.findViewById(R.id.edit_profile).performClick();
		PersonalInfoActivity info = Screens.next(main, PersonalInfoActivity.class);
		assertEquals("车商0021", Screens.text(info, R.id.user_title));
		return info;
	}

	private static void rename(PersonalInfoActivity info, String name) {
		info.findViewById(R.id.user_title).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View content = dialog.getWindow().getDecorView();
		((EditText) Screens.find(content, EditText.class)).setText(name);
		// The first EditText and the first Button found under the dialog's decor view are the name
		// field and the button pressed to submit it.
		Screens.find(content, Button.class).performClick();
	}

	private static Intent choose(PersonalInfoActivity info, int item) {
		info.findViewById(R.id.user_avater_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(info).getNextStartedActivityForResult().intent;
	}

	private static void cropAndUpload(PersonalInfoActivity info) {
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		// The crop is answered with a 300 by 300 bitmap in the "data" extra, all blue so the
		// header check can tell it from the gray photos.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		TestBackend.waitUntil(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toast keeps the second upload's wait from passing at once on the first
		// upload's "更新成功".
		ShadowToast.reset();
	}

	/** The phone's media scanner: for an app of this target SDK a camera's file link is scanned before the camera opens. */
	private static void mediaScanner() {
		// Only call does work: it returns a Bundle whose EXTRA_STREAM is a file Uri built from the
		// path it is given; the other operations return null or 0.
		ContentProvider scanner = new ContentProvider() {
			@Override
			public Bundle call(String method, String path, Bundle extras) {
				Bundle scanned = new Bundle();
				scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				return scanned;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return null;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		scanner.attachInfo(RuntimeEnvironment.getApplication(), info);
		// attachInfo gives the provider the MediaStore authority, and registerProviderInternal
		// routes the content resolver's calls for that authority to it.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scanner);
	}
}
