/*
 * Lets the user pick or receive a file, confirms that it begins with one of Encrypter's two
 * file-type markers, and reads a password stored in its header so that the typed password can be
 * compared before decryption is allowed. A file arrives by one of three routes: a view intent, the
 * Hub activity passing a "filePath" extra, or the FileChooser result. Each route opens a read-only
 * RandomAccessFile, runs checkFileType on it and then closes it. The flags fileIsValid and
 * passwordIsValid, m_passwordFromFile and the enabled state of the widgets record progress, and
 * only a matching password enables the start button. Starting checks the output directory
 * preference and free space, then passes the file, the handler and the stored factor to
 * Encrypter.decrypter.
 */
package com.EldaVo.CryptoAppLite;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class UncriptFile extends Activity 
{
	/**
	 * Set by getPasswordFromFile from the file header and passed to Encrypter.decrypter; it keeps
	 * its default 0 until a file's header has been read.
	 */
	int randomCryptFactorStored; 
	/**
	 * Values of Message.what that the handler below understands; other values are ignored.
	 */
	public final static int MSG_UNCRYPT_DONE  	= 0;
	public final static int MSG_UNCRYPT_STOP  	= 1;
		
	Button btn_startUncript  = null; 
	EditText txtPasswordUncripter = null;
	EditText txtFileSelectedUncript = null;
	
	ImageView imageViewFileSelectedUncript = null;
	ImageView imageViewPasswordStatusUncript = null;
	
	TextView textDecryptFileStatus = null;
	TextView textDecryptPasswordStatus = null;
	
	File fileToUncript = null;
	/**
	 * Open only while a file is being checked; every route closes it and sets it back to null
	 * afterwards.
	 */
	RandomAccessFile fileToUncriptRandom = null;
	
	Button chooseFileButtonUncrypt = null;
	
	boolean fileIsValid = false;
	boolean passwordIsValid = false;
	
	/**
	 * Stays null until getPasswordFromFile decodes it, and is set to null again by resetAllFields;
	 * a null value never equals any typed text.
	 */
	String m_passwordFromFile = null; 
	
	CheckBox ShowHidePasswordUncrypt = null;
		
	/**
	 * Handed to Encrypter.decrypter; it runs on the main thread, so the dialogs and field resets
	 * it triggers may touch views.
	 */
	private Handler handler = new Handler()
	{
	    @Override
	    public void handleMessage(Message msg) 
	    {
	    	switch (msg.what)
	        {
	        	case MSG_UNCRYPT_DONE:
	        		
	        		showDialogUncryptDone();
	        		// After the done dialog, clears the file, password and flags so that a new
	        		// file has to be chosen.
	        		resetAllFields();
	                break;
	                
	        	case MSG_UNCRYPT_STOP:	
	        		
	        		showDialogUncryptStop();
	                break;
	                
	        }
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uncript_file);
		
		textDecryptFileStatus = (TextView)findViewById(R.id.textDecriptFileStatus);
		textDecryptFileStatus.setTextSize(18);
		textDecryptPasswordStatus = (TextView)findViewById(R.id.textDecriptPasswordStatus);
		textDecryptPasswordStatus.setTextSize(18);
		
		txtPasswordUncripter = (EditText) findViewById(R.id.txtPasswordUncript);
		// Every edit rechecks the whole current text against the password decoded from the header,
		// which toggles the start button.
		txtPasswordUncripter.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{	
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{	
			}
			@Override
			public void afterTextChanged(Editable s) 
			{
				
				try 
				{
					checkFilePassword(txtPasswordUncripter.getText().toString());
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
					
			}
		});
		
		txtFileSelectedUncript = (EditText) findViewById(R.id.text_fileSelectUncript);
		// With no key listener, the field cannot be typed into; it only shows names set through
		// setTextSelectFile.
		txtFileSelectedUncript.setKeyListener(null);
		
		imageViewFileSelectedUncript = (ImageView) findViewById(R.id.imageFileSelectUncript);
		imageViewPasswordStatusUncript = (ImageView) findViewById(R.id.imgPasswordUncript);
		
		setupActionBar();
		
		final Intent intentChooseFile = new Intent(this, FileChooser.class);
		chooseFileButtonUncrypt = (Button)findViewById(R.id.button_choose_uncript);
		chooseFileButtonUncrypt.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Same output-directory check as startUncript: the chooser opens only if the
				// preference exists and the folder exists and is writable.
				if(Services.getInstance().preferenceFieldExist("output_dir_uncripted"))
				{
					File dir_uncrypt = new File(Services.getInstance().getPreference().getString("output_dir_uncripted", "no_dir")); 
					if(dir_uncrypt.exists() && dir_uncrypt.canWrite())
					{
						// Disabled while the chooser is open; onResume enables it again when this
						// activity returns to the foreground.
						chooseFileButtonUncrypt.setEnabled(false);
						startActivityForResult(intentChooseFile, 0);
					}
					else
					{	
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
						{
							if(!Services.getInstance().initAndroidKitKatFolders())
							{
								Toast.makeText(getApplicationContext(),"Sd card not available",Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							//android pre kitkat
							warningDirRemoved();
						}
					}
				}
				else
				{
					warningSelectDir(); 
				}
			}
		});
		
		ShowHidePasswordUncrypt = (CheckBox)findViewById(R.id.checkShowPasswordUncript);
		
		// The password starts masked; the checkbox switches between masked and plain display.
		txtPasswordUncripter.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		ShowHidePasswordUncrypt.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
    	{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				if (!isChecked) 
				{
					txtPasswordUncripter.setTypeface(Typeface.DEFAULT);
					txtPasswordUncripter.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				else 
				{
					txtPasswordUncripter.setTypeface(Typeface.DEFAULT);
					txtPasswordUncripter.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				
			}
		});
		
		btn_startUncript = (Button)findViewById(R.id.btn_startUncript);
		// Stays disabled until checkFilePassword finds a match.
		btn_startUncript.setEnabled(false);
		btn_startUncript.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				try 
				{
					startUncript();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		});
		
		// Password entry stays disabled until checkFileType accepts a file.
		enablePasswordDecryptFrame(false);
		//////////////////////////  gestisco l'intent.		
        Intent intentFromView = getIntent();
        String intentAction = intentFromView.getAction();
        //////////////////////
        if (Intent.ACTION_VIEW.equals(intentAction)) 
        {
			//l'app è stata aperta con un file crypted!
        	Services.setApplicationRef(getApplication());
			fileToUncript = null;	
			// Tries the EXTRA_STREAM extra first and falls back to the intent data URI.
			Uri uri = intentFromView.getParcelableExtra(Intent.EXTRA_STREAM);
			if(uri == null)
			{
				//attempt getting from getData
				uri = intentFromView.getData();  
			}
			
			if(uri != null)
			{
				String l_path = Services.getInstance().getFilePathFromIntentData(uri, this);
				// If Services cannot resolve a file path, the URI's own path is used.
				fileToUncript = new File(l_path != null ? l_path : uri.getPath());
				try 
				{
					// Files that fail this size check are marked invalid and a size-limit dialog
					// is shown, without the file being opened.
					if(Services.checkFileLiteLenght(fileToUncript.getAbsolutePath(),Services.ACTIVITY_TYPE.DECRYPT))
					{
						fileToUncriptRandom = new RandomAccessFile(fileToUncript, "r");	
						setTextSelectFile(fileToUncript);
						checkFileType(fileToUncriptRandom);
						fileToUncriptRandom.close();
					}
					else
					{
						setIconOkOnResult(0,1);
						fileIsValid = false;
						enablePasswordDecryptFrame(false);
						setTextSelectFile(fileToUncript);
						Dialogs.dialogWarningSizeLimit(UncriptFile.this, Services.DECRYPT_ACTIVITY);						
					}
				} 
				catch (FileNotFoundException e) 
				{
					e.printStackTrace();
					setIconOkOnResult(0,1);
					fileIsValid = false;
					enablePasswordDecryptFrame(false);
					setTextSelectFile(fileToUncript);
				}
				 catch (IOException e) 
				 {
					e.printStackTrace();
				}
				// An IOException is only logged, so the status left on screen is whatever
				// checkFileType had set before the failure.
				fileToUncriptRandom = null;
			}
        }
        else
        {
        	//vedo da dove nasce l'intent
        	ComponentName senderTemp = getCallingActivity();
    		// getCallingActivity is non-null only when this activity was started for a result, so
    		// this branch runs only when Hub launched it that way.
    		if (senderTemp != null)
    		{
    			ComponentName hub = new ComponentName(getPackageName(), getPackageName() + ".Hub");
    			if (senderTemp.equals(hub)) 
    			{
    				Services.setApplicationRef(getApplication());
    				Bundle fromIntent = getIntent().getExtras();
    				fileToUncript = new File(fromIntent.getString("filePath"));
    				try 
    				{
    					fileToUncriptRandom = new RandomAccessFile(fileToUncript, "r");	
    					setTextSelectFile(fileToUncript);
    					checkFileType(fileToUncriptRandom);
    					fileToUncriptRandom.close();
    				} 
    				catch (FileNotFoundException e) 
    				{
    					e.printStackTrace();
    					setIconOkOnResult(0,1);
    					fileIsValid = false;
    					enablePasswordDecryptFrame(false);
    					setTextSelectFile(fileToUncript);
    				}
    				catch (IOException e) 
   				 	{
   					e.printStackTrace();
   				 	}
    				fileToUncriptRandom = null;
    				
    			}
    		}
        }
        
        /////////////// set Background
        Background bg = new Background(this);
        // The background choice comes from the "background" preference, defaulting to 0.
        bg.setBackgroundCustom((ScrollView)findViewById(R.id.ScrollViewUncript), Services.getInstance().getPreference().getInt("background", 0));
	}//fine onCreate
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Re-enables the chooser button that the click handler disabled before opening
		// FileChooser.
		chooseFileButtonUncrypt.setEnabled(true);
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	}

	/**
	 * p_sender 0 updates the file status row and 1 the password status row; p_status 0 shows
	 * success and 1 shows failure, and any other values change nothing.
	 */
	private void setIconOkOnResult(int p_sender, int p_status)
	{
		if(p_sender == 0)
		{	
			if(p_status == 0)
			{
				imageViewFileSelectedUncript.setImageResource(R.drawable.icon_done_small);
				textDecryptFileStatus.setText(getResources().getString(R.string.valid_file));
				textDecryptFileStatus.setTextColor(Color.parseColor("#00a833"));
			}
			else if(p_status == 1)
			{
				imageViewFileSelectedUncript.setImageResource(R.drawable.warning_icon);
				textDecryptFileStatus.setText(getResources().getString(R.string.invalid_file));
				textDecryptFileStatus.setTextColor(Color.RED);
			}
		}
		else if(p_sender == 1)
		{
			if(p_status == 0)
			{
				imageViewPasswordStatusUncript.setImageResource(R.drawable.icon_done_small);
				textDecryptPasswordStatus.setText(getResources().getString(R.string.correct_password));
				textDecryptPasswordStatus.setTextColor(Color.parseColor("#00a833"));
			}
			else if(p_status == 1)
			{
				imageViewPasswordStatusUncript.setImageResource(R.drawable.black_point_arrow);
				textDecryptPasswordStatus.setText(getResources().getString(R.string.wrong_password));
				textDecryptPasswordStatus.setTextColor(Color.RED);
			}
		}
		
	}
	
	private void setTextSelectFile(File p_file)
	{
		txtFileSelectedUncript.setText(" ");
		txtFileSelectedUncript.setText(p_file.getName());
	}
	
	private void setupActionBar() 
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case android.R.id.home:
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		// Request code 0 matches the startActivityForResult call in the chooser button; the chosen
		// path comes back in the "RESULT" extra.
		if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)) 
		{
			fileToUncript = new File(data.getStringExtra("RESULT"));		
			try
			{
				fileToUncriptRandom = new RandomAccessFile(fileToUncript, "r");
				setTextSelectFile(fileToUncript);
				checkFileType(fileToUncriptRandom);
				fileToUncriptRandom.close();
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
				setIconOkOnResult(0,1);
				fileIsValid = false;
				enablePasswordDecryptFrame(false);
				setTextSelectFile(fileToUncript);
			}
			 catch (IOException e) 
			 {
				e.printStackTrace();
			}
			fileToUncriptRandom = null;
 		}
	}
	
	protected void startUncript() throws IOException
	{
		if(Services.getInstance().preferenceFieldExist("output_dir_uncripted"))
		{
			File dir_uncrypt = new File(Services.getInstance().getPreference().getString("output_dir_uncripted", "no_dir"));
			if(dir_uncrypt.exists() && dir_uncrypt.canWrite())
			{		
				if(fileToUncript != null)
				{
					// Requires 524288 bytes beyond the file's length; for example, a
					// 1,000,000-byte file needs 1,524,288 free bytes, and with 1,200,000 free,
					// warningNoMemory receives 324,288.
					if(dir_uncrypt.getFreeSpace() >= fileToUncript.length()+524288L)  
					{
						uncriptFile();
					}
					else
					{
						warningNoMemory(fileToUncript.length()+524288L-dir_uncrypt.getFreeSpace());
					}
				}
			}
			else
			{	
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
				{
					if(!Services.getInstance().initAndroidKitKatFolders())
					{
						Toast.makeText(getApplicationContext(),"Sd card not available",Toast.LENGTH_LONG).show(); 
					}
				}
				else
				{
					//android pre kitkat
					warningDirRemoved();
				}
			}
		}
		else
		{
			warningSelectDir(); 
		}
		
	}
	
	private void uncriptFile() throws IOException
	{		
		Encrypter.decrypter(this, fileToUncript, handler,randomCryptFactorStored);
	}
		
	private void showDialogUncryptDone()
	{ 
		Dialogs.dialogDecryptDone(this);
	}
		
	private void showDialogUncryptStop()
	{ 
		Dialogs.dialogStopOperation(UncriptFile.this);
	}
	
	private void checkFileType(RandomAccessFile p_randomFile) throws IOException
	{
		if(p_randomFile != null)
		{
			//########### check se il file e' un File Crypted Valido.
			if(p_randomFile.length() > Services.MIN_LENGHT_UNCRYPT)
			{
				// The first eight bytes are the type marker; two marker values are accepted.
				long l_fileType = p_randomFile.readLong();
				
				if((l_fileType != Encrypter.m_myFileType) && (l_fileType != Encrypter.m_myFileTypeOld))
				{	
					setIconOkOnResult(0,1);
					fileIsValid = false;
					enablePasswordDecryptFrame(false);
					warningTypeFile(); 
				}
				else
				{
					setIconOkOnResult(0,0);
					fileIsValid = true;
					// The header is decoded before the frame is enabled, because enabling clears
					// the password field, and that clear rechecks the empty text against the newly
					// read password.
					getPasswordFromFile(p_randomFile);
					enablePasswordDecryptFrame(true);
				}
			}
			else
			{
				setIconOkOnResult(0,1);
				fileIsValid = false;
				enablePasswordDecryptFrame(false);
				Dialogs.dialogWarningSmallFile(this);
			}
			// Rewinds so that callers reusing the file start from its first byte.
			p_randomFile.seek(0);
		}
	}
	
	private void checkFilePassword(String p_password) throws IOException
	{    
		if(p_password != null)
		{
			// Exact, case-sensitive string comparison; an empty field only matches if the decoded
			// password is itself empty.
			if(!p_password.equals(m_passwordFromFile))
			{
				passwordIsValid = false;
				setIconOkOnResult(1,1);
				btn_startUncript.setEnabled(false);
			}
			else
			{
				passwordIsValid = true;
				setIconOkOnResult(1,0);
				btn_startUncript.setEnabled(true);
			}	
		}
	}

	private void getPasswordFromFile(RandomAccessFile p_randomFile) throws IOException 
	{
		if (p_randomFile != null) 
		{
			//salto all'inizio del file.
			p_randomFile.seek(0);
			m_passwordFromFile = null;
			//prendo la lunghezza della password
			int l_passwordStoredLenght;	
			//salto il readLong iniziale che' per discriminare un file crypted da uno qualunque.
			p_randomFile.readLong();
			//salto i campi successivi dell'header fino al factor
			p_randomFile.readByte();
			p_randomFile.readLong();
			
			randomCryptFactorStored = p_randomFile.readInt();
			l_passwordStoredLenght = p_randomFile.readInt();
			
			byte[] l_passwordByte = new byte[l_passwordStoredLenght];
		
			//faccio la differenza della password criptata con il factor e ottengo la password invertita in byte
			for(int i = 0; i < l_passwordStoredLenght; i++)
			{
				// Each short minus the factor is narrowed to a byte. For example, with factor 5
				// and shorts -93 and -92, the bytes are -98 and -97.
				l_passwordByte[i] = (byte) (p_randomFile.readShort()-randomCryptFactorStored);
			}
			//invertiamo i byte
			byte[] l_passwordByteInverted = new byte[l_passwordStoredLenght];
			for(int l_k = 0; l_k < l_passwordStoredLenght; l_k++)
			{
				int l_tempByte = l_passwordByte[l_k];
				// Negating -128 as an int gives 128, which narrows back to -128, so that value is
				// kept unchanged. Continuing the example, -98 and -97 become 98 and 97, written in
				// reverse order as 97, 98, which decodes to "ab".
				if(l_tempByte != Byte.MIN_VALUE)
				{
					l_passwordByteInverted[l_passwordStoredLenght-1-l_k] = (byte) (l_tempByte*-1);
				}
				else
				{
					l_passwordByteInverted[l_passwordStoredLenght-1-l_k] = (byte)l_tempByte;
				}	
			}
			//creo la stringa con la password decriptata.
			m_passwordFromFile = new String(l_passwordByteInverted);
			p_randomFile.seek(0);
		} 
		else 
		{
			Toast.makeText(this, "select a file first", Toast.LENGTH_LONG).show();
		}
		
	}//fine getPasswordFromFile
	
	private void resetAllFields()
	{
		btn_startUncript.setEnabled(false);
		// The field is disabled, cleared and enabled again; clearing it runs the watcher, which
		// compares the empty text with m_passwordFromFile before that is set to null below.
		txtPasswordUncripter.setEnabled(false);
		txtPasswordUncripter.setText("");
		txtPasswordUncripter.setEnabled(true);
		txtFileSelectedUncript.setText("");
		imageViewFileSelectedUncript.setImageResource(R.drawable.black_point_arrow);
		textDecryptFileStatus.setText("");
		// This also clears the password field and hides the password status icon.
		enablePasswordDecryptFrame(false);
		fileIsValid = false;
		passwordIsValid = false;
		m_passwordFromFile = null;
	}
	
	private void enablePasswordDecryptFrame(boolean p_status)
	{
		txtPasswordUncripter.setEnabled(p_status);
		ShowHidePasswordUncrypt.setEnabled(p_status);
		// Clearing the field fires the TextWatcher, so checkFilePassword runs with an empty string
		// and can disable the start button.
		txtPasswordUncripter.setText("");
		textDecryptPasswordStatus.setText("");
		if(p_status)
		{
			imageViewPasswordStatusUncript.setVisibility(View.VISIBLE);
			// Status text is cleared just above, so after enabling only the neutral arrow icon
			// shows, whatever the watcher set.
			imageViewPasswordStatusUncript.setImageResource(R.drawable.black_point_arrow);
		}
		else
		{
			imageViewPasswordStatusUncript.setVisibility(View.INVISIBLE);
		}
	}
	
	private void warningSelectDir()
	{
		Dialogs.dialogWarningSelectDir(this);
	}
	
	private void warningNoMemory(long p_memoryToFree)
	{
		Dialogs.dialogWarningNoMemoryDecrypted(this, p_memoryToFree);
	}
	
	private void warningDirRemoved()
	{
		Dialogs.dialogWarningDirRemovedDecrypted(this);
	}
	
	private void warningTypeFile()
	{
		Dialogs.dialogWarningFileType(this);
	}	
}
