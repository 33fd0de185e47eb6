/*
 * Robolectric tests on a 320dp by 480dp mdpi configuration. One builds the encrypt, decrypt and
 * statistics activities and checks each panel's right edge against its scroll container. The other
 * drives an encryption through EncryptTest's helpers to reach the ask and rename dialogs, then
 * opens the crypt-mode dialog from settings, and checks the text colours of all three with
 * assertDark.
 */
package com.EldaVo.CryptoAppLite;

import static com.EldaVo.CryptoAppLite.EncryptTest.awaitDone;
import static com.EldaVo.CryptoAppLite.EncryptTest.chooseFile;
import static com.EldaVo.CryptoAppLite.EncryptTest.testFile;
import static com.EldaVo.CryptoAppLite.EncryptTest.typePassword;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * On a screen 320 px wide: the panels of the encrypt, decrypt and statistics screens lie inside it, and the dialogs
 * that are inflated from the application context (dark default theme) show dark text on their light background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class LayoutTest extends AppTest {

	@Test
	public void screensLieInsideTheDisplay() {
		launch();
		for (Class<? extends Activity> screen : java.util.List.of(CriptFile.class, UncriptFile.class, StatsActivity.class)) {
			Activity shown = Robolectric.buildActivity(screen).setup().get();
			idle();
			// This assumes the content view's first child is the scrolling ViewGroup and that its
			// own first child is the panel; any other layout shape throws ClassCastException.
			ViewGroup scroll = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
			assertTrue(screen.getSimpleName(), scroll.getChildAt(0).getRight() <= scroll.getWidth());
		}
	}

	@Test
	public void dialogsShowDarkText() throws Exception {
		launch();
		CriptFile crypt = chooseFile(testFile("doc.pdf", 100));
		typePassword(crypt, R.id.txtPassword, "secret12");
		crypt.findViewById(R.id.btn_startCript).performClick();
		Dialog ask = latestDialog();
		assertDark(ask, R.id.radio_crypt_delete, R.id.radio_crypt_keep, R.id.check_deleteFile_remember_choice);
		// Keeping the original lets the flow reach the done dialog, whose rename button opens the
		// next dialog to be checked.
		ask.findViewById(R.id.radio_crypt_keep).performClick();
		ask.findViewById(R.id.button_procedi_deletefile).performClick();
		awaitDone().findViewById(R.id.button_done_rename).performClick();
		assertDark(latestDialog(), R.id.editTextDialogRenameFile);

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.button_settingChangeCryptModality).performClick();
		assertDark(latestDialog(), R.id.radio_SettingCryptMode_crypt_delete, R.id.radio_SettingCryptMode_crypt_keep,
				R.id.radio_SettingCryptMode_ask_always);
	}

	static void assertDark(Dialog dialog, int... views) {
		for (int id : views) {
			int c = ((TextView) dialog.findViewById(id)).getCurrentTextColor();
			// The channel sum must stay below 384, an average under 128. Black sums to 0 and
			// passes, while white sums to 765 and fails. Alpha is ignored, and the colour in hex
			// is the failure message.
			assertTrue(Integer.toHexString(c), Color.red(c) + Color.green(c) + Color.blue(c) < 3 * 128);
		}
	}
}
