package com.EldaVo.CryptoAppLite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests share: a fresh Services for each test, as in a new process (the app keeps it in statics), the first
 * launch, and reading what a screen or dialog shows.
 */
public abstract class AppTest {

	@Before
	public void freshServices() throws Exception {
		for (String name : new String[] { "instance", "m_application" }) {
			Field f = Services.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Launches MainActivity as the launcher does; on a first run this sets up the output folders. */
	static ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return c;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the background work of Encrypter has handed its result over. */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** All the texts that a view tree shows, one a line. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	static String texts(Dialog d) {
		return texts(d.getWindow().getDecorView());
	}

	static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}
}
