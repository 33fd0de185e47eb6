/*
 * Robolectric tests that start the app the way the launcher does and check what the first run
 * leaves behind: the main screen's labels, the welcome dialog, the two output folders and the
 * default preferences held by the Services singleton. A second test relaunches to show that the
 * welcome dialog appears only once, and that destroying the activity removes a file placed in its
 * cache folder. The third opens the options menu and follows each row to the activity or view
 * intent it starts, reading each recorded intent in turn from the activity's shadow.
 */
package com.EldaVo.CryptoAppLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does (the README's start command) and proves the launch job and the
 * main menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTest {

	@Test
	public void startsTheLauncherActivity() throws Exception {
		// Limiting the query to the app's own package means only its launcher entries match, so
		// the assertion below demands exactly one.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		assertEquals(1, found.size());
		// The class name comes from the manifest entry, and asSubclass throws ClassCastException
		// if that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, main).setup().get();
		idle();

		Dialog welcome = latestDialog();
		System.out.println("== screen\n" + texts(screen) + "== dialog\n" + texts(welcome));
		View window = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's size, and the dialog's window is drawn onto the same
		// canvas after the screen, so the PNG shows the dialog over the menu; real pixels depend
		// on the NATIVE graphics mode set on the class.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		welcome.getWindow().getDecorView().draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// The three labels must appear next to each other in this order, one per line.
		assertTrue(texts(screen).contains("Encrypt\nDecrypt\nOptions"));
		assertTrue(welcome.isShowing());
		assertTrue(texts(welcome).contains(screen.getString(R.string.welcomeMessageAndroidLiteKitkat)));
		assertTrue(Services.getInstance().getCryptedOutputFolder().isDirectory());
		assertTrue(Services.getInstance().getDecryptedOutputFolder().isDirectory());
		assertEquals(9, Services.getInstance().getBackgroundIndex());
		assertEquals("Shapes", Services.getInstance().getPreference().getString("background_name", null));
		// The fallback 0 is used only if the key was never written.
		assertEquals(Services.CRYPT_MODALITY.ASK, Services.getInstance().getPreference().getInt("delete_or_keep_file", 0));
	}

	@Test
	public void secondLaunchShowsNoWelcomeAndLeavingEmptiesTheCache() throws Exception {
		ActivityController<MainActivity> main = launch();
		Dialog first = latestDialog();
		first.dismiss();
		launch();
		// This compares identity, not equality: the newest dialog is still the dismissed one, so
		// the second launch opened no dialog.
		assertTrue(latestDialog() == first);

		File cached = new File(main.get().getCacheDir(), "thumb.tmp");
		// createNewFile returns true only if it made the file here, so the later check cannot be
		// satisfied by a file that was never there.
		assertTrue(cached.createNewFile());
		main.pause().stop().destroy();
		assertFalse(cached.exists());
	}

	@Test
	public void optionsRowOpensTheMenu() throws Exception {
		MainActivity main = launch().get();
		main.findViewById(R.id.button_main_options).performClick();
		Dialog menu = latestDialog();
		assertTrue(texts(menu).contains("Buy the full edition\nSettings\nStatistics\nInfo\nRate this app\nHelp\nOther apps"));

		menu.findViewById(R.id.textMenuSettings).performClick();
		// getNextStartedActivity removes the intent it returns, so each later check sees only what
		// the next click started.
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(menu.isShowing());

		// Clicking a row closes the menu, so the menu is reopened before every further row.
		main.showMenu();
		latestDialog().findViewById(R.id.textMenuStats).performClick();
		assertEquals(StatsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// store and web rows hand a view intent to another app
		int[] rows = { R.id.textMenuBuyCryptoApp, R.id.textMenuRateApp, R.id.textMenuHelp, R.id.textMenuOtherApps };
		// Each page suffix belongs to the row at the same index in rows.
		String[] pages = { "details?id=com.EldaVo.CryptoApp", "details?id=com.EldaVo.CryptoAppLite", "/cryptoapp/", "developer?id=EldaVo" };
		for (int i = 0; i < rows.length; i++) {
			main.showMenu();
			latestDialog().findViewById(rows[i]).performClick();
			Intent page = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertTrue(page.getDataString(), page.getDataString().endsWith(pages[i]));
		}

		main.showMenu();
		latestDialog().findViewById(R.id.textMenuInfo).performClick();
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		assertEquals("1.0", version);
		assertTrue(texts(latestDialog()).contains(version));
	}
}
