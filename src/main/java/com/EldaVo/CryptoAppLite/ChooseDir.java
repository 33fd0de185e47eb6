/*
 * Builds a list of writable storage locations and lets the user pick one, by long press, as the
 * base for the app's encrypted and decrypted output folders. fill reads mount points from
 * /proc/mounts, filters and deduplicates them, then adds fixed sdcard paths and the app's external
 * files directories as fallbacks when too few entries were found. Each entry becomes an Option
 * shown through FileArrayAdapter. A long press writes the chosen paths to preferences through
 * Services, creates the folders and closes the activity.
 */
package com.EldaVo.CryptoAppLite;

import android.app.ListActivity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChooseDir extends ListActivity {
	
	/**
	 * Always the root here, and fill only scans storage when given the root path.
	 */
	private File currentDir = new File("/");
	private FileArrayAdapter adapter = null;
	Bitmap microsd_draw = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps a touch outside the window from closing the activity.
		super.setFinishOnTouchOutside(false);
		fill(currentDir);
		getListView().setLongClickable(true);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
				Option o = adapter.getItem(pos);
				onLongClick(o); // mette il nome della cartella come preference
				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	private void fill(File f) {
		String free_space = getResources().getString(R.string.free_space);
		String titleDialog = getResources().getString(R.string.titleDialogChooseDir);
		setTitle(titleDialog);
		List<Option>dir = new ArrayList<Option>();
		microsd_draw = BitmapFactory.decodeResource(getResources(), R.drawable.icon_micro_sd_dark);
		try{
			// Any directory other than the root leaves the list empty.
			if (f.getAbsolutePath().equalsIgnoreCase("/")) {
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new FileReader("/proc/mounts"));
					for(String lineRead = ""; (lineRead = reader.readLine()) != null;) {
						// Each /proc/mounts line is space-separated as device, mount point, type
						// and options, so splits[0] is the device and splits[1] the mount point;
						// for example "/dev/block/vold/x /storage/sdcard1 vfat rw" passes every
						// filter below.
						String[] splits = lineRead.split(" ");
						if (splits[0].contains("/dev/block/") && // se è partizione nativa o roba dannosa non inserisce
								!splits[0].contains("/dev/block/mtdblock") &&
								(splits[1].contains("/storage") || splits[1].contains("/mnt")
								|| splits[1].contains("/removable") || splits[1].contains("/Removable")) &&
								!splits[1].contains("Android") && !splits[1].contains("legacy") && !splits[1].contains("/mnt/asec")
								&& !splits[1].contains("secure")) {
									File tempFile = new File(splits[1]);
									if (tempFile.exists() && // metto tutte le cartelle usb in arraylist
											tempFile.isDirectory() && 
											tempFile.canRead() && tempFile.canWrite()) {
										// Duplicates are detected by folder name only, so of two
										// mounts whose last path segment matches, just the first
										// is kept.
										if (dir.size() > 0) { // è gia operativo l'arraylist
											boolean duplicate = false;
											for (byte i = 0; i < dir.size(); i++) { // evita duplicazioni
												if (tempFile.getName().equals(dir.get(i).getName())) 
													duplicate = true;
											}
											if (!duplicate) // aggiungi solo se non già presente
												dir.add(new Option(tempFile.getName(),free_space+" "
														+longValueToString(tempFile.getFreeSpace()),
														tempFile.getAbsolutePath(), microsd_draw));
										} else {
											dir.add(new Option(tempFile.getName(),free_space+" "
													+longValueToString(tempFile.getFreeSpace()),
													tempFile.getAbsolutePath(), microsd_draw));
										}
									}
						}
					}
					// The fixed paths are tried in turn while fewer than two entries exist; each
					// is skipped when the single existing entry already ends with that path.
					if (dir.size() < 2) { // prova cartelle alternative di android\globale
						if (dir.size() < 2) {
							File sdcard = new File("/sdcard");
							if (dir.size() == 1 && dir.get(0).getPath().endsWith("/sdcard"));
							else
								if (sdcard.exists() && sdcard.isDirectory() && 
									sdcard.canRead() && sdcard.canWrite())
										dir.add(new Option(sdcard.getName(),free_space+" "
												+longValueToString(sdcard.getFreeSpace()),
												sdcard.getAbsolutePath(), microsd_draw));
						}
						if (dir.size() < 2) {
							File Sdcard = new File("/Sdcard");
							if (dir.size() == 1 && dir.get(0).getPath().endsWith("/Sdcard"));
							else
								if (Sdcard.exists() && Sdcard.isDirectory() && 
									Sdcard.canRead() && Sdcard.canWrite())
										dir.add(new Option(Sdcard.getName(),free_space+" "
												+longValueToString(Sdcard.getFreeSpace()),
												Sdcard.getAbsolutePath(), microsd_draw));
						}
						if (dir.size() < 2) {
							File SdCard = new File("/SdCard");
							if (dir.size() == 1 && dir.get(0).getPath().endsWith("/SdCard"));
							else
								if (SdCard.exists() && SdCard.isDirectory() && 
									SdCard.canRead() && SdCard.canWrite())
										dir.add(new Option(SdCard.getName(),free_space+" "
												+longValueToString(SdCard.getFreeSpace()),
												SdCard.getAbsolutePath(), microsd_draw));
						}
					}
					// Only when nothing at all was found is the app-specific external directory
					// added, under the fixed name sdCard.
					if (dir.size() < 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						File sdCard = getExternalFilesDir(null);
						if (sdCard.exists() && sdCard.isDirectory() && sdCard.canRead() &&
								sdCard.canWrite()) { // versione di default sotto data\android
							dir.add(new Option("sdCard",free_space+" "
									+longValueToString(sdCard.getFreeSpace()),
									sdCard.getAbsolutePath(), microsd_draw));
						}
					}
					// getExternalFilesDirs lists primary storage first, so index 1 is a secondary
					// volume; it is added as extSdCard unless its path equals the first entry's.
					if (dir.size() < 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						File[] dirList = getExternalFilesDirs(null); // versione multipla sotto data/android
						if (dirList != null && dirList.length > 1 && dirList[1] != null  && 
								(dir.isEmpty() || !dirList[1].getAbsolutePath().equals(dir.get(0).getPath()))) {
										dir.add(new Option("extSdCard",free_space+" "
												+longValueToString(dirList[1].getFreeSpace()),
												dirList[1].getAbsolutePath(), microsd_draw));
						}
					}
				} catch (FileNotFoundException e){}
				catch (IOException e) { } finally { try { if(reader!=null) reader.close();} catch(IOException e) {} }
			}
			
		} catch (Exception e) { } // trovata eccezione ignora
		// The adapter is built once, so it keeps the list from the first fill; exceptions above
		// are swallowed, and entries added before a failure are still shown.
		if (adapter == null)
			adapter = new FileArrayAdapter(ChooseDir.this,R.layout.file_view,dir);
		this.setListAdapter(adapter); 
	}
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// A short tap only shows a hint; a folder is chosen by long press.
		String longClickToSelect = getResources().getString(R.string.longClickToSelect);
    	Toast.makeText(this, longClickToSelect, Toast.LENGTH_LONG).show();
    }
	
	/**
	 * Stores the entry path plus /CryptoApp/ and the crypted or decrypted folder name, e.g.
	 * /storage/sdcard1/CryptoApp/ followed by the folderNameCrypted string, along with the entry
	 * name. Then it reads both paths back from preferences and creates whichever is missing.
	 */
	private void onLongClick(Option o) {
		/*
		 * la cartella viene scelta tenendo premuto
		 */
		Services.getInstance().editPreference("output_dir_cripted", o.getPath() +"/CryptoApp/" +
				getResources().getString(R.string.folderNameCrypted));
		Services.getInstance().editPreference("output_dir_uncripted", o.getPath()+ "/CryptoApp/"  +
				getResources().getString(R.string.folderNameDecrypted));
		Services.getInstance().editPreference("output_dir_name", o.getName());
		File baseDirCript = new File(Services.getInstance().getPreference().getString("output_dir_cripted", "no_dir"));
		File baseDirUncript = new File(Services.getInstance().getPreference().getString("output_dir_uncripted", "no_dir"));
		// mkdirs also creates the CryptoApp parent; the activity closes whether or not creation
		// succeeds.
		if (!baseDirCript.exists())
			baseDirCript.mkdirs();
		if (!baseDirUncript.exists())
			baseDirUncript.mkdirs();
		finish();
	}
	
	/**
	 * Turns the free-space value from getFreeSpace, in bytes, into display text through Services.
	 */
	private final String longValueToString(long value) {
		return Services.getStringFromLongValue(value);
	}
	
}
