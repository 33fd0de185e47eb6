/*
 * Robolectric tests of the settings screen, the background chooser, the storage chooser and the
 * statistics screen. Each test starts from launch() and reads results back through the Services
 * singleton and its stored preferences. Choices made in one activity are checked on a freshly
 * built one, such as the background on the statistics screen. The statistics test first runs a
 * real encryption and decryption through DecryptTest's helpers, so that each side holds one file.
 */
package com.EldaVo.CryptoAppLite;

import static com.EldaVo.CryptoAppLite.EncryptTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings, background choice, output storage choice and statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

	/**
	 * Builds a new SettingsActivity through create, start and resume on every call, so its labels
	 * reflect the preferences as they stand at that moment.
	 */
	static SettingsActivity openSettings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void settingsShowAndStoreTheChoices() {
		launch();
		SettingsActivity settings = openSettings();
		assertEquals(View.GONE, settings.findViewById(R.id.layoutSettingMemory).getVisibility());
		assertEquals("Active", text(settings, R.id.settingTextHintsType));
		assertEquals("Not active", text(settings, R.id.settingTextHiddenFilesType));
		assertEquals("Shapes", text(settings, R.id.settingTextBackgroundType));
		assertEquals("Always ask", text(settings, R.id.settingTextCryptModalityValue));

		settings.findViewById(R.id.toggleButtonHints).performClick();
		// Each fallback differs from the expected value, which proves the key was written; for
		// example, hints must read 0 despite the fallback of 1.
		assertEquals(0, Services.getInstance().getPreference().getInt("hints", 1));
		assertEquals("Not active", text(settings, R.id.settingTextHintsType));
		settings.findViewById(R.id.toggleButtonHiddenFiles).performClick();
		assertTrue(Services.getInstance().getPreference().getBoolean("hidden_files", false));
		assertEquals("Active", text(settings, R.id.settingTextHiddenFilesType));

		settings.findViewById(R.id.button_settingChangeCryptModality).performClick();
		Dialog mode = latestDialog();
		assertTrue(((RadioButton) mode.findViewById(R.id.radio_SettingCryptMode_ask_always)).isChecked());
		mode.findViewById(R.id.radio_SettingCryptMode_crypt_delete).performClick();
		mode.findViewById(R.id.button_confirm_settingCryptMode).performClick();
		idle();
		assertFalse(mode.isShowing());
		// CRYPT_DELETE is stored under the same int key that launch set to ASK.
		assertEquals(Services.CRYPT_MODALITY.CRYPT_DELETE, Services.getInstance().getPreference().getInt("delete_or_keep_file", 0));
		assertEquals("Delete the original", text(settings, R.id.settingTextCryptModalityValue));

		settings.findViewById(R.id.button_settingChangeBackground).performClick();
		assertEquals(ChooseBackground.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void choosesAFreeBackground() {
		launch();
		ChooseBackground choose = Robolectric.buildActivity(ChooseBackground.class).setup().get();
		// Index 9 is the launch default, so its button starts checked.
		assertTrue(((RadioButton) choose.findViewById(R.id.radioBackground_9)).isChecked());
		choose.findViewById(R.id.radioBackground_4).performClick();
		choose.findViewById(R.id.button_selectBackground).performClick();
		assertTrue(choose.isFinishing());
		assertEquals(4, Services.getInstance().getBackgroundIndex());
		assertEquals("Pentagons", Services.getInstance().getPreference().getString("background_name", null));
		assertEquals("Pentagons", text(openSettings(), R.id.settingTextBackgroundType));

		StatsActivity next = Robolectric.buildActivity(StatsActivity.class).setup().get();
		// A fresh statistics activity picks up index 4 as the pentagon drawable on its scroll
		// view.
		assertEquals(R.drawable.bg_green_pentagon_repeat, shadowOf(next.findViewById(R.id.scroll_stats).getBackground()).getCreatedFromResId());
	}

	@Test
	public void lockedBackgroundsSnapBack() {
		launch();
		ChooseBackground choose = Robolectric.buildActivity(ChooseBackground.class).setup().get();
		// These are the eight locked backgrounds. Each click must leave its own button unchecked,
		// move the check back to 9 and show the warning, which is dismissed before the next click.
		int[] locked = { R.id.radioBackground_1, R.id.radioBackground_2, R.id.radioBackground_6, R.id.radioBackground_8,
				R.id.radioBackground_11, R.id.radioBackground_13, R.id.radioBackground_17, R.id.radioBackground_18 };
		for (int id : locked) {
			choose.findViewById(id).performClick();
			assertFalse(((RadioButton) choose.findViewById(id)).isChecked());
			assertTrue(((RadioButton) choose.findViewById(R.id.radioBackground_9)).isChecked());
			assertTrue(texts(latestDialog()).contains(choose.getString(R.string.warning_background_not_available)));
			latestDialog().dismiss();
		}
		choose.findViewById(R.id.button_selectBackground).performClick();
		// After all eight refusals the confirmed choice is still index 9.
		assertEquals(9, Services.getInstance().getBackgroundIndex());
	}

	@Test
	public void choosesTheOutputStorage() {
		launch();
		ChooseDir choose = Robolectric.buildActivity(ChooseDir.class).setup().get();
		ListView list = choose.getListView();
		Option root = (Option) list.getAdapter().getItem(0);
		// The first list entry is the storage root the choice is made from, and it must be
		// writable.
		assertTrue(new File(root.getPath()).canWrite());

		// A plain click only shows the long-click hint toast and leaves the chooser open; the long
		// click through the listener makes the choice and finishes the activity.
		list.performItemClick(null, 0, 0);
		assertEquals(choose.getString(R.string.longClickToSelect), ShadowToast.getTextOfLatestToast());
		assertFalse(choose.isFinishing());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertTrue(choose.isFinishing());
		// Both output folders are built as CryptoApp/Crypted and CryptoApp/Decrypted under the
		// root, and both must exist as directories.
		assertEquals(new File(root.getPath(), "CryptoApp/Crypted"), Services.getInstance().getCryptedOutputFolder());
		assertEquals(new File(root.getPath(), "CryptoApp/Decrypted"), Services.getInstance().getDecryptedOutputFolder());
		assertTrue(Services.getInstance().getCryptedOutputFolder().isDirectory());
		assertTrue(Services.getInstance().getDecryptedOutputFolder().isDirectory());
		assertEquals(root.getName(), Services.getInstance().getPreference().getString("output_dir_name", null));
	}

	@Test
	public void statisticsShowAndReset() throws Exception {
		launch();
		File encrypted = DecryptTest.encrypted("counted.bin", 3000);
		DecryptTest.decryptWith(DecryptTest.chooseEncrypted("Crypted", encrypted.getName()), "secret12");

		StatsActivity stats = Robolectric.buildActivity(StatsActivity.class).setup().get();
		// With one file on each side, the minimum, maximum, average and total all equal that one
		// size. The crypted side counts the 3000 of the original, and the decrypted side counts
		// the length of the encrypted file.
		String crypted = Services.getStringFromLongValue(3000);
		String decrypted = Services.getStringFromLongValue(encrypted.length());
		assertEquals("1", text(stats, R.id.textStatsQuantityCriptedValue));
		for (int id : new int[] { R.id.textStatsCriptedMinValue, R.id.textStatsMaxValueCripted, R.id.textStatsAvgValue, R.id.textStatsTotCriptedValue })
			assertEquals(crypted, text(stats, id));
		assertEquals("1", text(stats, R.id.textStatsQuantityUncriptedValue));
		for (int id : new int[] { R.id.textStatsUncriptMinValue, R.id.textStatsMaxUncriptedValue, R.id.textStatsAvgUncriptedValue, R.id.textStatsTotUncriptedValue })
			assertEquals(decrypted, text(stats, id));

		// The positive button leaves the counts unchanged, so the quantity still reads 1 after it.
		stats.findViewById(R.id.button_reset_stats).performClick();
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1", text(stats, R.id.textStatsQuantityCriptedValue));

		stats.findViewById(R.id.button_reset_stats).performClick();
		assertTrue(texts(latestDialog()).contains(stats.getString(R.string.warning_delete_stats)));
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// After the negative button the statistics are cleared: both counts read 0 and both totals
		// show the formatted zero size.
		idle();
		assertEquals("0", text(stats, R.id.textStatsQuantityCriptedValue));
		assertEquals("0 Byte", text(stats, R.id.textStatsTotCriptedValue));
		assertEquals("0", text(stats, R.id.textStatsQuantityUncriptedValue));
		assertEquals("0 Byte", text(stats, R.id.textStatsTotUncriptedValue));
	}
}
