package com.EldaVo.CryptoAppLite;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 
 * Singleton class that contains the program variables and global functions.
 */
public class Services
{
	
	private static Services 	instance=null;
	static private Application 	m_application=null;
	private SharedPreferences 	m_preference;
	
	public static final String 	GooglePlayStorePackageNameNew 	= "com.android.vending";
	public static final boolean PRO 							= false;
	public static final boolean LITE 							= true;
	public static final String m_CustomExtension				=".cryptoapp";
	public final static long MIN_LENGHT_UNCRYPT 				= 24;
	public final static int CRYPT_ACTIVITY	=500;
	public final static int DECRYPT_ACTIVITY=501;
	
	public final static long CRYPT_SIZE_LIMIT=0x800000; //8388608							//8 * 1048576  8MB 
	public final static long DECRYPT_SIZE_LIMIT=0xA00000; //10485760							//10 * 1048576  10MB
	public final static int MAX_VIDEO_LENGHT_CRYPT_SEC=30;
	public final static int HUB_CHOOSE_CRYPT	=678;
	public final static int HUB_CHOOSE_DECRYPT	=679;
	
	private String m_lastNameCrypted;
	private String m_lastFilePathCrypted;
	private String m_lastNameDecrypted;
	private String m_lastFilePathDecrypted;
	private static int m_crypt_modality_status=CRYPT_MODALITY.NONE;
	private static ACTIVITY_TYPE m_last_activity=ACTIVITY_TYPE.NONE;
	
	public static final boolean AMAZON=false;
	public static final boolean ANDROID=true;
	public static final boolean BLACKBERRY=false;
	
	public static final String AmazonAppStorePackageName="com.amazon.venezia";	
	
	/**
	 * A null argument is ignored and returns false, leaving any previously stored application in
	 * place.
	 */
	static public boolean setApplicationRef(Application p_application)
	{
		boolean l_ret=false;
		if(p_application!=null)
		{
			m_application=p_application;
			l_ret=true;
		}
		return l_ret;
	}
	
	protected Services(){
		m_lastNameCrypted=null;
		m_lastFilePathCrypted=null;
		m_lastNameDecrypted=null;
		m_lastFilePathDecrypted=null;
		m_preference=m_application.getSharedPreferences(m_application.getResources().getString(R.string.preferenze_user),android.content.Context.MODE_PRIVATE);
	}

	public static Services getInstance()
	{
		   // The constructor reads m_application, so setApplicationRef must have been called with
		   // a non-null application before the first call here, or construction throws
		   // NullPointerException.
		   if(instance == null){
			   instance = new Services();
		   }
		   return instance;
	}
	
