/*
 * Encryption is driven end to end under Robolectric through CriptFile, FileChooser, Encrypter's
 * background work and its dialogs, and the helpers here serve DecryptTest too. Inputs are written
 * to a testfiles folder inside the public Downloads folder. The explorer is built from the intent
 * its caller started for a result, walked by clicking rows by name, and its result is handed back
 * to the caller by hand. Finished work is awaited by running the main looper until a known view
 * shows in the latest dialog. MediaStoreProvider, registered under "media" where a test needs it,
 * answers media-store lookups with paths kept by index.
 */
package com.EldaVo.CryptoAppLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The encrypt job: CriptFile, the file explorer, Encrypter, the done and rename dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptTest extends AppTest {

	/**
	 * mkdirs runs on every call, so any helper can write into the folder without setting it up
	 * first.
	 */
	static File testFolder() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "testfiles");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Byte i is the low eight bits of i*7+3, e.g. 3, 10 and 17 for i = 0, 1 and 2, and 6 for i =
	 * 37 (262 - 256), so contents vary and a byte-for-byte comparison after decryption means
	 * something.
	 */
	static File testFile(String name, int size) throws Exception {
		File f = new File(testFolder(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			for (int i = 0; i < size; i++)
				out.write(i * 7 + 3);
		}
		return f;
	}

	/** Opens the explorer the way the screen that calls it does. */
	static FileChooser explorer(Activity caller) {
		// The caller must have a start for a result pending, or reading .intent from the null that
		// Robolectric returns throws.
		Intent asked = shadowOf(caller).getNextStartedActivityForResult().intent;
		ActivityController<FileChooser> c = Robolectric.buildActivity(FileChooser.class, asked);
		// The caller is set before setup, so it is already in place while the chooser is created,
		// as when the system starts it.
		shadowOf(c.get()).setCallingActivity(new ComponentName(caller, caller.getClass()));
		return c.setup().get();
	}

	/**
	 * Returns the index of the first row with exactly that name and fails the test when no row has
	 * it, so a lookup alone proves the row is listed.
	 */
	static int row(FileChooser chooser, String name) {
		ListView list = chooser.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Option) list.getAdapter().getItem(i)).getName().equals(name))
				return i;
		throw new AssertionError(name + " not listed");
	}

	static void click(FileChooser chooser, String name) {
		int pos = row(chooser, name);
		// The click goes through the list with no row view, position and id both set to the row;
		// idle then runs whatever the click posted to the main looper before the next row is
		// looked up.
		chooser.getListView().performItemClick(null, pos, pos);
		idle();
	}

	/**
	 * Names form a path from the explorer's first list, e.g. Download, testfiles, note.txt opens
	 * two folders and then picks the file.
	 */
	static FileChooser walk(FileChooser chooser, String... rows) {
		for (String name : rows)
			click(chooser, name);
		return chooser;
	}

	/** Opens the explorer from the encrypt screen's file sources and walks down the rows. */
	static FileChooser browse(CriptFile crypt, String... rows) {
		// The choose button shows a dialog of file sources, and its explorer button starts
		// FileChooser for a result.
		crypt.findViewById(R.id.button_choose).performClick();
		latestDialog().findViewById(R.id.imageButtonFromExplorer).performClick();
		idle();
		return walk(explorer(crypt), rows);
	}

	/** Hands the file that the explorer picked back to its caller. */
	static void handBack(Activity caller, FileChooser chooser) {
		ShadowActivity shadow = shadowOf(chooser);
		// The chooser must already be finishing, as it is after a file row has been picked.
		assertTrue(chooser.isFinishing());
		// The request intent names FileChooser so Robolectric can match it to the pending request,
		// and the chooser's own result code and intent are passed on unchanged.
		shadowOf(caller).receiveResult(new Intent(caller, FileChooser.class), shadow.getResultCode(), shadow.getResultIntent());
		idle();
	}

	static CriptFile openCrypt() {
		return Robolectric.buildActivity(CriptFile.class).setup().get();
	}

	/**
	 * The file must lie in the test folder, since the explorer is walked through Download and
	 * testfiles to its name.
	 */
	static CriptFile chooseFile(File file) {
		CriptFile crypt = openCrypt();
		handBack(crypt, browse(crypt, Environment.DIRECTORY_DOWNLOADS, "testfiles", file.getName()));
		return crypt;
	}

	static void typePassword(Activity screen, int field, String password) {
		((EditText) screen.findViewById(field)).setText(password);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Starts the encryption; with a choice, answers the delete/keep dialog. */
	static void start(CriptFile crypt, int choice, boolean remember) {
		// "secret12" has 8 characters, over the 5 that enable the start button; with choice 0 no
		// delete-or-keep dialog is expected, as after a remembered answer.
		typePassword(crypt, R.id.txtPassword, "secret12");
		assertTrue(crypt.findViewById(R.id.btn_startCript).isEnabled());
		crypt.findViewById(R.id.btn_startCript).performClick();
		if (choice != 0) {
			Dialog ask = latestDialog();
			ask.findViewById(choice).performClick();
			// The remember box is ticked before confirming, so later encryptions reuse the answer
			// without asking.
			if (remember)
				ask.findViewById(R.id.check_deleteFile_remember_choice).performClick();
			ask.findViewById(R.id.button_procedi_deletefile).performClick();
		}
		idle();
	}

	static Dialog awaitDone() throws InterruptedException {
		// A textSuccess view in the latest dialog marks a finished encryption; after about 5
		// seconds of polling the latest dialog is returned anyway.
		waitFor(() -> latestDialog().findViewById(R.id.textSuccess) != null);
		return latestDialog();
	}

	static File crypted(String name) {
		return new File(Services.getInstance().getCryptedOutputFolder(), name);
	}

	@Test
	public void encryptsAFileChosenInTheExplorer() throws Exception {
		launch();
		File original = testFile("note.txt", 3000);
		CriptFile crypt = chooseFile(original);
		assertEquals("note.txt", text(crypt, R.id.text_fileSelect));
		assertEquals(crypt.getString(R.string.valid_file), text(crypt, R.id.textCryptFileStatus));

		start(crypt, R.id.radio_crypt_keep, false);
		Dialog done = awaitDone();

		File out = crypted("note.txt" + Services.m_CustomExtension);
		try (DataInputStream in = new DataInputStream(new FileInputStream(out))) {
			// The encrypted file begins with a long equal to Encrypter.m_myFileType, read
			// big-endian by DataInputStream.
			assertEquals(Encrypter.m_myFileType, in.readLong());
		}
		assertTrue(texts(done).contains("note.txt" + Services.m_CustomExtension));
		assertEquals(1L, Services.getInstance().getPreference().getLong("stats_num_file_crypted", 0));
		assertTrue(original.exists());

		done.findViewById(R.id.button_done_open).performClick();
		// The open button of the done dialog starts a chooser whose wrapped intent sends the
		// encrypted file.
		Intent share = shadowOf(crypt).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(out), share.getParcelableExtra(Intent.EXTRA_STREAM));
		done.findViewById(R.id.button_done_close).performClick();
		assertFalse(done.isShowing());
		// Closing the done dialog brings up a hint about keeping files secure.
		assertTrue(texts(latestDialog()).contains(crypt.getString(R.string.hint_msg_file_security)));
	}

	@Test
	public void ratesThePassword() throws Exception {
		launch();
		CriptFile crypt = chooseFile(testFile("a.txt", 10));
		Button start = crypt.findViewById(R.id.btn_startCript);
		// Each pair is a password and the status it must show, e.g. "abcd" with 4 characters asks
		// for more, "abcde" is low, "abcde12" medium, and "Abcdefg12!x" very high.
		String[][] levels = {
				{ "abcd", "At least 5 characters" },
				{ "abcde", "Security: low" },
				{ "abcde12", "Security: medium" },
				{ "abcde12!x", "Security: high" },
				{ "Abcdefg12", "Security: high" },
				{ "Abcdefg12!x", "Security: very high" } };
		for (String[] level : levels) {
			typePassword(crypt, R.id.txtPassword, level[0]);
			assertEquals(level[0], level[1], text(crypt, R.id.textCryptPasswordStatus));
			// The start button is enabled exactly when the password has 5 or more characters,
			// whatever its rating.
			assertEquals(level[0], level[0].length() >= 5, start.isEnabled());
		}
	}

	@Test
	public void refusesFilesOverTheLiteLimit() throws Exception {
		launch();
		File big = new File(testFolder(), "big.bin");
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			// setLength makes the file one byte over the encrypt limit without writing any
			// content.
			f.setLength(Services.CRYPT_SIZE_LIMIT + 1);
		}
		// from the gallery: the screen shows the size warning
		CriptFile crypt = openCrypt();
		crypt.findViewById(R.id.button_choose).performClick();
		latestDialog().findViewById(R.id.imageButtonFromImages).performClick();
		idle();
		Intent gallery = shadowOf(crypt).getNextStartedActivityForResult().intent;
		// The gallery result carries the big file's file URI, as a picker would return it.
		shadowOf(crypt).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
		assertEquals(crypt.getString(R.string.invalid_file), text(crypt, R.id.textCryptFileStatus));
		assertTrue(texts(latestDialog()).contains(crypt.getString(R.string.warning_filesize_limit)));
		assertFalse(crypt.findViewById(R.id.txtPassword).isEnabled());

		// from the explorer: the file is refused and the explorer stays open
		FileChooser chooser = browse(crypt, Environment.DIRECTORY_DOWNLOADS, "testfiles", "big.bin");
		// The explorer refuses the pick and stays open, showing the same warning.
		assertFalse(chooser.isFinishing());
		assertTrue(texts(latestDialog()).contains(crypt.getString(R.string.warning_filesize_limit)));
	}

	@Test
	public void galleryPickWithoutAPathIsInvalid() throws Exception {
		// The provider starts empty, so the gallery URI with id 7 finds no row and the screen gets
		// no path for it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		launch();
		CriptFile crypt = chooseFile(testFile("first.txt", 10));
		crypt.findViewById(R.id.button_choose).performClick();
		latestDialog().findViewById(R.id.imageButtonFromImages).performClick();
		idle();
		Intent gallery = shadowOf(crypt).getNextStartedActivityForResult().intent;
		shadowOf(crypt).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(crypt.getString(R.string.invalid_file), text(crypt, R.id.textCryptFileStatus));
		assertFalse(crypt.findViewById(R.id.txtPassword).isEnabled());
	}

	@Test
	public void takesAPhotoWhileTheScreenIsRecreated() throws Exception {
		MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		launch();
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "Camera";
		// A camera activity is registered so the capture intent resolves and the photo button can
		// start it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		ActivityController<CriptFile> c = Robolectric.buildActivity(CriptFile.class).setup();
		c.get().findViewById(R.id.button_choose).performClick();
		latestDialog().findViewById(R.id.imageButtonFromTakePhoto).performClick();
		idle();
		// the camera is handed the photo's file through the media store
		File photo = new File(store.paths.get(0));
		// The photo is the first path inserted into the provider; recreating drops the screen's
		// fields, and the result arrives with no data, so the name shown afterwards comes from
		// what the screen carried across recreation.
		c.recreate();
		c.get().onActivityResult(40, Activity.RESULT_OK, null);
		assertEquals(photo.getName(), text(c.get(), R.id.text_fileSelect));
		assertEquals(c.get().getString(R.string.valid_file), text(c.get(), R.id.textCryptFileStatus));
	}

	@Test
	public void asksForAnOutputFolderWhenNoneIsSet() {
		// Only the application reference is set, with no launch(), so no first run sets up output
		// folders and the choose button shows the folder warning instead of the file sources.
		Services.setApplicationRef(RuntimeEnvironment.getApplication());
		CriptFile crypt = openCrypt();
		crypt.findViewById(R.id.button_choose).performClick();
		Dialog warning = latestDialog();
		assertTrue(texts(warning).contains(crypt.getString(R.string.choose_dir_please)));
		((AlertDialog) warning).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(ChooseDir.class.getName(), shadowOf(crypt).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deletesOrKeepsTheOriginalAndNamesCopies() throws Exception {
		// The provider is registered because deleting the original tells the media store.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		launch();
		File original = testFile("photo.jpg", 500);
		// delete, not remembered
		start(chooseFile(original), R.id.radio_crypt_delete, false);
		awaitDone();
		// The delete answer, not remembered, removes the original once the encryption is done.
		assertFalse(original.exists());
		assertTrue(crypted("photo.jpg.cryptoapp").exists());

		// keep, remembered: the next encryption asks nothing, and each lands as a copy
		testFile("photo.jpg", 500);
		// testFile has written photo.jpg again at the same path that original names, so the same
		// File can be picked again.
		start(chooseFile(original), R.id.radio_crypt_keep, true);
		awaitDone().dismiss();
		start(chooseFile(original), 0, false);
		Dialog done = awaitDone();
		assertTrue(original.exists());
		// photo.jpg.cryptoapp from the first run is still there, so the second and third outputs
		// take Copy0_ and Copy1_ in turn.
		assertTrue(crypted("Copy0_photo.jpg.cryptoapp").exists());
		assertTrue(crypted("Copy1_photo.jpg.cryptoapp").exists());
		assertTrue(texts(done).contains("Copy1_photo.jpg.cryptoapp"));
		// Three finished encryptions, each counted once.
		assertEquals(3L, Services.getInstance().getPreference().getLong("stats_num_file_crypted", 0));
	}

	@Test
	public void cancelLeavesNoOutput() throws Exception {
		launch();
		CriptFile crypt = chooseFile(testFile("long.bin", 64 * 1024));
		// The encryption thread reports its first block through the main queue: holding the
		// queue keeps it there until the user has cancelled.
		synchronized (Looper.getMainLooper().getQueue()) {
			start(crypt, R.id.radio_crypt_keep, false);
			latestDialog().findViewById(R.id.button_cancel_progress).performClick();
		}
		// After cancelling, a dialog with the stop-and-close button shows and stays up.
		waitFor(() -> latestDialog().findViewById(R.id.button_stop_close) != null);
		assertTrue(latestDialog().isShowing());
		assertFalse(crypted("long.bin.cryptoapp").exists());
		// A cancelled run leaves no output and adds nothing to the count.
		assertEquals(0L, Services.getInstance().getPreference().getLong("stats_num_file_crypted", 0));
	}

	@Test
	public void renamesTheResult() throws Exception {
		launch();
		start(chooseFile(testFile("doc.pdf", 100)), R.id.radio_crypt_keep, false);
		awaitDone().findViewById(R.id.button_done_rename).performClick();
		Dialog rename = latestDialog();
		EditText name = rename.findViewById(R.id.editTextDialogRenameFile);
		TextView result = rename.findViewById(R.id.textWarningDialogRenameFile);
		TextView current = rename.findViewById(R.id.textDialogLabelRenameCurrentNameValue);
		assertEquals("doc.pdf.cryptoapp", current.getText().toString());

		// All nine characters / \ : * ? " < > | are refused one at a time, each with the same
		// warning.
		for (String bad : new String[] { "a/b", "a\\b", "a:b", "a*b", "a?b", "a\"b", "a<b", "a>b", "a|b" }) {
			name.setText(bad);
			rename.findViewById(R.id.btnRenameConfirm).performClick();
			assertEquals(bad, rename.getContext().getString(R.string.warning_massage_char_not_allowed), result.getText().toString());
		}
		// A name already used in the Crypted folder is refused.
		crypted("taken").createNewFile();
		name.setText("taken");
		rename.findViewById(R.id.btnRenameConfirm).performClick();
		assertEquals(rename.getContext().getString(R.string.name_already_in_use), result.getText().toString());

		name.setText("secret");
		rename.findViewById(R.id.btnRenameConfirm).performClick();
		assertEquals(rename.getContext().getString(R.string.rename_successfull), result.getText().toString());
		// After a rename the dialog shows the new name as current, and only the new path exists on
		// disk.
		assertEquals("secret", current.getText().toString());
		assertTrue(crypted("secret").exists());
		assertFalse(crypted("doc.pdf.cryptoapp").exists());

		// Closing the rename dialog returns to a done dialog that shows the new name.
		rename.findViewById(R.id.btnRenameClose).performClick();
		idle();
		assertTrue(texts(latestDialog()).contains("secret"));
		assertTrue(latestDialog().findViewById(R.id.textSuccess) != null);
	}

	@Test
	public void explorerListsFoldersFirstAndHidesHiddenFiles() throws Exception {
		launch();
		testFile("b.txt", 1);
		testFile("A.txt", 1);
		testFile(".hidden.txt", 1);
		new File(testFolder(), "zdir").mkdir();
		new File(testFolder(), "Cdir").mkdir();

		CriptFile crypt = openCrypt();
		FileChooser chooser = browse(crypt);
		// The first list puts Crypted, then Decrypted, before Download.
		assertTrue(row(chooser, "Crypted") < row(chooser, "Decrypted"));
		assertTrue(row(chooser, "Decrypted") < row(chooser, Environment.DIRECTORY_DOWNLOADS));
		walk(chooser, Environment.DIRECTORY_DOWNLOADS, "testfiles");
		// A "../Download" row leads back up, folders come before files, each group in name order,
		// and .hidden.txt is left out.
		assertEquals("../Download\nCdir\nzdir\nA.txt\nb.txt\n", names(chooser));

		// With hidden_files on, a fresh explorer lists .hidden.txt, first among the files.
		Services.getInstance().editPreference("hidden_files", true);
		chooser = browse(crypt, Environment.DIRECTORY_DOWNLOADS, "testfiles");
		assertEquals("../Download\nCdir\nzdir\n.hidden.txt\nA.txt\nb.txt\n", names(chooser));

		chooser.onBackPressed();
		// row throws when testfiles is not listed, so reaching this comparison already means back
		// has moved up to the folder that holds testfiles.
		assertTrue(row(chooser, "testfiles") >= 0);
	}

	@Test
	@Config(shadows = RemovableCard.class)
	public void explorerListsARemovableCardAndTheOutputFolders() throws Exception {
		launch();
		FileChooser chooser = browse(openCrypt());
		// With the card shadow, an extSdCard row comes before the output folders.
		assertTrue(row(chooser, "extSdCard") < row(chooser, "Crypted"));
		assertTrue(row(chooser, "Decrypted") < row(chooser, Environment.DIRECTORY_DOWNLOADS));
	}

	/** A device with a removable card, whose app folder is the second external files folder. */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class RemovableCard extends ShadowContextImpl {
		@Implementation
		@Override
		protected File[] getExternalFilesDirs(String type) {
			// The first entry is the usual app folder and the second a path on a card, so the
			// device reports two external files folders.
			return new File[] { getExternalFilesDir(type), new File("/storage/CARD-1/Android/data/app/files") };
		}
	}

	/**
	 * One name per row followed by a line break, in list order, so a whole listing compares as one
	 * string.
	 */
	static String names(FileChooser chooser) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chooser.getListView().getAdapter().getCount(); i++)
			sb.append(((Option) chooser.getListView().getAdapter().getItem(i)).getName()).append('\n');
		return sb.toString();
	}

	@Test
	public void explorerDrawsIconsByTypeAndImageThumbnails() throws Exception {
		launch();
		testFile("notes.txt", 1);
		testFile("paper.pdf", 1);
		testFile("song.mp3", 1);
		new File(testFolder(), "folder").mkdir();
		java.nio.file.Files.copy(new File("src/main/res/drawable/icon_done_small.png").toPath(), new File(testFolder(), "picture.png").toPath());
		FileChooser chooser = browse(openCrypt(), Environment.DIRECTORY_DOWNLOADS, "testfiles");
		// Icons are compared by identity with the bitmaps the chooser holds for each file type.
		assertTrue(icon(chooser, "notes.txt") == chooser.icon_file_txt);
		assertTrue(icon(chooser, "paper.pdf") == chooser.icon_file_pdf);
		assertTrue(icon(chooser, "song.mp3") == chooser.icon_file_audio);
		assertTrue(icon(chooser, "folder") == chooser.folder_draw);
		// The image's thumbnail arrives after the listing, so the test polls until it is 100
		// pixels wide and then checks it is 100 high.
		waitFor(() -> icon(chooser, "picture.png").getWidth() == 100);
		assertEquals(100, icon(chooser, "picture.png").getHeight());
	}

	static android.graphics.Bitmap icon(FileChooser chooser, String name) {
		return ((Option) chooser.getListView().getAdapter().getItem(row(chooser, name))).getIcon();
	}

	@Test
	public void explorerLongPressMenuSelectsPreviewsAndInforms() throws Exception {
		launch();
		File file = testFile("menu.txt", 2048);
		FileChooser chooser = browse(openCrypt(), Environment.DIRECTORY_DOWNLOADS, "testfiles");

		// Menu index 2 shows file information, 1 previews and 0 selects; selecting finishes the
		// chooser, so it runs last.
		longPress(chooser, "menu.txt", 2);
		// The information dialog lists name, path and size, the size formatted by
		// Services.getStringFromLongValue.
		assertTrue(texts(latestDialog()).contains("Name\nmenu.txt\nPath\n" + file.getPath() + "\nSize\n" + Services.getStringFromLongValue(2048)));

		longPress(chooser, "menu.txt", 1);
		Intent preview = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, preview.getAction());
		assertEquals(Uri.fromFile(file), preview.getData());
		// A .txt file is previewed as text/plain.
		assertEquals("text/plain", preview.getType());

		longPress(chooser, "menu.txt", 0);
		assertTrue(chooser.isFinishing());
		// Selecting returns the file's path in the RESULT extra.
		assertEquals(file.getPath(), shadowOf(chooser).getResultIntent().getStringExtra("RESULT"));
	}

	/** Long-presses the row and picks the menu's item at that index. */
	static void longPress(FileChooser chooser, String name, int item) {
		ListView list = chooser.getListView();
		// getChildAt counts only rows on screen, so the first visible position is subtracted; the
		// row must be visible.
		list.getChildAt(row(chooser, name) - list.getFirstVisiblePosition()).performLongClick();
		AlertDialog menu = (AlertDialog) latestDialog();
		// The menu's first text is the file name.
		assertTrue(texts(menu).startsWith(name + "\n"));
		menu.getListView().performItemClick(null, item, item);
		idle();
	}

	/** The device's media store: it knows the paths inserted or scanned into it, and is told of a deleted original. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * The index in this list is the row id, so the first path inserted gets id 0.
		 */
		final java.util.List<String> paths = new java.util.ArrayList<>();
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The cursor has the columns asked for but each row holds one value, so a query must
			// ask for exactly one column.
			MatrixCursor c = new MatrixCursor(p);
			int id = (int) ContentUris.parseId(u);
			// An id at or past the end gives an empty cursor, e.g. id 7 while fewer than 8 paths
			// are kept.
			if (id < paths.size())
				c.addRow(new Object[] { paths.get(id) });
			return c;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) {
			paths.add(v.getAsString(MediaStore.MediaColumns.DATA));
			return ContentUris.withAppendedId(u, paths.size() - 1);
		}
		/**
		 * Nothing is removed and 0 rows are reported.
		 */
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		/**
		 * Every call, whatever its method name, inserts the given path into the files table and
		 * returns the new URI under EXTRA_STREAM, as when a file is scanned.
		 */
		@Override public Bundle call(String m, String path, Bundle in) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.MediaColumns.DATA, path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Files.getContentUri("external"), v));
			return out;
		}
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
