/*
 * Decryption is checked end to end under Robolectric. Each encrypted input is made by driving the
 * encrypt screen through EncryptTest's helpers, then picked in the explorer from UncriptFile,
 * unlocked with a password, and awaited by running the main looper until the result dialog shows a
 * known button. Output files are found through the names Services records for the last encryption
 * and decryption, since a repeated name is stored as a copy. Tests that open or share a file from
 * outside call freshServices midway, so the screens start with no state left from the encryption
 * that made the input.
 */
package com.EldaVo.CryptoAppLite;

import static com.EldaVo.CryptoAppLite.EncryptTest.awaitDone;
import static com.EldaVo.CryptoAppLite.EncryptTest.chooseFile;
import static com.EldaVo.CryptoAppLite.EncryptTest.start;
import static com.EldaVo.CryptoAppLite.EncryptTest.testFile;
import static com.EldaVo.CryptoAppLite.EncryptTest.text;
import static com.EldaVo.CryptoAppLite.EncryptTest.typePassword;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The decrypt job, opening an encrypted file from another app, and sharing a file into the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DecryptTest extends AppTest {

	/** Encrypts a test file through the encrypt screen, with the password "secret12". */
	static File encrypted(String name, int size) throws Exception {
		// The original is kept, so a test can later compare the decrypted bytes against the file
		// still in the test folder.
		start(chooseFile(testFile(name, size)), R.id.radio_crypt_keep, false);
		awaitDone().dismiss();
		// The name comes from Services rather than from the input name, because a later encryption
		// of the same file lands under a Copy prefix.
		return new File(Services.getInstance().getCryptedOutputFolder(), Services.getInstance().getLastFileNameCrypted());
	}

	/**
	 * Rows are clicked from the explorer's first list downward, as in "Crypted" then the encrypted
	 * name, and the pick is handed back to the new decrypt screen.
	 */
	static UncriptFile chooseEncrypted(String... rows) {
		UncriptFile uncrypt = Robolectric.buildActivity(UncriptFile.class).setup().get();
		uncrypt.findViewById(R.id.button_choose_uncript).performClick();
		EncryptTest.handBack(uncrypt, EncryptTest.walk(EncryptTest.explorer(uncrypt), rows));
		return uncrypt;
	}

	static File decryptWith(UncriptFile uncrypt, String password) throws Exception {
		View start = uncrypt.findViewById(R.id.btn_startUncript);
		// A wrong password comes first, so every decryption also checks that the status reads
		// wrong and the start button stays disabled until the right password is typed.
		typePassword(uncrypt, R.id.txtPasswordUncript, "wrong");
		assertEquals(uncrypt.getString(R.string.wrong_password), text(uncrypt, R.id.textDecriptPasswordStatus));
		assertFalse(start.isEnabled());
		typePassword(uncrypt, R.id.txtPasswordUncript, password);
		assertEquals(uncrypt.getString(R.string.correct_password), text(uncrypt, R.id.textDecriptPasswordStatus));
		assertTrue(start.isEnabled());
		start.performClick();
		// The share button turning visible in the latest dialog marks a finished decryption;
		// waitFor gives up after 500 rounds of 10 ms without failing, so a timeout shows only in
		// the caller's checks on the returned file.
		waitFor(() -> latestDialog().findViewById(R.id.button_share_uncrypt) != null
				&& latestDialog().findViewById(R.id.button_share_uncrypt).getVisibility() == View.VISIBLE);
		return new File(Services.getInstance().getDecryptedOutputFolder(), Services.getInstance().getLastFileNameDecrypted());
	}

	@Test
	public void decryptsToTheOriginalNameAndBytes() throws Exception {
		launch();
		// The same round runs for 700 and 3172 bytes, each encrypted, chosen, decrypted and
		// compared.
		for (int size : new int[] { 700, 3 * 1024 + 100 }) {
			String name = "file" + size + ".bin";
			encrypted(name, size);
			// The encrypted name is the full original name followed by the custom extension, e.g.
			// "file700.bin" with the extension appended.
			UncriptFile uncrypt = chooseEncrypted("Crypted", name + Services.m_CustomExtension);
			assertEquals(uncrypt.getString(R.string.valid_file), text(uncrypt, R.id.textDecriptFileStatus));
			File out = decryptWith(uncrypt, "secret12");
			assertEquals(name, out.getName());
			assertArrayEquals(Files.readAllBytes(new File(EncryptTest.testFolder(), name).toPath()), Files.readAllBytes(out.toPath()));
			assertTrue(texts(latestDialog()).contains(name));
			latestDialog().findViewById(R.id.button_done_open).performClick();
			// The open button of the done dialog starts a view of the decrypted file by its file
			// URI.
			assertEquals(Uri.fromFile(out), shadowOf(uncrypt).getNextStartedActivity().getData());
		}
		// Each loop round counts one decryption, so the two rounds leave the stored total at 2.
		assertEquals(2L, Services.getInstance().getPreference().getLong("stats_num_file_uncrypted", 0));
	}

	@Test
	public void secondDecryptionLandsAsACopy() throws Exception {
		launch();
		encrypted("twice.txt", 50);
		decryptWith(chooseEncrypted("Crypted", "twice.txt.cryptoapp"), "secret12");
		File second = decryptWith(chooseEncrypted("Crypted", "twice.txt.cryptoapp"), "secret12");
		// The first output still sits in the decrypted folder as twice.txt, so the second is named
		// with the Copy0_ prefix.
		assertEquals("Copy0_twice.txt", second.getName());
	}

	@Test
	public void aCutFileIsNotReportedDecrypted() throws Exception {
		launch();
		for (int size : new int[] { 700, 3 * 1024 + 100 }) {
			String name = "cut" + size + ".bin";
			try (RandomAccessFile f = new RandomAccessFile(encrypted(name, size), "rw")) {
				// The encrypted file loses its last 100 bytes but keeps its name and place in the
				// Crypted folder.
				f.setLength(f.length() - 100);
			}
			UncriptFile uncrypt = chooseEncrypted("Crypted", name + Services.m_CustomExtension);
			// Only the right password is typed, skipping the wrong-password round of decryptWith,
			// since this run is expected to end without reaching the share button.
			typePassword(uncrypt, R.id.txtPasswordUncript, "secret12");
			uncrypt.findViewById(R.id.btn_startUncript).performClick();
			// A dialog with the stop-and-close button marks the failed run, and no output may
			// exist under the original name afterwards.
			waitFor(() -> latestDialog().findViewById(R.id.button_stop_close) != null);
			assertTrue(latestDialog().findViewById(R.id.button_stop_close) != null);
			assertFalse(new File(Services.getInstance().getDecryptedOutputFolder(), name).exists());
		}
	}

	@Test
	public void warnsOfFilesThatAreNotTheApps() throws Exception {
		launch();
		testFile("plain.txt", 100);
		// At 24 bytes the file gets the small-file warning instead of the warning for files not
		// made by the app, which plain.txt at 100 bytes gets.
		testFile("tiny.txt", 24);
		UncriptFile uncrypt = chooseEncrypted(Environment.DIRECTORY_DOWNLOADS, "testfiles", "plain.txt");
		assertTrue(texts(latestDialog()).contains(uncrypt.getString(R.string.warning_no_cryptoapp_file)));
		assertEquals(uncrypt.getString(R.string.invalid_file), text(uncrypt, R.id.textDecriptFileStatus));
		assertFalse(uncrypt.findViewById(R.id.txtPasswordUncript).isEnabled());

		uncrypt = chooseEncrypted(Environment.DIRECTORY_DOWNLOADS, "testfiles", "tiny.txt");
		assertTrue(texts(latestDialog()).contains(uncrypt.getString(R.string.warning_small_file)));
		assertEquals(uncrypt.getString(R.string.invalid_file), text(uncrypt, R.id.textDecriptFileStatus));
	}

	@Test
	public void explorerRefusesFilesOverTheDecryptLimit() throws Exception {
		launch();
		try (RandomAccessFile f = new RandomAccessFile(new File(EncryptTest.testFolder(), "big.cryptoapp"), "rw")) {
			// setLength makes the file one byte over the decrypt limit without writing any
			// content.
			f.setLength(Services.DECRYPT_SIZE_LIMIT + 1);
		}
		UncriptFile uncrypt = Robolectric.buildActivity(UncriptFile.class).setup().get();
		uncrypt.findViewById(R.id.button_choose_uncript).performClick();
		FileChooser chooser = EncryptTest.walk(EncryptTest.explorer(uncrypt), Environment.DIRECTORY_DOWNLOADS, "testfiles", "big.cryptoapp");
		// The explorer refuses the pick on its size and stays open, showing the limit warning.
		assertFalse(chooser.isFinishing());
		assertTrue(texts(latestDialog()).contains(uncrypt.getString(R.string.warning_filesize_limit_decrypt)));
	}

	@Test
	public void opensAnEncryptedFileFromAnotherApp() throws Exception {
		launch();
		File file = encrypted("viewed.txt", 40);
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
		List<ResolveInfo> handlers = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
		// The first handler the manifest gives for viewing the file is UncriptFile.
		assertEquals(UncriptFile.class.getName(), handlers.get(0).activityInfo.name);

		// Services is reset so UncriptFile starts as in a process that another app has just
		// launched.
		freshServices();
		UncriptFile uncrypt = Robolectric.buildActivity(UncriptFile.class, view).setup().get();
		assertEquals("viewed.txt.cryptoapp", text(uncrypt, R.id.text_fileSelectUncript));
		assertTrue(uncrypt.findViewById(R.id.txtPasswordUncript).isEnabled());

		// through the media store
		Robolectric.setupContentProvider(EncryptTest.MediaStoreProvider.class, "media");
		ContentValues stored = new ContentValues();
		stored.put(MediaStore.MediaColumns.DATA, file.getPath());
		// The test media store answers this URI with the encrypted file's path, which UncriptFile
		// has to look up to show the file name.
		Uri content = uncrypt.getContentResolver().insert(MediaStore.Files.getContentUri("external"), stored);
		uncrypt = Robolectric.buildActivity(UncriptFile.class, new Intent(Intent.ACTION_VIEW, content)).setup().get();
		assertEquals("viewed.txt.cryptoapp", text(uncrypt, R.id.text_fileSelectUncript));
		assertTrue(uncrypt.findViewById(R.id.txtPasswordUncript).isEnabled());
	}

	/**
	 * Sends the file to Hub as a share would, checks that OK stays disabled until a choice is
	 * made, then picks the given radio button and confirms.
	 */
	static Hub share(File file, int choice) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		Hub hub = Robolectric.buildActivity(Hub.class, send).setup().get();
		assertFalse(hub.findViewById(R.id.buttonOkHub).isEnabled());
		hub.findViewById(choice).performClick();
		hub.findViewById(R.id.buttonOkHub).performClick();
		return hub;
	}

	static <T extends android.app.Activity> T opened(Hub hub, Class<T> screen) {
		Intent next = shadowOf(hub).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertTrue(hub.isFinishing());
		ActivityController<T> c = Robolectric.buildActivity(screen, next);
		// The caller is set before setup, so the screen already has Hub as its caller while it is
		// created.
		shadowOf(c.get()).setCallingActivity(new ComponentName(hub, Hub.class));
		return c.setup().get();
	}

	@Test
	public void sharesAFileIntoTheApp() throws Exception {
		launch();
		File encrypted = encrypted("shared.txt", 300);
		File plain = new File(EncryptTest.testFolder(), "shared.txt");
		// Reset so Hub and the screens it opens run as in a fresh process.
		freshServices();

		CriptFile crypt = opened(share(plain, R.id.radioCrypt), CriptFile.class);
		assertEquals("shared.txt", text(crypt, R.id.text_fileSelect));
		assertEquals(crypt.getString(R.string.valid_file), text(crypt, R.id.textCryptFileStatus));

		UncriptFile uncrypt = opened(share(encrypted, R.id.radioUncrypt), UncriptFile.class);
		assertEquals("shared.txt.cryptoapp", text(uncrypt, R.id.text_fileSelectUncript));
		assertTrue(uncrypt.findViewById(R.id.txtPasswordUncript).isEnabled());

		// a file that the media store cannot name
		Robolectric.setupContentProvider(EncryptTest.MediaStoreProvider.class, "media");
		// The media store registered just before holds no rows, so id 7 gives an empty cursor and
		// Hub gets no path for the file.
		Intent send = new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/7"));
		Hub hub = Robolectric.buildActivity(Hub.class, send).setup().get();
		assertEquals("Invalid File.", ShadowToast.getTextOfLatestToast());
		assertTrue(hub.isFinishing());
	}

	@Test
	public void sharingAFileOverTheLimitOffersTheFullEdition() throws Exception {
		// No launch() here, so no first run sets up the output folders before Hub checks the size.
		File big = new File(EncryptTest.testFolder(), "big.bin");
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			f.setLength(Services.CRYPT_SIZE_LIMIT + 1);
		}
		// One byte over the encrypt limit keeps Hub open with the size warning instead of starting
		// CriptFile.
		Hub hub = share(big, R.id.radioCrypt);
		assertFalse(hub.isFinishing());
		Dialog warning = latestDialog();
		assertTrue(texts(warning).contains(hub.getString(R.string.warning_filesize_limit)));
		((AlertDialog) warning).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button of the warning opens a view of the full edition's store page.
		Intent store = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("details?id=com.EldaVo.CryptoApp"));
	}
}
