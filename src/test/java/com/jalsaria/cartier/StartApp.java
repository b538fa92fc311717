package com.jalsaria.cartier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.jalsaria.cartier.connection.CartierClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start for a run (the README's command): starts the backend replacement on a free
 * loopback port, points the app at it as http://www.jalsaria.cn:PORT/ through its base-URL
 * setting, launches the manifest's launcher activity (Robolectric creates CartierApplication first)
 * and prints what the screen shows. Its name keeps it out of the test suite; run it with mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer server = TestBackend.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Backend replacement: " + server.url() + " (app's base URL: " + CartierClient.BASE_URL + ")");
		System.out.println("Screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (view instanceof EditText) {
				System.out.println("  [输入] " + text.getText() + (TextUtils.isEmpty(text.getHint()) ? "" : " (" + text.getHint() + ")"));
			} else if (view.isClickable() || view.hasOnClickListeners()) {
				System.out.println("  [按钮] " + text.getText());
			} else if (text.getText().length() > 0) {
				System.out.println("  " + text.getText());
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
