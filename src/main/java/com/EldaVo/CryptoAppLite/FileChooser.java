/*
 * Lets the user browse device storage and pick one file, returning its absolute path to the
 * calling activity as the "RESULT" extra with RESULT_OK. fill() rebuilds the listing for a folder:
 * at "/" it lists writable storage roots, the two output folders from preferences when the caller
 * is CriptFile or UncriptFile, and the Downloads folder; elsewhere it lists folders, then files,
 * each sorted. Taps and Back move between folders, pushing and popping scroll positions in
 * m_scrollPos, whose depth fill() also reads to decide where ".." leads. Image rows get thumbnails
 * from async_load_image tasks on a single-thread executor, which are cancelled and drained before
 * each navigation.
 */
package com.EldaVo.CryptoAppLite;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FileChooser extends ListActivity {

	/**
	 * Starting at "/" makes the first fill() show the storage root listing instead of a real
	 * folder.
	 */
	private File currentDir = new File("/");
	private FileArrayAdapter adapter;
	private async_load_image asyncTask;
	/**
	 * Read from the "hidden_files" preference in onCreate before the first listing; when true,
	 * hidden folders and files are listed too.
	 */
	private static boolean m_showHiddenFiles = false;
	/**
	 * Every thumbnail task started for the current listing, kept so navigation can cancel any that
	 * have not finished.
	 */
	private Vector<async_load_image> taskVector;
	public static final int MSG_STOP_ASYNC = 0;
	/**
	 * Filled together at each root listing, one slot per root entry: pathBaseDir holds the entry's
	 * absolute path and pathParentDir its parent. pathParentDir being non-null is also what makes
	 * fill() add a ".." row.
	 */
	String[] pathParentDir = null,pathBaseDir = null;
	String folder = null,free_space = null, file_size = null, parent_directory = null;
	Dialog tempDialog = null;
	File download_path = null;
	Bitmap folder_draw = null, microsd_draw = null, crypted_draw = null, decrypted_draw = null, download_draw = null;
	Bitmap icon_file = null, icon_file_image = null, icon_file_video = null, icon_file_audio = null, icon_file_zip = null;
	Bitmap parent_directory_draw = null,icon_file_pdf = null,icon_file_apk = null,icon_file_txt = null;
	Display display;
	Point size_display;
	int width_display,height_display;
	MimeTypeMap  myMime = null;
	String mimeTypeString = null;
	Vector<Integer> temp_image_indexs = null;
	ExecutorService executor;
	/**
	 * image_counter counts image files in the current listing; thumbnail loading starts only when
	 * it is above zero.
	 */
	int image_counter,draw_height;
	/**
	 * dir is the list handed to the adapter: folders (or storage roots at "/"), with the sorted
	 * files from fls appended after them.
	 */
	List<Option> dir = null;
	List<Option> fls = null;
	/**
	 * Stack of first-visible list positions, one pushed per folder entered and popped when going
	 * back up.
	 */
	Vector<Integer> m_scrollPos = new Vector<Integer>();
	/**
	 * Largest file size in bytes that onFileClick accepts; set in the root listing, e.g.
	 * 1048576*10 = 10485760 bytes for the decrypt caller.
	 */
	long m_sizeLimit = 0;
	/**
	 * 501 when started by UncriptFile, 500 when started by CriptFile, otherwise 0; decides the
	 * root shortcuts and the size limit.
	 */
	int m_senderActivity = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen size is captured once here and used by fill() to size the window.
		display = this.getWindowManager().getDefaultDisplay();
		size_display = new Point();
		display.getSize(size_display);
		setFinishOnTouchOutside(false);
		folder = getResources().getString(R.string.folder);
		free_space = getResources().getString(R.string.free_space);
		file_size = getResources().getString(R.string.file_size);
		parent_directory = getResources().getString(R.string.parent_directory);
		download_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		folder_draw = BitmapFactory.decodeResource(getResources(), R.drawable.folder_standard);
		microsd_draw = BitmapFactory.decodeResource(getResources(), R.drawable.icon_micro_sd_dark);
		crypted_draw = BitmapFactory.decodeResource(getResources(), R.drawable.icon_locked);
		decrypted_draw = BitmapFactory.decodeResource(getResources(), R.drawable.icon_unlocked);
		download_draw = BitmapFactory.decodeResource(getResources(), R.drawable.icon_download_folder);
		icon_file = BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_default);
		icon_file_image = BitmapFactory.decodeResource(getResources(), R.drawable.image_file);
		icon_file_audio = BitmapFactory.decodeResource(getResources(), R.drawable.icon_sound);
		icon_file_video = BitmapFactory.decodeResource(getResources(), R.drawable.icon_video);
		icon_file_zip = BitmapFactory.decodeResource(getResources(), R.drawable.icon_zip);
		icon_file_pdf = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pdf);
		icon_file_apk = BitmapFactory.decodeResource(getResources(), R.drawable.icon_apk);
		icon_file_txt = BitmapFactory.decodeResource(getResources(), R.drawable.icon_txt);
		parent_directory_draw = BitmapFactory.decodeResource(getResources(), R.drawable.icon_parent_dir);
		temp_image_indexs = new Vector<Integer>();
		// draw_height is the pixel height of the bundled image-file icon.
		draw_height = icon_file_image.getHeight();
		dir = new ArrayList<Option>();
		fls = new ArrayList<Option>();
		// The adapter gets dir as its data, and fill() refills dir in place rather than building a
		// new adapter.
		adapter = new FileArrayAdapter(FileChooser.this,R.layout.file_view,dir);
		// The calling activity's component name is compared with the two sibling activities of
		// this package to pick the mode code.
		ComponentName senderActivity = getCallingActivity();
		ComponentName cryptActivity = new ComponentName(getPackageName(), getPackageName()+".CriptFile");
		ComponentName decryptActivity = new ComponentName(getPackageName(), getPackageName()+".UncriptFile");
		if( senderActivity.equals(decryptActivity)) m_senderActivity = 501;
		else if( senderActivity.equals(cryptActivity)) m_senderActivity = 500;
		m_showHiddenFiles = Services.getInstance().getPreference().getBoolean("hidden_files", false);
		fill(currentDir);
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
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
		// Clearing executor and taskVector means navigation only tries to stop tasks that this
		// listing itself starts.
		image_counter = 0;
		executor = null;
		taskVector = null;
		// Going up from a storage root leads back to the root listing
		if( pathParentDir != null )
			for(int i = 0; i < pathParentDir.length; i++)
				if(f.getAbsolutePath().equals(pathParentDir[i])) {
					f = currentDir;
					break;
				}
		// listFiles() gives null for a folder it cannot read; the loop over it then throws, and
		// the catch at the end swallows it, leaving no child rows.
		File[]dirs = f.listFiles();
		// The title shows "../" and the folder name, or the "select" string at the root.
		if( !f.getAbsolutePath().equals("/")) this.setTitle("../"+f.getName());
		else this.setTitle(getResources().getString(R.string.select));
		try{
			adapter.removeAllCustom();
		} catch(Throwable e) { e.printStackTrace();}
		dir.clear();
		fls.clear();
		try{
			if( f.getAbsolutePath().equals("/")) {
				ArrayList<String> arrayList = new ArrayList<String>();
				BufferedReader bufferedReader=null;
				try {
					arrayList.clear();
					// Collect the writable storage mount points
					bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						// A /proc/mounts line is split on spaces: fields[0] is the device and
						// fields[1] the mount point.
						String[] fields=line.split(" ");
						// Only block devices other than mtdblock are kept, mounted under a
						// storage-like path and not under Android, legacy, asec or secure paths.
						if( fields[0].contains("/dev/block/") && !fields[0].contains("/dev/block/mtdblock"))
							if( (fields[1].contains("/storage") || fields[1].contains("/mnt") || fields[1].contains("/removable") || 
								fields[1].contains("/Removable") ) && !fields[1].contains("Android") && !fields[1].contains("legacy") && 
								!fields[1].contains("/mnt/asec")  && !fields[1].contains("secure")) {
								File tempFile= new File(fields[1]);
								// A mount point is listed only if it is a directory the app can
								// both read and write.
								if( tempFile.exists() && tempFile.isDirectory() && tempFile.canRead() && tempFile.canWrite() ) {
									// Duplicates are found by folder name, not by full path, so
									// two mounts both named "sdcard0" give only the first row.
									if( dir.size() > 0 ) {
										boolean l_alreadyListed = false;
										for(byte index = 0; index < dir.size(); index++)
											if( tempFile.getName().equals(dir.get(index).getName()) ) {
												l_alreadyListed = true;
												break;
											}
										if( !l_alreadyListed )
											dir.add(new Option(tempFile.getName(),free_space + " " + 
													longValueToString(tempFile.getFreeSpace()), tempFile.getAbsolutePath(), microsd_draw));
									}
									else
										dir.add(new Option(tempFile.getName(),free_space + " " + 
												longValueToString(tempFile.getFreeSpace()), tempFile.getAbsolutePath(), microsd_draw));
								}
							}
					}
					// The fixed sdcard paths are tried only while fewer than two storages are
					// known, each one skipped when the single storage already is that path.
					if( dir.size() < 2 ) {
						File sdcard = new File("/sdcard");
						// The empty statement skips adding /sdcard when the single storage found
						// already ends with that path.
						if( dir.size() == 1 && dir.get(0).getPath().endsWith("/sdcard") ) ;
						else if( sdcard.exists() && sdcard.isDirectory() && sdcard.canRead() && sdcard.canWrite() )
							dir.add(new Option(sdcard.getName(),free_space + " " + 
								longValueToString(sdcard.getFreeSpace()), sdcard.getAbsolutePath(), microsd_draw));
					}
					if( dir.size() < 2 ) {
						File Sdcard = new File("/Sdcard");
						if( dir.size() == 1 && dir.get(0).getPath().endsWith("/Sdcard") ) ;
						else if( Sdcard.exists() && Sdcard.isDirectory() && Sdcard.canRead() && Sdcard.canWrite() )
							dir.add(new Option(Sdcard.getName(),free_space + " " + 
								longValueToString(Sdcard.getFreeSpace()), Sdcard.getAbsolutePath(), microsd_draw));
					}
					if( dir.size() < 2 ) {
						File SdCard = new File("/SdCard");
						if( dir.size() == 1 && dir.get(0).getPath().endsWith("/SdCard") ) ;
						else if( SdCard.exists() && SdCard.isDirectory() && SdCard.canRead() && SdCard.canWrite() )
							dir.add(new Option(SdCard.getName(),free_space + " " + 
									longValueToString(SdCard.getFreeSpace()), SdCard.getAbsolutePath(), microsd_draw));				
					}
					if( dir.size() < 2 ) {
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							// On KitKat and later, element 1 of getExternalFilesDirs, when
							// present, lies on secondary storage.
							File[] l_dirList = getExternalFilesDirs(null);
							if( l_dirList != null ) {
								int l_listSize = l_dirList.length;
								if( l_listSize > 1) {
									if( l_dirList[1] != null && (dir.isEmpty() || !l_dirList[1].getAbsolutePath().equals(dir.get(0).getPath()))) {
										// The external card root is the first two path segments of its app files dir
										String l_file = l_dirList[1].getAbsolutePath().toLowerCase();
										// Slashes are searched in a lowercased copy, but the cut
										// is taken from the original path, so case is kept. For
										// "/storage/1234-ABCD/Android/data/x/files" the slashes
										// sit at 8 and 18, giving "/storage/1234-ABCD".
										int l_secondIndexOfSlash = l_file.indexOf("/",1);
										int l_thirdIndexOfSlash = l_file.indexOf("/", l_secondIndexOfSlash+1);
										if( l_secondIndexOfSlash != -1) {
											String l_extSdcard = l_dirList[1].getAbsolutePath().substring(0, l_thirdIndexOfSlash);
											File l_cardFile = new File(l_extSdcard);
											dir.add(new Option("extSdCard",free_space + " " + 
													longValueToString(l_cardFile.getFreeSpace()), l_extSdcard, microsd_draw));
										}
									}
								}
							}
						}
					}

					// Crypt and decrypt callers get both configured output folders as shortcuts,
					// read from preferences with "no_dir" as the default, plus their own size
					// limit.
					if( m_senderActivity == 501 ) {
						File l_Dir = new File(Services.getInstance().getPreference().getString("output_dir_cripted", "no_dir"));
						dir.add(new Option(l_Dir.getName(),folder, l_Dir.getAbsolutePath(), crypted_draw));
						l_Dir = new File(Services.getInstance().getPreference().getString("output_dir_uncripted", "no_dir"));
						dir.add(new Option(l_Dir.getName(),folder, l_Dir.getAbsolutePath(), decrypted_draw));
						m_sizeLimit = 1048576*10;
					} else if( m_senderActivity == 500 ) {
						File l_Dir = new File(Services.getInstance().getPreference().getString("output_dir_cripted", "no_dir"));
						dir.add(new Option(l_Dir.getName(),folder, l_Dir.getAbsolutePath(), crypted_draw));
						l_Dir = new File(Services.getInstance().getPreference().getString("output_dir_uncripted", "no_dir"));
						dir.add(new Option(l_Dir.getName(),folder, l_Dir.getAbsolutePath(), decrypted_draw));
						m_sizeLimit = 1048576*8;
					}
					// Downloads is added last at every root listing.
					dir.add(new Option(download_path.getName(),folder, download_path.getAbsolutePath(), download_draw));
				} catch (FileNotFoundException exception) {
				} catch (IOException exception) {
				} finally {
					if (bufferedReader != null)
						try {
							bufferedReader.close();
							// Runs only when /proc/mounts was opened. Each root entry's path and
							// parent are recorded so the ".." logic below can spot a folder
							// sitting directly under a storage root's parent.
							pathParentDir = new String[dir.size()];
							pathBaseDir = new String[dir.size()];
							for(int i = 0; i < dir.size(); i++) {
								File temp = new File(dir.get(i).getPath());
								pathBaseDir[i] = temp.getAbsolutePath();
								pathParentDir[i] = temp.getParent();
							}
						} catch (IOException e) {}
				}
				if (arrayList.size() == 0) arrayList.add("sdcard not found");
				String[] directories = new String[arrayList.size()];
				for (int i = 0; i < arrayList.size(); i++) directories[i] = arrayList.get(i);
			} else { 
				for(File ff: dirs){
					// && binds tighter than ||, so a folder is listed when it is not hidden, or
					// when hidden files are shown; files follow the same rule.
					if(ff.isDirectory() && !ff.isHidden() || ff.isDirectory() && m_showHiddenFiles )
						dir.add(new Option(ff.getName(),folder,
							ff.getAbsolutePath(), folder_draw));
					else if( ff.isFile() && !ff.isHidden() || ff.isFile() && m_showHiddenFiles ) {
						myMime = MimeTypeMap.getSingleton();
						// The extension minus its first character is looked up in MimeTypeMap; no
						// extension or an unknown type gives the default file icon.
						String l_fileExt = Services.getFileExt(ff.getName());
						mimeTypeString = null;
						if( l_fileExt != null)
							mimeTypeString = myMime.getMimeTypeFromExtension(l_fileExt.substring(1));
						if (mimeTypeString != null) {
							// The first match picks the icon: image, video and audio by prefix,
							// then zip, apk, pdf and plain text by suffix. Only images are counted
							// for thumbnail loading.
							if( mimeTypeString.startsWith("image") ) {
								image_counter++;
								fls.add(new Option(ff.getName(),file_size + " " + longValueToString(ff.length()), ff.getAbsolutePath(), icon_file_image));
							} else if( mimeTypeString.startsWith("video") ) {
								fls.add(new Option(ff.getName(),file_size + " " + longValueToString(ff.length()), ff.getAbsolutePath(), icon_file_video));
							} else if( mimeTypeString.startsWith("audio") ) {
								fls.add(new Option(ff.getName(),file_size + " " + longValueToString(ff.length()), ff.getAbsolutePath(), icon_file_audio));
							} else if( mimeTypeString.endsWith("zip") ) {
								fls.add(new Option(ff.getName(),file_size + " " + longValueToString(ff.length()), ff.getAbsolutePath(), icon_file_zip));
							} else if( mimeTypeString.endsWith("vnd.android.package-archive") ) {
								fls.add(new Option(ff.getName(),file_size + " " + longValueToString(ff.length()), ff.getAbsolutePath(), icon_file_apk));
							} else if( mimeTypeString.endsWith("pdf") ) {
								fls.add(new Option(ff.getName(),file_size + " " + longValueToString(ff.length()), ff.getAbsolutePath(), icon_file_pdf));
							} else if( mimeTypeString.endsWith("text/plain") ) {
								fls.add(new Option(ff.getName(),file_size + " " + longValueToString(ff.length()), ff.getAbsolutePath(), icon_file_txt));
							} else {
								fls.add(new Option(ff.getName(),file_size + " " + longValueToString(ff.length()), ff.getAbsolutePath(), icon_file));
							}
							myMime = null;
						} else
							fls.add(new Option(ff.getName(),file_size + " " + longValueToString(ff.length()), ff.getAbsolutePath(), icon_file));
					}
				} } }catch(Exception e) { }
				// Root entries keep their discovery order. Elsewhere folders and files are sorted
				// apart and files go after all folders.
				if( !currentDir.getAbsolutePath().equals("/") ) {
					Collections.sort(dir);
					Collections.sort(fls);
					dir.addAll(fls);
				}
				// First entry leads to the parent folder, or back to the root listing from a storage root
				if( pathParentDir != null ) {
					String currentPath = f.getAbsolutePath();
					// At the root this row is removed again below; elsewhere it is replaced by
					// "../<parent name>" pointing at the real parent.
					dir.add(0,new Option("..",parent_directory,"/",parent_directory_draw));
					if( !currentPath.equalsIgnoreCase("/")) {
						String parentCurrentPath = f.getParent();
						dir.set(0,new Option("../" + f.getParentFile().getName(),parent_directory,f.getParent(),parent_directory_draw));
						for( int index = 0; index < pathParentDir.length; index++ )
							if(( m_scrollPos.size() == 1 || m_scrollPos.size() == 2 ) && parentCurrentPath.equalsIgnoreCase(pathParentDir[index])) {
								dir.set(0, new Option("..",parent_directory,"/",parent_directory_draw));
								break;
							}
					} else
						dir.remove(0);
				}
				if (adapter != null) this.setListAdapter(adapter);
				width_display = size_display.x;
				height_display =size_display.y;
				// Integer percentages leave a margin: a 1080x1920 screen gives 1080-50 = 1030 wide
				// and 1920-190 = 1730 high.
				getWindow().setLayout(width_display - ((width_display/100)*5), height_display - ((height_display/100)*10));
				// Load image thumbnails one at a time in the background
				if(adapter.countElements() > 1 && image_counter > 0) {
					// One task is queued per row, not per image; each task checks for itself
					// whether its row is an image. The single thread decodes them in row order.
					taskVector = new Vector<async_load_image>();
					executor = Executors.newSingleThreadExecutor();
					for( int i = 0; i < adapter.countElements(); i++) {
						asyncTask = new async_load_image();
						taskVector.add(asyncTask);
						asyncTask.executeOnExecutor(executor, i);
					}
				}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Pending thumbnail tasks are cancelled and the executor drained, blocking for up to 60 s,
		// before the listing is rebuilt under them.
		if( executor != null && !executor.isTerminated() && taskVector != null) {
			stopAsync(taskVector);
			executor.shutdown();
			try {
				executor.awaitTermination(60, TimeUnit.SECONDS);
			} catch (InterruptedException e) { e.printStackTrace(); }
		}
		Option o = adapter.getItem(position);
		// Rows are routed by the prefix of their data text. Folder and storage rows push the
		// scroll position before fill(), so the ".." logic sees the new depth. Parent rows restore
		// the saved position, then pop it. Anything else is treated as a file.
		if( o.getData().startsWith(folder) || o.getData().startsWith(free_space)) {
			addPosScrollVector(getListView().getFirstVisiblePosition());
			currentDir = new File(o.getPath());
			fill(currentDir);
		} else if( o.getData().startsWith(parent_directory)) {
			currentDir = new File(o.getPath());
			fill(currentDir);
			setScrollPos();
			removeLastPosScrollVector();
		} else onFileClick(o);
	}

	private void onFileClick(Option o) {
		// The checks run in order: the file must exist, be readable, and be no longer than
		// m_sizeLimit. Only then is the path returned as "RESULT" and the activity finished.
		File tempFile = new File(o.getPath());
		if( tempFile.exists()) {
			if( tempFile.canRead() ) {
				if( m_sizeLimit >= tempFile.length()) {
					String file_selected_toast = getResources().getString(R.string.file_selected_toast);
					Toast.makeText(this, file_selected_toast + " " + o.getName(),	Toast.LENGTH_LONG).show();
					Intent data = new Intent();
					data.putExtra("RESULT",o.getPath());
					setResult(RESULT_OK,data);
					finish();
				} else {
					Dialogs.dialogWarningSizeLimit(this,m_senderActivity);
				}
			} else {
				String file_not_readble = getResources().getString(R.string.file_not_readable);
				Toast.makeText(this, file_not_readble + " " + o.getName(),	Toast.LENGTH_LONG).show();
			}
		} else {
			String file_not_exist = getResources().getString(R.string.file_not_exist);
			Toast.makeText(this, file_not_exist + " " + o.getName(),	Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		if( executor != null && !executor.isTerminated() && taskVector != null) {
			stopAsync(taskVector);
			executor.shutdown();
			try {
				executor.awaitTermination(60, TimeUnit.SECONDS);
			} catch (InterruptedException e) { e.printStackTrace(); }
		}
		// Back at the root finishes without calling setResult, so the caller gets RESULT_CANCELED.
		if( currentDir.getAbsolutePath().equals("/")) {
			dir = null;fls = null;
			finish();
		}
		else {
			// Row 0 is taken as the parent entry that fill() inserts whenever pathParentDir is
			// set, so Back behaves like tapping "..".
			Option o = adapter.getItem(0);
			currentDir = new File(o.getPath());
			fill(currentDir);
			setScrollPos();
			removeLastPosScrollVector();
		}
	}

	private String longValueToString( long p_value ) {
		return Services.getStringFromLongValue(p_value);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo){
		// The menu header shows the row's name. Existing files get Select (0), Preview (1) and
		// Info (2), folders only Info (2), and a missing path gets no items.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Option o = adapter.getItem(info.position);
		View tempView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_title_progress_dialog, null);
		TextView titleMenuView = (TextView)tempView.findViewById(R.id.textTitleCustom);
		titleMenuView.setText(o.getName());
		menu.setHeaderView(tempView);
		File l_file = new File(o.getPath());
		if( l_file != null && l_file.exists() && !l_file.isDirectory() ) {
			menu.add(0, 0, 0, getResources().getString(R.string.select));
			menu.add(0, 1, 0, getResources().getString(R.string.preview));
			menu.add(0, 2, 0, getResources().getString(R.string.info_file)); 
		} else if ( l_file != null && l_file.exists() && l_file.isDirectory()) {
			menu.add(0, 2, 0, getResources().getString(R.string.info_folder));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final int menuItemIndex = item.getItemId();
		Option o = adapter.getItem(info.position);
		// Select goes through the same checks as a tap on the row.
		if(menuItemIndex == 0) onFileClick(o);
		else if(menuItemIndex == 1) {
			File fileToPreview = new File(o.getPath());
			openPreview(fileToPreview);
		}
		else if( menuItemIndex == 2) fileInformer(o);
		return true;
	}

	private void openPreview(File p_file) {
		Services.getInstance().openFile(this,p_file);
	}

	private void fileInformer(Option p_option) {
		Dialogs.dialogFileInformer(this, p_option);
	}

	public Bitmap getBitmapOption(String p_path, int reqWidth, int reqHeight)
	{
		// Two passes: the first reads only the image bounds, the second decodes with the computed
		// sample size. The result is then scaled to 100x100 whatever size was requested, or the
		// generic image icon is returned when decoding fails.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(p_path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap tempBitmap = BitmapFactory.decodeFile(p_path, options);
		return ( tempBitmap != null ) ? Bitmap.createScaledBitmap(tempBitmap, 100, 100, true) : icon_file_image;
	}

	public int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Finds the largest power of two that keeps both half-dimensions above the request. For
		// 4000x3000 with 50x50: the halves are 2000x1500, the loop stops when 1500/32 = 46 is not
		// above 50, and it returns 32, decoding to about 125x93.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Each task loads one row's thumbnail, keeping that row's name, data and path so it can build
	 * the new entry on the UI thread. It uses the activity's myMime and mimeTypeString fields as
	 * scratch.
	 */
	public class async_load_image extends AsyncTask<Integer, Void, Bitmap> {

		String name;
		String data;
		String path;
		File pathToFile;
		int pos;

		@Override
		protected Bitmap doInBackground(Integer... param) {
			// The position is read from the adapter on the background thread. Rows that are
			// folders or non-image files return null, so nothing is updated.
			pos = param[0];
			pathToFile = new File(path = adapter.getItem(pos).getPath());
			if( pathToFile.isFile()) {
				myMime = MimeTypeMap.getSingleton();
				String l_fileExt = Services.getFileExt(adapter.getItem(pos).getName());
				mimeTypeString = null;
				if( l_fileExt != null)
					mimeTypeString = myMime.getMimeTypeFromExtension(l_fileExt.substring(1));
				if( mimeTypeString != null && mimeTypeString.startsWith("image") ) {
					name = adapter.getItem(pos).getName();
					data = adapter.getItem(pos).getData();
					path = adapter.getItem(pos).getPath();
					myMime = null;
					pathToFile = null;
					return getBitmapOption(path, 50, 50);
				}
				pathToFile = null;
				myMime = null;
			} else
				pathToFile = null;
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Replace the entry's icon only if the list still shows the same file at that position
			if( result != null && pos < adapter.getCount() && name.equals(adapter.getItem(pos).getName())) {
				// The new entry keeps the row's name, data and path, with the decoded thumbnail as
				// its icon.
				adapter.addAfterInPosition(new Option(name,data,path,result), pos);
				updateList();
			}
		}
	}

	/**
	 * Tasks cancelled with cancel(true) are interrupted and skip onPostExecute, so they cannot
	 * touch the next listing.
	 */
	private static void stopAsync(Vector<async_load_image> p_vector) {
		if( p_vector != null ) {
			for(int i = 0; i < p_vector.size();i++) {
				if( p_vector.get(i).getStatus() != AsyncTask.Status.FINISHED ) {
					p_vector.get(i).cancel(true);
				}
			}
		}
	}

	private void updateList(){
		adapter.notifyUpdate();
	}

	/**
	 * Returns false only if the stack is null, in which case nothing is saved.
	 */
	private boolean addPosScrollVector( int p_pos ) {
		if( m_scrollPos!= null ) {
			m_scrollPos.add(p_pos);
			return true;
		}
		return false;
	}

	private boolean removeLastPosScrollVector() {
		if( m_scrollPos != null && m_scrollPos.size() > 0 ) {
			m_scrollPos.remove(m_scrollPos.size() - 1);
			return true;
		}
	return false;
	}

	/**
	 * Scrolls to the most recently saved position without removing it, so callers pop it
	 * afterwards.
	 */
	private boolean setScrollPos() {
		if( m_scrollPos != null && m_scrollPos.size() > 0 ) {
			setSelection(m_scrollPos.lastElement());
			return true;
		}
		return false;
	}
}