	 public boolean isStoreInstalled(String p_appStore, Context p_context)
	 {
		   if(p_context!=null){
			    // Scans every installed package; returns false when the context is null or no
			    // package name matches.
			    List<PackageInfo> packs = p_context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
			    for(PackageInfo p : packs){
			        if(p.packageName.equals(p_appStore)){
			        return true;
			        }        
			    }
			    return false;
		   }
		    return false;
	 }
	
	
	/**
	 * check if it is the first time that the program is started
	 * @return  status true if the program is first time running 
	 */
	public boolean isFirstTime()
	{
		// The key's presence, not its value, marks a later run, so any write of first_time ends
		// the first-run state.
		if(m_preference!=null)
		{
			if(m_preference.contains("first_time")==false){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * check if the stats fields already exist
	 * @return  true if the stats fields do not exist yet
	 */
	public boolean isStatsExist()
	{
		if(m_preference!=null)
		{
			// Returns true when the stats have never been initialized, which is the opposite of
			// what the name reads as.
			if(m_preference.contains("stats_num_file_crypted")==false){
				return true;
			}
		}
		return false;
	}
	
	public boolean initBlackBerryFolders()
	{
		boolean l_ret=false;
		
		if(m_preference!=null)
		{
			SharedPreferences.Editor l_editor = m_preference.edit();
			
			
			l_editor.putString("output_dir_cripted", "/sdcard/CryptoApp/"+
					m_application.getResources().getString(R.string.folderNameCrypted));
			
			l_editor.putString("output_dir_uncripted","/sdcard/CryptoApp/"+ 
					m_application.getResources().getString(R.string.folderNameDecrypted));
			
			l_editor.putString("output_dir_name", "sdcard");
			l_editor.putInt("first_time",1);			
			// Committed before reading the paths back so the folders are built from the stored
			// values.
			l_editor.commit();
			
			File l_cryptDir=new File(m_preference.getString("output_dir_cripted", "no_dir"));
			File l_decryptDir=new File(m_preference.getString("output_dir_uncripted", "no_dir"));
			
			//try to create the folders
			if(l_cryptDir.exists()==false)
			{
				l_cryptDir.mkdirs();
			}
			
			if(l_decryptDir.exists()==false)
			{
				l_decryptDir.mkdirs();
			}
			
			// Returns true only when both folders exist after the creation attempt.
			if(l_cryptDir.exists() && l_decryptDir.exists())
			{
				l_ret=true;
			}
			else
			{
				l_ret=false;
			}
		}
		return l_ret;
	}
	
	/**
	 * set for the first time the default crypt and decrypt folders
	 * @return  true if the folders was correctly created
	 */
	public boolean initAndroidKitKatFolders()
	{
		boolean l_ret=false;
		if(m_preference!=null)
		{
			SharedPreferences.Editor l_editor = m_preference.edit();
			l_editor.putString("output_dir_cripted", Environment.getExternalStorageDirectory()+
					"/CryptoApp/"+
				m_application.getResources().getString(R.string.folderNameCrypted));
			
			l_editor.putString("output_dir_uncripted",Environment.getExternalStorageDirectory()
					+"/CryptoApp/"+
				m_application.getResources().getString(R.string.folderNameDecrypted));
			
			l_editor.putString("output_dir_name", "sdcard");
			l_editor.putInt("first_time",1);			
			// Committed before the paths are read back below, so the folders are created from the
			// stored values. Writing first_time also makes isFirstTime return false from now on.
			l_editor.commit();
			
			File l_cryptDir=new File(m_preference.getString("output_dir_cripted", "no_dir"));
			File l_decryptDir=new File(m_preference.getString("output_dir_uncripted", "no_dir"));
			
			//try to create the folders
			if(l_cryptDir.exists()==false)
			{
				l_cryptDir.mkdirs();
			}
			
			if(l_decryptDir.exists()==false)
			{
				l_decryptDir.mkdirs();
			}
			
			// The mkdirs results are not used; success is judged by checking both folders again,
			// so folders that already existed also count as success.
			if(l_cryptDir.exists() && l_decryptDir.exists())
			{
				l_ret=true;
			}
			else
			{
				l_ret=false;
			}
		}
		return l_ret;
	}
	
	
	/**
	 * get the background index of the current selected background.
	 * by default is 0
	 * @return  the background index
	 */
	public int getBackgroundIndex()
	{
		int l_ret=0;
		if(m_preference!=null)
		{
			l_ret=m_preference.getInt("background",0);
		}
		
		return l_ret;
	}
	
	
	/**
	 * inits all the stats fields except the files path, name and current extensions for
	 * the crypt and decrypt folder
	 * @return true if the values are correctly created
	 */
	public boolean initStatsAndBackground()
	{
		boolean l_ret=false;
		if(m_preference!=null)
		{
			l_ret=true; //the preference chain is correctly created. the program can run for the first time
			SharedPreferences.Editor l_editor = m_preference.edit();
							//folder first time
			l_editor.putInt("first_time",1);
				//stats crypt
			l_editor.putLong("stats_num_file_crypted",0L);
			l_editor.putLong("stats_avg_dim_crypted",0L);
			l_editor.putLong("stats_min_dim_crypted",0L);
			l_editor.putLong("stats_max_dim_crypted",0L);
			l_editor.putLong("stats_tot_dim_crypted",0L);
			
				//stats decrypt
			l_editor.putLong("stats_num_file_uncrypted",0L);
			l_editor.putLong("stats_min_dim_uncrypted",0L);
			l_editor.putLong("stats_max_dim_uncrypted",0L);
			l_editor.putLong("stats_tot_dim_uncrypted",0L);
			l_editor.putLong("stats_avg_dim_uncrypted",0L);

				//background index
			l_editor.putInt("background",1);
			l_editor.putInt("background",9);
			l_editor.putString("background_name", "Shapes");
			
			l_editor.putInt("delete_or_keep_file",CRYPT_MODALITY.ASK); //delete or keep
			
			l_editor.commit();
		}
		return l_ret;
	}
	
	public static boolean isBlackBerry()
	{
		  // Compares the os.name system property with "qnx".
		  return System.getProperty("os.name").equals("qnx");
	}
	
	/**
	 * get the application edition current selected;
	 * @return  a string that contain the current edition (ex. Android) 
	 */
	public String getAppEdition()
	{
		String l_ret="";
		if(ANDROID)
		{
			l_ret="\nAndroid Edition";
		}
		return l_ret;
	}
	
	/**
	 * edit the string field in local preference sharedPreferences
	 *  @param p_name: the name of the field to edit
	 *  @param p_value: the new value that will be stored
	 *  @return  true if the modification will have success 
	 */
	public boolean editPreference(String p_name, String p_value)
	{
		boolean l_ret=false;
		if(m_preference!=null)
		{
			SharedPreferences.Editor l_editor = m_preference.edit();
			l_editor.putString(p_name,p_value);
			l_editor.commit();
			l_ret=true;
		}
		return l_ret;
	}
	
	/**
	 * edit the int field in local preference sharedPreferences
	 *  @param p_name: the name of the field to edit
	 *  @param p_value: the new value that will be stored
	 *  @return  true if the modification will have success 
	 */
	public boolean editPreference(String p_name, int p_value)
	{
		boolean l_ret=false;
		if(m_preference!=null)
		{
			SharedPreferences.Editor l_editor = m_preference.edit();
			l_editor.putInt(p_name,p_value);
			l_editor.commit();
			l_ret=true;
		}
		return l_ret;
	}
	
	/**
	 * edit the boolean field in local preference sharedPreferences
	 *  @param p_name: the name of the field to edit
	 *  @param p_value: the new value that will be stored
	 *  @return  true if the modification will have success 
	 */
	public boolean editPreference(String p_name, boolean p_value)
	{
		boolean l_ret=false;
		if(m_preference!=null)
		{
			SharedPreferences.Editor l_editor = m_preference.edit();
			l_editor.putBoolean(p_name,p_value);
			l_editor.commit();
			l_ret=true;
		}
		return l_ret;
	}
	
	/**
	 * get the private field m_preference 
	 *  @return  the reference of the current sharedPreferences
	 */
	public SharedPreferences getPreference()
	{
		return m_preference;
	}
	
	
	
	/**
	 * create a pretty string that describe the byte of file 
	 * @param p_value  the dimension of the file in bytes expressed in long value
	 * @return  a value that describe the dimension 
	 */
	public final static String getStringFromLongValue(long p_value)
	{
		String l_string="";
		
		// Bounds are inclusive on the upper side: 1024 gives "1024 Byte", 1025 gives "1.00 KB",
		// 1536 gives "1.50 KB". Negative values also fall into this branch.
		if(p_value<=1024L)
		{
			l_string=p_value + " Byte";
		}
		else if(p_value>1024L && p_value<=1048576L)
		{
			// String.format uses the default locale, so the decimal separator may be a comma.
			l_string=String.format("%.2f", (p_value)/1024.0)+" KB";
		}
		else if(p_value>1048576L && p_value<=1073741824L) // 1024 * 1024 * 1024
		{
			l_string=String.format("%.2f", (p_value)/1048576.0)+" MB";
		}
		else if(p_value>1073741824L  && p_value<=1099511627776L) // 1024 * 1024 * 1024 * 1024
		{
			l_string=String.format("%.2f", (p_value)/1073741824.0)+" GB";
		}
		else if(p_value>1099511627776L)
		{
			l_string=String.format("%.2f", (p_value)/1099511627776.0)+" TB";
		}

		return l_string;
	}
	
	
	/**
	 * Reset all the statistics preferences.
	 * @return  bool. true is all has success
	 */
	public boolean resetDataStats()
	{
		boolean l_ret=false;
		if(m_preference!=null)
		{
			SharedPreferences.Editor l_editor = m_preference.edit();
				//stats crypt
			l_editor.putLong("stats_num_file_crypted",0L);
			l_editor.putLong("stats_min_dim_crypted",0L);
			l_editor.putLong("stats_max_dim_crypted",0L);
			l_editor.putLong("stats_tot_dim_crypted",0L);
			l_editor.putLong("stats_avg_dim_crypted",0L);
				//decrypt data
			l_editor.putLong("stats_num_file_uncrypted",0L);
			l_editor.putLong("stats_min_dim_uncrypted",0L);
			l_editor.putLong("stats_max_dim_uncrypted",0L);
			l_editor.putLong("stats_tot_dim_uncrypted",0L);
			l_editor.putLong("stats_avg_dim_uncrypted",0L);
			l_editor.commit();
			
			l_ret=true;
		}
		return l_ret;
	}
	
	/**
	 *  check if a field exist in the local shared_preference
	 *  @param p_fieldName   the preference tag to check.
	 *  @return  true is the field exist
	 */
	public boolean preferenceFieldExist(String p_fieldName)
	{
		if(m_preference!=null)
		{
			return m_preference.contains(p_fieldName);
		}
		return false;
	}
	
	
	/**
	 * update all the crypted statistics information in all the fields of
	 * shared preferences.
	 * @param p_file:  the RandomAccessFile of the file
	 * @return  true if all corretly updated
	 * @throws IOException 
	 */
	public boolean updateCryptStats(RandomAccessFile p_file) throws IOException
	{
		boolean l_ret=false;
		if(m_preference!=null)
		{
			SharedPreferences.Editor l_editor = m_preference.edit();
			
			l_editor.putLong("stats_num_file_crypted",
					m_preference.getLong("stats_num_file_crypted",0)+1);
			
			//compute the min size
			if(m_preference.getLong("stats_min_dim_crypted",0)==0)
			{
				l_editor.putLong("stats_min_dim_crypted",
						p_file.length());
			}
			else
			{
				if(p_file.length()<
						m_preference.getLong("stats_min_dim_crypted",0))
				{
					l_editor.putLong("stats_min_dim_crypted",
							p_file.length());
				}
			}
			
			//compute the max size
			if(m_preference.getLong("stats_max_dim_crypted",0)==0)
			{
				l_editor.putLong("stats_max_dim_crypted",
						p_file.length());
			}
			else
			{
				if(p_file.length()>
						m_preference.getLong("stats_max_dim_crypted",0))
				{
					l_editor.putLong("stats_max_dim_crypted",
							p_file.length());
				}
			}
			
			//modify the tot and avg size
			l_editor.putLong("stats_tot_dim_crypted",
					m_preference.getLong("stats_tot_dim_crypted",0)+p_file.length());	
			
			// The editor's pending writes are not visible through m_preference until commit, so
			// the average recomputes the new total and count itself instead of reading them back.
			// Example: stored total 3000 over 2 files plus a 1000-byte file gives 4000 / 3 = 1333,
			// truncated by integer division.
			l_editor.putLong("stats_avg_dim_crypted",
					(m_preference.getLong("stats_tot_dim_crypted",0)+p_file.length())/
					(m_preference.getLong("stats_num_file_crypted",0)+1));	
			
			l_editor.commit();
			l_ret=true;
		}
		return l_ret;
	}
	
	/**
	 * show the hint that explain the renaming file policy.
	 * the hint appear only if the user do not ask don't show.
	 * @param  p_context the current activity context
	 * @return  true if everithing do well
	 */
	public boolean openHintRenameFile(Context p_context)
	{
		boolean l_ret=false;
		if(p_context!=null)
		{
			l_ret=true;
			// A missing "hints" key counts as 1, so the hint is shown until another value is
			// stored.
			if(m_preference.getInt("hints",1)==1)
			{
				HintsActivity l_dlg=new HintsActivity(p_context);
				l_dlg.setHintOnScreen(0);
			}
		}
		return l_ret;		
	}
	
	/**
	 * get the file extension of the path
	 * @param p_fileName  the string path of the file of which extension must be get
	 * @return  structured in this way: ".ext" in lower case,
	 * 			null if there is no extension
	 */
	public static String getFileExt(String p_fileName)
	{
		String l_ret=null;

		//check if is like content://aFile?token or is a valid file path
		if(p_fileName.indexOf("?") > -1){
			p_fileName = p_fileName.substring(0,p_fileName.indexOf("?"));
        }
		if (p_fileName.lastIndexOf(".") == -1) {
		   return null;
		} else{ 
		  String ext = p_fileName.substring(p_fileName.lastIndexOf("."));
		
		  // Cuts at an escape sign, so "name.txt%20more" gives ".txt".
		  if (ext.indexOf("%") > -1) {   
		    ext = ext.substring(0,ext.indexOf("%"));
		  }
		
		  // A dot inside a directory name leaves a slash in the result: then the file name itself
		  // has no extension, so "dir.v2/file" gives null.
		  if (ext.lastIndexOf("/") > -1) {
		    return null;
		  }
		  l_ret= ext.toLowerCase(Locale.getDefault());	
		}
		
		return l_ret;
	}
	
	/**
	 * get the directory where is stored the decrypted files
	 * @return the directory
	 * 		   null if error
	 */
	public File getDecryptedOutputFolder()
	{
		File l_folder=null;
		if(m_preference!=null)
		{
			// When the key is missing the result is a relative "no_dir" File, not null; null is
			// returned only without preferences.
			l_folder=new File(m_preference.getString("output_dir_uncripted", "no_dir"));
		}
		return l_folder;
	}
	
	/**
	 * get the directory where is stored the crypted files
	 * @return the directory
	 * 		   null if error
	 */
	public File getCryptedOutputFolder()
	{
		File l_folder=null;
		if(m_preference!=null)
		{
			l_folder=new File(m_preference.getString("output_dir_cripted", "no_dir"));
		}
		return l_folder;
	}
	
	/**
	 * get a new name for a file that will be crypted/decrypted depending on if a
	 * folder already have a file with the same name
	 * @param p_name       the name of the original file
	 * @param p_basePath   the base path in which check all the sub folder files
	 * @param p_needCustomExt  indicate if the custom extension have to be added to the new file name
	 * @return  the new path with the new file name
	 */
	public String getNewFileName(String p_name, String p_basePath, boolean p_needCustomExt)
	{
		String l_newName=p_basePath+"/"+p_name;
		if(p_needCustomExt)
		{
			l_newName+=m_CustomExtension;
		}
		File l_tempFile=new File(l_newName);
		
		int indexFile=0;
		//check until you find a free name
		while(l_tempFile.exists())
		{			
			//create a new name that do not already exist in the crypted folder
			l_newName=p_basePath+"/"+"Copy"+indexFile+"_"+p_name;
			if(p_needCustomExt)
			{
				l_newName+=m_CustomExtension;
			}
			l_tempFile=new File(l_newName);
			indexFile++;
		}
		
		return l_newName;
	}

	
	public boolean setLastFileNameCrypted(String p_lastName)
	{
		boolean l_ret=false;
		if(p_lastName!=null)
		{
			m_lastNameCrypted=p_lastName;
			l_ret=true;
		}
		return l_ret;
	}
	
	public boolean setLastFileNameDecrypted(String p_lastName)
	{
		boolean l_ret=false;
		if(p_lastName!=null)
		{
			m_lastNameDecrypted=p_lastName;
			l_ret=true;
		}
		return l_ret;
	}
	
	/**
	 * update all the decrypted statistics information in all the fields of
	 * shared preferences.
	 * @param p_file:  the RandomAccessFile of the file
	 * @return  true if all corretly updated
	 * @throws IOException 
	 */
	public boolean updateDecryptStats(RandomAccessFile p_file) throws IOException
	{
		boolean l_ret=false;
		if(m_preference!=null)
		{
			SharedPreferences.Editor l_editor = m_preference.edit();
			
			l_editor.putLong("stats_num_file_uncrypted",
					m_preference.getLong("stats_num_file_uncrypted",0)+1);
			
			//compute the min size
			if(m_preference.getLong("stats_min_dim_uncrypted",0)==0)
			{
				l_editor.putLong("stats_min_dim_uncrypted",
						p_file.length());
			}
			else
			{
				if(p_file.length()<
						m_preference.getLong("stats_min_dim_uncrypted",0))
				{
					l_editor.putLong("stats_min_dim_uncrypted",
							p_file.length());
				}
			}
			
			//compute the max size
			if(m_preference.getLong("stats_max_dim_uncrypted",0)==0)
			{
				l_editor.putLong("stats_max_dim_uncrypted",
						p_file.length());
			}
			else
			{
				if(p_file.length()>
						m_preference.getLong("stats_max_dim_uncrypted",0))
				{
					l_editor.putLong("stats_max_dim_uncrypted",
							p_file.length());
				}
			}
			
			//modify the tot and avg size
			l_editor.putLong("stats_tot_dim_uncrypted",
					m_preference.getLong("stats_tot_dim_uncrypted",0)+p_file.length());	
			
			// Pending editor writes are not readable before commit, so total and count are
			// recomputed here. Example: 500 bytes stored over 1 file plus a 250-byte file gives
			// 750 / 2 = 375.
			l_editor.putLong("stats_avg_dim_uncrypted",
					(m_preference.getLong("stats_tot_dim_uncrypted",0)+p_file.length())/
					(m_preference.getLong("stats_num_file_uncrypted",0)+1));	
			
			l_editor.commit();
			l_ret=true;
		}
		return l_ret;
	}
	
	/**
	 * make a scan at particular file in oder to force a reload 
	 * of the cache image
	 * @param p_context: the current context
	 * @param p_file: the file to scan
	 * @return  true is all ha correctly end 
	 */
	public boolean scanFile(Context p_context, File p_file)
	{
		boolean l_ret=false;
		if(p_context!=null && p_file!=null)
		{
			// The broadcast asks the media scanner to re-index the file; true means it was sent,
			// not that the scan finished.
			Uri l_contentUri = Uri.fromFile(p_file);
			Intent l_mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			l_mediaScanIntent.setData(l_contentUri);
			p_context.sendBroadcast(l_mediaScanIntent);
			l_ret=true;
		}
		return l_ret;
	}
	
	public String getLastFileNameCrypted()
	{
		return m_lastNameCrypted;
	}
	
	public String getLastFileNameDecrypted()
	{
		return m_lastNameDecrypted;
	}
	/**
	 * creates a new intent and forced to open the selected file
	 * with the external application associated to it.
	 * @param p_context  the parent activity. no open if null
	 * @param p_file the file to open with the external app
	 * @return true is does not yet fails. but not grantee that 
	 * something is open with the application.
	 */
	public boolean openFile(Context p_context, File p_file)
	{
		boolean l_ret=false;
		if(p_context!=null && p_file!=null)
		{
			Intent l_newWindow;
			l_ret=true;	//in any case return success.
			MimeTypeMap l_myMime = MimeTypeMap.getSingleton(); 
			l_newWindow = new Intent(Intent.ACTION_VIEW); 
			String l_newMimeType=null;
			
			String l_fileType=getFileExt(p_file.getAbsolutePath());
			if (l_fileType != null)
			{
				// MimeTypeMap expects the extension without its dot, so ".pdf" is passed as "pdf".
				l_newMimeType = l_myMime.getMimeTypeFromExtension(l_fileType.substring(1));
			}
			
			
			//create a new window with the new mime file
			//newMimeType is null so is possible to select
			//the app to open content
			if(l_newMimeType!=null)
			{
				l_newWindow.setDataAndType(Uri.fromFile(p_file),l_newMimeType);
			}
			else{
				// With no known mime type the wildcard lets the system offer every app that can
				// view the file.
				l_newWindow.setDataAndType(Uri.fromFile(p_file),"*/*");
			}
			
			// Needed because the context may not be an Activity; starting an activity from a
			// non-Activity context requires a new task.
			l_newWindow.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			try {
				p_context.startActivity(l_newWindow);
				} catch (ActivityNotFoundException e) {
				   Toast.makeText(p_context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
				} 
		}
		return l_ret;
	}
	/**
	 * creates a new intent and forced to open the selected file
	 * with the external application associated to it.
	 * @param p_context  the parent activity. no open if null
	 * @param p_filePath  path of the file to open. 
	 * @return true is does not yet fails. but not grantee that something
	 * is open with the application.
	 * false if p_context or p_filePath is null
	 */
	public boolean openFile(Context p_context, String p_filePath)
	{
		if(p_context!=null && p_filePath!=null)
		{
			Intent l_newWindow;
			MimeTypeMap l_myMime = MimeTypeMap.getSingleton(); 
			l_newWindow = new Intent(Intent.ACTION_VIEW); 
			File l_file=new File(p_filePath);
			// File construction never yields null, so this branch always runs once the arguments
			// are non-null.
			if(l_file!=null)
			{
				String l_newMimeType=null;
				String l_fileType=getFileExt(l_file.getAbsolutePath());
				if (l_fileType != null)
				{
					l_newMimeType =
							l_myMime.getMimeTypeFromExtension(l_fileType.substring(1));
				}
			
				//create a new window with the new mime file
				//newMimeType is null so is possible to select
				//the app to open content
				if(l_newMimeType!=null)
				{
					l_newWindow.setDataAndType(Uri.fromFile(l_file),l_newMimeType);
				}
				else{
					l_newWindow.setDataAndType(Uri.fromFile(l_file),"*/*");
					
				}
				l_newWindow.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
				try {
					p_context.startActivity(l_newWindow);
					} catch (ActivityNotFoundException e) {
					   Toast.makeText(p_context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
					} 
				return true;
			}
		}
		return false;
	}
	
	/**
	 * try to change a file name with another. If there is a file
	 * with the same name, no rename happen.
	 * @param p_originalFilePath  the original file path
	 * @param p_newFilePath       the new file path
	 * @return true if all ok, faslse otherwise
	 */
	public static boolean renameFile(String p_originalFilePath, String p_newFilePath)
	{
		boolean l_ret=false; 
		if(p_originalFilePath!=null && p_newFilePath!=null)
		{
			//check if in p_newFilePath there's already a file with the same name,
			//in this case no modification is perfomed
			File	l_newFile=new File(p_newFilePath);
			// An existing target is never overwritten; the method returns false without touching
			// either file.
			if(l_newFile.exists())
			{
				l_ret=false;
			}
			else
			{ 
				File l_originalFile=new File(p_originalFilePath);
				// The result is the outcome of renameTo, so a failed move also returns false.
				if(l_ret=l_originalFile.renameTo(l_newFile))
				{
					l_ret=true;
				}
			}
		}		
		return l_ret;
	}
	
	public static boolean checkAllowCharacters(String p_name)
	{
		boolean l_ret=false;
		// A null name returns false. An empty string contains none of the excluded characters and
		// so returns true.
		if(p_name!= null){
			if(p_name.contains("\\")==false &&
				p_name.contains("/")==false &&
				p_name.contains(":")==false &&
				p_name.contains("*")==false &&
				p_name.contains("?")==false &&
				p_name.contains("\"")==false &&
				p_name.contains("<")==false &&
				p_name.contains(">")==false &&
				p_name.contains("|")==false)
			{
				l_ret=true;
			}
			else
			{
				l_ret=false;
			}
		}
		return l_ret;
	}
	
	public boolean setLastFilePathCrypted(String p_fileName)
	{
		boolean l_ret=false;
		
		if(p_fileName!=null)
		{
			m_lastFilePathCrypted=p_fileName;

			// Also records the bare name, so "/a/b/x.jpg" stores "x.jpg" as the last crypted name.
			File l_tempFile=new File(p_fileName);
			setLastFileNameCrypted(l_tempFile.getName());
			l_ret=true;
		}
		return l_ret;
	}
	
	public boolean setLastFilePathDecrypted(String p_fileName)
	{
		boolean l_ret=false;
		
		if(p_fileName!=null)
		{
			m_lastFilePathDecrypted=p_fileName;

			// Also records the bare name, so "/a/b/x.jpg" stores "x.jpg" as the last decrypted
			// name.
			File l_tempFile=new File(p_fileName);
			setLastFileNameDecrypted(l_tempFile.getName());
			l_ret=true;
		}
		return l_ret;
	}
	
	public String getLastFilePathCrypted()
	{
		return m_lastFilePathCrypted;
	}
	
	public String getLastFilePathDecrypted()
	{
		return m_lastFilePathDecrypted;
	}
	
	/**
	 * modality status of the crypt activity
	 * @param p_modality: the user modality
	 */
	public void setCryptModality(int p_modality)
	{
		// Stored in a static field, so the value is shared with every instance and kept while the
		// process lives.
		m_crypt_modality_status=p_modality;	
	}
	/**
	 * modality status of the crypt activity
	 * @return  p_modality: the user modality
	 */
	public int getCryptModality()
	{
		return m_crypt_modality_status;	
	}
	
	/**
	 * get the last executed initial activity. initial activity are only encrypt or 
	 * decrypt activity.
	 * @return the current activity type
	 */
	public static ACTIVITY_TYPE getLastActivity()
	{
		return m_last_activity;
	}
	
	/**
	 * set the last executed activity.
	 * @param p_last_activity: the activity type to set as last activity
	 */
	public static void setLastActivity(ACTIVITY_TYPE p_last_activity)
	{
		m_last_activity=p_last_activity;
	}
	
	/**
	 * get a pretty string rapresentation of the modality status variable
	 * "set modality" word is not insert in the string, but a simple modality name
	 * @param p_modality the modality in a number format
	 * @return the name of the modality
	 */
	public String getStringCryptModality(int p_modality)
	{
		String l_string="";
		// Returns an empty string without an application reference or for a value outside
		// CRYPT_MODALITY.
		if(m_application!=null)
		{
			if(p_modality==CRYPT_MODALITY.ASK)
			{
				l_string=m_application.getResources().getString(R.string.always_ask_short);
			}
			else if(p_modality==CRYPT_MODALITY.CRYPT_DELETE)
			{
				l_string=m_application.getResources().getString( R.string.crypt_and_delete_short);
			}
			else if(p_modality==CRYPT_MODALITY.CRYPT_KEEP)
			{
				l_string=m_application.getResources().getString( R.string.crypt_and_mantein_short);
			}
			else if(p_modality==CRYPT_MODALITY.NONE)
			{
				l_string=m_application.getResources().getString( R.string.select);
			}
		}
		return l_string;
	}
	
	/**
	 * control if the lenght of the file is under the lite limits.
	 * Different limit depending on the type of activity.
	 * @param p_filePath: the file to control
	 * @param p_typeActivity: the activity type
	 * @return  true if is ok, false otherwise
	 */
	public static boolean checkFileLiteLenght(String p_filePath,  ACTIVITY_TYPE p_typeActivity)
	{
		boolean l_ret=false;
		if(p_filePath!=null)
		{
			long l_sizeLimit=0;
			if(p_typeActivity==ACTIVITY_TYPE.CRYPT)
			{
				l_sizeLimit=CRYPT_SIZE_LIMIT;
			}
			else if(p_typeActivity==ACTIVITY_TYPE.DECRYPT)
			{
				l_sizeLimit=DECRYPT_SIZE_LIMIT;
			}
			
			File l_file=new File(p_filePath);
			// File.length returns 0 for a missing file, so a missing path passes. With an activity
			// type other than CRYPT or DECRYPT the limit stays 0 and only empty or missing files
			// pass.
			if(l_file.length()<=l_sizeLimit)
			{
				l_ret=true;
			}
			else
			{
				l_ret=false;
			}
		}
		return l_ret;
	}
	
	/**
	 * 
	 * @return   the crypt limit value of the lite version
	 */
	public static long getCryptSizeLimit()
	{
		return CRYPT_SIZE_LIMIT;
	}
	
	/**
	 * 
	 * @return   the deCrypt limit value of the lite version
	 */
	public static long getDeCryptSizeLimit()
	{
		return DECRYPT_SIZE_LIMIT;
	}
	
	/**
	 * check if in the machine there is the google play store.
	 * Return the intent that point to buy the app
	 * @return intent to buy
	 * @param p_context   the parent context
	 */
	public Intent getIntentBuy(Context p_context)
	{
		Intent l_intentBuy=null;
		if(ANDROID)
		{
			// Uses the store scheme when the Play Store package is installed and the web page
			// otherwise.
			if(getInstance().isStoreInstalled(GooglePlayStorePackageNameNew, p_context))
			{
				l_intentBuy = new Intent(Intent.ACTION_VIEW, 
					       Uri.parse("market://details?id=com.EldaVo.CryptoApp"));
			}
			else
			{
				l_intentBuy =new Intent(Intent.ACTION_VIEW, 
					       Uri.parse("https://play.google.com/store/apps/details?id=com.EldaVo.CryptoApp"));
			}
		}
		
		return l_intentBuy;
	}
	
	/**
	 * check if in the machine there is the google play store.
	 * Return the intent thath point to watch other app released
	 * @return the intent that open my refence page
	 * @param p_context  the parent context
	 */
	public Intent getIntentOtherApp(Context p_context)
	{
		Intent l_otherApp=null;
		
		if(ANDROID)
		{
			if(getInstance().isStoreInstalled(GooglePlayStorePackageNameNew, p_context))
			{
				l_otherApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:EldaVo"));
		
			}
			else
			{
				l_otherApp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=EldaVo"));
			}
		}
		
		return l_otherApp;
	}
	
	/**
	 * set the intent that point to the app store into my smartphone
	 * intent that show the app reference page into the play store
	 * @param  p_context  the parent activity
	 * @return the intent that open the current market
	 */
	public Intent getRateApp(Context p_context)
	{
		Intent l_rateApp=null;
		if(ANDROID)
		{
			if(getInstance().isStoreInstalled(GooglePlayStorePackageNameNew, p_context))
			{
				l_rateApp = new Intent(Intent.ACTION_VIEW, 
				       Uri.parse("market://details?id=com.EldaVo.CryptoAppLite"));
			}
			else
			{
				l_rateApp =new Intent(Intent.ACTION_VIEW, 
				       Uri.parse("https://play.google.com/store/apps/details?id=com.EldaVo.CryptoAppLite"));
			}
		}
		
		return l_rateApp;
	}
	
	/**
	 * get the absolute filepath from a intent data
	 * @param p_uri what to convert
	 * @param p_context its context
	 * @return the filepath or null in case of problems
	 */
	public String getFilePathFromIntentData(Uri p_uri, Context p_context)
	{
		String l_ret=null;
		if(p_uri!=null && p_context!=null)
		{
			//get extension
			if(Services.getFileExt(p_uri.getPath())==null)
			{
				Cursor cursor = null;
                try { 
                    String[] proj = { MediaStore.Images.Media.DATA };
                    cursor = p_context.getContentResolver().query(p_uri,  proj, null, null, null);
                    if (cursor != null)
                    {
                        // Without a DATA column or a row the path stays null.
                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (column_index > -1 && cursor.moveToFirst())
                            l_ret = cursor.getString(column_index);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    
                }
			}
			else
			{
				l_ret= p_uri.getPath();
			}
		}
		return l_ret;
	}
	
	
	public enum ACTIVITY_TYPE{
		
		CRYPT,
		DECRYPT,
		NONE
	}
	
	/**
	 * Integer codes for what happens to a file after encryption; stored in preferences under
	 * "delete_or_keep_file" and shown through getStringCryptModality.
	 */
	public static class CRYPT_MODALITY{
		
		public static final int CRYPT_DELETE			=100;
		public static final int CRYPT_KEEP				=101;
		public static final int ASK						=102;
		public static final int NONE					=103;
	}
	
	
}
