package com.EldaVo.CryptoAppLite;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen for choosing a file, rating the password and handing both to Encrypter. Steps started
 * from dialogs come back through the handler as MSG_* codes.
 */
public class CriptFile extends Activity {

	// form view components
	EditText txtPassword = null;
	EditText txtFileSelected = null;
	ImageView imageViewFileSelected = null;
	ImageView imageViewPasswordStatus = null;
	File fileToCript = null;
	RandomAccessFile fileToCriptRandom = null;
	Button chooseFileButton = null;
	Button btn_startCript = null;
	CheckBox ShowHidePasswordCrypt = null;
	TextView textCryptPasswordStatus = null;
	TextView textCryptFileStatus = null;
	Intent intentChooseFile = null;
	
	// tmp variables	
	private Pattern m_pattern = null;
	private Matcher m_matcher = null;
	
	// regex
	/**
	 * minimum security level regex.
	 */
	private static final String REGEX_LOW_CHECK = "((?=.*[a-zA-Z]).{5,20})";
	
	/**
	 * middle security level regex.
	 */
	private static final String REGEX_MEDIUM_CHECK = "((?=.*\\d)(?=.*[a-zA-Z]).{7,20})";
	
	/**
	 * high security level regex.
	 */
	private static final String REGEX_HIGH_CHECK = "((?=.*\\d)(?=.*[a-zA-Z])(?=.*[@#$%£!\'\"\\[\\]\\&\\(\\)\\?\\^\\§\\*\\+\\-\\_\\;\\,\\.\\:]).{9,20})";
	
	/**
	 * maximum security level regex.
	 */
	private static final String REGEX_VERYHIGH_CHECK = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%£!\'\"\\[\\]\\&\\(\\)\\?\\^\\§\\*\\+\\-\\_\\;\\,\\.\\:]).{11,20})";
	
	/**
	 * Same as the high level, but with upper and lower case letters in place of a symbol. It is
	 * rated as high (status 2).
	 */
	private static final String REGEX_ALTERNATIVE_HIGH_CHECK = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{9,20})";
	
	// handler messages
	public static final int MSG_CRYPT_DONE = 0;
	/**
	 * MSG_CRYPT_DONE and MSG_CRYPT_STOP end an operation. The MSG_SELECT_* codes each start one
	 * picker or capture, and MSG_START_TO_CRYPT starts crypting once a modality is set.
	 */
	public static final int MSG_CRYPT_STOP = 1;
	public static final int MSG_SELECT_EXPLORER = 2;
	public static final int MSG_SELECT_IMAGES = 3;
	public static final int MSG_SELECT_VIDEOS = 4;
	public static final int MSG_SELECT_AUDIO = 5;
	public static final int MSG_SELECT_TAKE_PHOTO = 6;
	public static final int MSG_SELECT_TAKE_VIDEO_PRO = 7;
	public static final int MSG_SELECT_TAKE_VIDEO_LITE = 8;
	public static final int MSG_SELECT_TAKE_AUDIO_PRO = 9;
	public static final int MSG_SELECT_TAKE_AUDIO_LITE = 10;
	
	public static final int MSG_START_TO_CRYPT = 50;
	
	
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cript_file);
        if(savedInstanceState != null)
        	tempfileUri = savedInstanceState.getParcelable("tempfileUri");
        
        // init components
        
        // text
        textCryptPasswordStatus = (TextView)findViewById(R.id.textCryptPasswordStatus);
        textCryptPasswordStatus.setTextSize(18);
        textCryptFileStatus = (TextView)findViewById(R.id.textCryptFileStatus);
        textCryptFileStatus.setTextSize(18);
        
        // txt password
        txtPassword = (EditText)findViewById(R.id.txtPassword);
        txtPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				passwordChecker(txtPassword);
			}
		});
        
        
        
        // txt file database
        txtFileSelected = (EditText)findViewById(R.id.text_fileSelect);
        // With no key listener the field shows the chosen file name but cannot be edited by
        // typing.
        txtFileSelected.setKeyListener(null);
        
        // image file database
        imageViewFileSelected = (ImageView)findViewById(R.id.imageFileSelectCript);
        
        // image password
        imageViewPasswordStatus = (ImageView)findViewById(R.id.imgPasswordCript);
        
        
        setupActionBar();
        
        // obj choose file from database
        intentChooseFile= new Intent(this, FileChooser.class);
        
        chooseFileButton = (Button)findViewById(R.id.button_choose);
        
        chooseFileButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing preference means no output folder was ever chosen. An existing but
				// unwritable folder is handled like a removed one.
				if(Services.getInstance().preferenceFieldExist("output_dir_cripted")){
					File dir_crypt = new File(Services.getInstance().getPreference().getString("output_dir_cripted", "no_dir"));
					if(dir_crypt.exists() && dir_crypt.canWrite()){
						showDialogCryptSelection();
					}else{
						// if directory dosen't exist or is makeProtected, ask to user to select another Dir
						if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){     
							/*android 4.4 */
							// check if it's was possible init folder and files
							if(!Services.getInstance().initAndroidKitKatFolders()){
								Toast.makeText(getApplicationContext(), "Sd card not available", Toast.LENGTH_LONG).show();
							}
						}
						else{   
							/*android 4.3 and older */
							warningDirRemoved();
						}
					}
				}else{
					warningSelectDir();
				}

			}
		});
        
        
        
        // Show Password
        ShowHidePasswordCrypt = (CheckBox)findViewById(R.id.checkShowPassword);
        
        txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        
        ShowHidePasswordCrypt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){
					// to show a password as an obscured sequence of asterisks, or "no' to display it as the original text
					txtPassword.setTypeface(Typeface.DEFAULT);
					txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}else{
					txtPassword.setTypeface(Typeface.DEFAULT);
					txtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}	
			}
		});
        
        // crypt or decrypt a file
        btn_startCript = (Button)findViewById(R.id.btn_startCript);
        // Stays disabled until the password reaches the 5 character minimum in passwordChecker.
        btn_startCript.setEnabled(false);
        
        btn_startCript.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {					
				try {
					buttonStatusChange(false);
					startCript();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
        
        // field disable at the moment of inizialization
        enablePasswordCryptFrame(false);
       
        
        
        
        // getCallingActivity is non-null only when this activity was started for a result. The
        // preselected-file path runs only when the caller is the component named package + ".Hub".
        ComponentName senderTemp = this.getCallingActivity();
		if(senderTemp!=null){
			ComponentName hub = new ComponentName(this.getPackageName(), this.getPackageName()+".Hub");
			if(senderTemp.equals(hub)){
				// The application reference is set before the Services calls further down in this
				// branch and at the background setup.
				Services.setApplicationRef(this.getApplication());
				Bundle fromIntent = getIntent().getExtras();
				// The caller must supply a "filePath" extra.
				fileToCript = new File(fromIntent.getString("filePath"));
				// init editText;
	        	
	    		try {
					// Opened in "r" mode, as for picker results. A file that cannot be opened
					// lands in the FileNotFoundException branch and is marked invalid.
					fileToCriptRandom = new RandomAccessFile(fileToCript, "r");
					
					if(fileValidator(fileToCriptRandom)){
						setTextSelectFile(fileToCript);
						setIconOkOnResult(0, 0);
						enablePasswordCryptFrame(true);
		      		}else{
		      			setTextSelectFile(fileToCript);
						setIconOkOnResult(0, 1);
						enablePasswordCryptFrame(false);
		      		}
	    			// The RandomAccessFile is used only to read the length for validation; it is
	    			// closed and dropped right after.
	    			fileToCriptRandom.close();
	    			fileToCriptRandom = null;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					setTextSelectFile(fileToCript);
					setIconOkOnResult(0, 1);
					enablePasswordCryptFrame(false);
				} catch (IOException e) {
					e.printStackTrace();
				}		    			
			}
		}
		
		buttonStatusChange(true);
		
		// background
		Background bg = new Background(this);
		// Background style comes from the "background" preference, default 0.
		bg.setBackgroundCustom((ScrollView)findViewById(R.id.ScrollView01), Services.getInstance().getPreference().getInt("background", 0));
        
        
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	buttonStatusChange(true);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putParcelable("tempfileUri", tempfileUri);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }

    /**
     * Set up the {@link android.app.ActionBar}.
     */
    private void setupActionBar() {
    	// getActionBar exists only from Honeycomb on.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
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
    
    /**
     * open the file chooser activity to select a file to crypt/decrypt
     */
    public void fileSelect(){
    	Intent intentChooseFile= new Intent(this, FileChooser.class);
        startActivity(intentChooseFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	// Only RESULT_OK results are handled. A cancelled picker leaves the previous selection and
    	// form state as they were.
    	if(resultCode == RESULT_OK){
    		// nullize the file and randomFile
    		fileToCript = null;
    		fileToCriptRandom = null;
    		
    		// Request codes match the startActivityForResult calls: 0 explorer, 10 images, 20
    		// videos, 30 audio, 40 photo, 50 video capture, 60 audio capture.
    		if(requestCode == 0){
    			fileToCript = new File(data.getStringExtra("RESULT"));
        		try {
					fileToCriptRandom = new RandomAccessFile(fileToCript, "r");
					
					if(fileValidator(fileToCriptRandom)){
						setTextSelectFile(fileToCript);
						setIconOkOnResult(0, 0);
						enablePasswordCryptFrame(true);
		      		}else{
		      			setTextSelectFile(fileToCript);
						setIconOkOnResult(0, 1);
						enablePasswordCryptFrame(false);
		      		}
	    			fileToCriptRandom.close();
	    			fileToCriptRandom = null;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					setTextSelectFile(fileToCript);
					setIconOkOnResult(0, 1);
					enablePasswordCryptFrame(false);
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}else if(requestCode == 10){
    			// images
    			if(data != null){
    				String l_path = Services.getInstance().getFilePathFromIntentData(data.getData(), this);
    				if(l_path != null)
    					fileToCript = new File(l_path);
    			}
    			try {
					if(fileToCript == null) throw new FileNotFoundException("no path for " + data);
					fileToCriptRandom = new RandomAccessFile(fileToCript, "r");
					if(fileValidator(fileToCriptRandom)){
						setTextSelectFile(fileToCript);
						setIconOkOnResult(0, 0);
						enablePasswordCryptFrame(true);
		      		}else{
		      			setTextSelectFile(fileToCript);
						setIconOkOnResult(0, 1);
						enablePasswordCryptFrame(false);
		      		}
	    			fileToCriptRandom.close();
	    			fileToCriptRandom = null;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					setTextSelectFile(fileToCript);
					setIconOkOnResult(0, 1);
					enablePasswordCryptFrame(false);
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}else if(requestCode == 20){
    			// video
    			if(data != null){
    				String l_path = Services.getInstance().getFilePathFromIntentData(data.getData(), this);
    				if(l_path != null)
    					fileToCript = new File(l_path);
    			}
    			try {
					if(fileToCript == null) throw new FileNotFoundException("no path for " + data);
					fileToCriptRandom = new RandomAccessFile(fileToCript, "r");
					if(fileValidator(fileToCriptRandom)){
						setTextSelectFile(fileToCript);
						setIconOkOnResult(0, 0);
						enablePasswordCryptFrame(true);
		      		}else{
		      			setTextSelectFile(fileToCript);
						setIconOkOnResult(0, 1);
						enablePasswordCryptFrame(false);
		      		}
	    			fileToCriptRandom.close();
	    			fileToCriptRandom = null;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					setTextSelectFile(fileToCript);
					setIconOkOnResult(0, 1);
					enablePasswordCryptFrame(false);
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}else if(requestCode == 30){
    			// audio
    			if(data != null){
    				String l_path = Services.getInstance().getFilePathFromIntentData(data.getData(), this);
    				if(l_path != null)
    					fileToCript = new File(l_path);
    			}
    			try {
					if(fileToCript == null) throw new FileNotFoundException("no path for " + data);
					fileToCriptRandom = new RandomAccessFile(fileToCript, "r");
					if(fileValidator(fileToCriptRandom)){
						setTextSelectFile(fileToCript);
						setIconOkOnResult(0, 0);
						enablePasswordCryptFrame(true);
		      		}else{
		      			setTextSelectFile(fileToCript);
						setIconOkOnResult(0, 1);
						enablePasswordCryptFrame(false);
		      		}
	    			fileToCriptRandom.close();
	    			fileToCriptRandom = null;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					setTextSelectFile(fileToCript);
					setIconOkOnResult(0, 1);
					enablePasswordCryptFrame(false);
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}else if(requestCode == 40){
    			// take photo
    			fileToCript = new File(tempfileUri.getPath());
    			try {
					fileToCriptRandom = new RandomAccessFile(fileToCript, "r");
					if(fileValidator(fileToCriptRandom)){
						setTextSelectFile(fileToCript);
						setIconOkOnResult(0, 0);
						enablePasswordCryptFrame(true);
		      		}else{
		      			setTextSelectFile(fileToCript);
						setIconOkOnResult(0, 1);
						enablePasswordCryptFrame(false);
		      		}
	    			fileToCriptRandom.close();
	    			fileToCriptRandom = null;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					setTextSelectFile(fileToCript);
					setIconOkOnResult(0, 1);
					enablePasswordCryptFrame(false);
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}else if(requestCode == 50){
    			// take video
    			if(data != null){
    				String l_path = Services.getInstance().getFilePathFromIntentData(data.getData(), this);
    				if(l_path != null)
    					fileToCript = new File(l_path);
    			}
    			try {
					if(fileToCript == null) throw new FileNotFoundException("no path for " + data);
					fileToCriptRandom = new RandomAccessFile(fileToCript, "r");
					if(fileValidator(fileToCriptRandom)){
						setTextSelectFile(fileToCript);
						setIconOkOnResult(0, 0);
						enablePasswordCryptFrame(true);
		      		}else{
		      			setTextSelectFile(fileToCript);
						setIconOkOnResult(0, 1);
						enablePasswordCryptFrame(false);
		      		}
	    			fileToCriptRandom.close();
	    			fileToCriptRandom = null;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					setTextSelectFile(fileToCript);
					setIconOkOnResult(0, 1);
					enablePasswordCryptFrame(false);
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}else if(requestCode == 60){
    			// take audio
    			if(data != null){
    				String l_path = Services.getInstance().getFilePathFromIntentData(data.getData(), this);
    				if(l_path != null)
    					fileToCript = new File(l_path);
    			}
    			try {
					if(fileToCript == null) throw new FileNotFoundException("no path for " + data);
					fileToCriptRandom = new RandomAccessFile(fileToCript, "r");
					if(fileValidator(fileToCriptRandom)){
						setTextSelectFile(fileToCript);
						setIconOkOnResult(0, 0);
						enablePasswordCryptFrame(true);
		      		}else{
		      			setTextSelectFile(fileToCript);
						setIconOkOnResult(0, 1);
						enablePasswordCryptFrame(false);
		      		}
	    			fileToCriptRandom.close();
	    			fileToCriptRandom = null;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					setTextSelectFile(fileToCript);
					setIconOkOnResult(0, 1);
					enablePasswordCryptFrame(false);
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    		
    	}
    }
    
    /**
     * Target of the last capture started from the handler; it is read back when the photo result
     * arrives, also after the screen was recreated meanwhile.
     */
    Uri tempfileUri;
    
    
    /**
     * this method changes the image Status view with an icon and a description.
     * If first parameter is 0 changes the Icon and the description next to Choose a File Section.
     * If first parameter is 1 changes the Icon and the description next to Choose a Password Section.
     * @param p_sender
     * @param p_status
     */
    private void setIconOkOnResult(int p_sender, int p_status){
    	// p_sender 0 is the file section and 1 is the password section. File status: 0 valid, 1
    	// invalid. Password status: 0 low, 1 medium, 2 high, 3 too short, 4 very high. Only the
    	// error statuses set a text colour here.
    	if(p_sender == 0){
    		if(p_status == 0){
    			imageViewFileSelected.setImageResource(R.drawable.icon_done_small);
    			textCryptFileStatus.setText(getResources().getString(R.string.valid_file));
    			textCryptFileStatus.setTextColor(Color.parseColor("#00a833"));
    		}else if(p_status == 1){
    			imageViewFileSelected.setImageResource(R.drawable.warning_icon);
    			textCryptFileStatus.setText(getResources().getString(R.string.invalid_file));
    			textCryptFileStatus.setTextColor(Color.RED);
    		}
    	}else if(p_sender == 1){
    		if(p_status == 0){
    			imageViewPasswordStatus.setImageResource(R.drawable.icon_done_small);
    			textCryptPasswordStatus.setText(Html.fromHtml(getResources().getString(R.string.low_security)));
    		}else if(p_status == 1){
    			imageViewPasswordStatus.setImageResource(R.drawable.icon_done_small);
    			textCryptPasswordStatus.setText(Html.fromHtml(getResources().getString(R.string.medium_security)));
    		}else if(p_status == 2){
    			imageViewPasswordStatus.setImageResource(R.drawable.icon_done_small);
    			textCryptPasswordStatus.setText(Html.fromHtml(getResources().getString(R.string.high_security)));
    		}else if(p_status == 3){
    			imageViewPasswordStatus.setImageResource(R.drawable.black_point_arrow);
    			textCryptPasswordStatus.setText(getResources().getString(R.string.password_at_least));
    			textCryptPasswordStatus.setTextColor(Color.RED);
    		}else if(p_status == 4){
    			imageViewPasswordStatus.setImageResource(R.drawable.icon_done_small);
    			textCryptPasswordStatus.setText(Html.fromHtml(getResources().getString(R.string.very_high_security)));
    		}
    	}
    }
    /**
     * this method sets the file name in the EditText Choose a File Section.
     */
    private void setTextSelectFile(File p_file){
    	txtFileSelected.setText(" ");
	    txtFileSelected.setText(p_file != null ? p_file.getName() : "");
    }
    
    /**
     * does nothing at the moment.
     */
    private void buttonStatusChange(Boolean p_value){
    }
    
    /**
     * check the output folder and the free space, then start the cripting procedure
     * or ask the user for the crypt modality.
     * @throws IOException
     */
    protected void startCript() throws IOException {
    	// get preference for folder to save cripted file
		// check if exist a field called "output_dir_cripted" in preference file, if not means that user never select a folder
		if(Services.getInstance().preferenceFieldExist("output_dir_cripted")){
			File dir_crypt = new File(Services.getInstance().getPreference().getString("output_dir_cripted", "no_dir"));
			if(dir_crypt.exists() && dir_crypt.canWrite()){
				if(fileToCript != null){
					// check if there is enough free space 
					if( dir_crypt.getFreeSpace() >= fileToCript.length() + (512*1024)){
			    		// NONE is the default when the preference is missing. ASK and NONE both mean
			    		// no modality is stored yet, so the user is asked. Any other stored value
			    		// is applied directly, and CRYPT_DELETE makes deleteOriginalFile remove the
			    		// source afterwards.
			    		int l_cryptModality = Services.getInstance().getPreference().getInt("delete_or_keep_file", Services.CRYPT_MODALITY.NONE);
			    		// if l_cryptModality is wrong (or dosen't exist), then show dialog to ask user to set crypt modality.
			    		if(l_cryptModality == Services.CRYPT_MODALITY.ASK || l_cryptModality == Services.CRYPT_MODALITY.NONE){
			    			// The dialog gets the handler. Crypting continues only when
			    			// MSG_START_TO_CRYPT reaches it and calls cryptFile.
			    			Dialogs.dialogChooseCryptModality(this, handler);
			    		}else{
			    			Services.getInstance().setCryptModality(l_cryptModality);
			    			cryptFile();
			    		}
				    	
				    	
				    }else{
				       // no memory retry
				    	warningNoMemory(fileToCript.length() + (512*1024) - dir_crypt.getFreeSpace());
				    	buttonStatusChange(true);
				    }
				}
			}else{
				// if directory dosen't exist or is makeProtected, ask to user to select another Dir
				buttonStatusChange(true);
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){     
					/*android 4.4 */
					// check if it's was possible init folder and files
					if(!Services.getInstance().initAndroidKitKatFolders()){
						Toast.makeText(getApplicationContext(), "Sd card not available", Toast.LENGTH_LONG).show();
					}
				}
				else{   
					/*android 4.3 and older */
					warningDirRemoved();
				}
			}
		}else{
			buttonStatusChange(true);
			warningSelectDir();
		}
  }
    /**
     * crypt the choosen file with the apply password
     * @throws IOException
     */
    private void cryptFile() throws IOException{
    	// init our crypter
    	
    	Encrypter.crypter(this, fileToCript, handler, txtPassword.getText().toString());
    }
    
    
    /**
     * This handler is used to launch methods from file other than GUI thread.
     */
    public Handler handler = new Handler(){
    	/**
    	 * This method is called every-time a message is sent to this Handler.
    	 */
    	public void handleMessage(android.os.Message msg){
    		switch(msg.what){
    			case MSG_START_TO_CRYPT:
    				try {
						cryptFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
        			break;
    			// Fields are reset before the delete. resetAllFields leaves fileToCript untouched,
    			// so the path is still valid when deleteOriginalFile runs.
    			case MSG_CRYPT_DONE:
    				fileToCriptRandom = null;
    				showDialogCryptDone();
    				
    				resetAllFields();
    				
    				// The file is made writable again before deleteOriginalFile, which deletes it
    				// only when the modality is CRYPT_DELETE.
    				fileToCript.setWritable(true);
    				try {
						deleteOriginalFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
        			break;
    			case MSG_CRYPT_STOP:
    				showDialogCryptStop();
        			break;
    			case MSG_SELECT_EXPLORER:
    				startActivityForResult(intentChooseFile,0);
    				break;
    			case MSG_SELECT_IMAGES:
    				// all image types are taken
    				Intent selectImage = new Intent();
    	            selectImage.setType("image/*");
                    selectImage.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(selectImage, getResources().getString(R.string.select_picture)), 10);
                    break;
    			case MSG_SELECT_VIDEOS:
    				// all videos types are taken
    				Intent selectVideos = new Intent();
    				selectVideos.setType("video/*");
    				selectVideos.setAction(Intent.ACTION_GET_CONTENT);
    				startActivityForResult(Intent.createChooser(selectVideos, getResources().getString(R.string.select_video)), 20);
    				break;
    			case MSG_SELECT_AUDIO:
    				// all audio types are taken
    				Intent selectAudio = new Intent();
    				selectAudio.setType("audio/*");
    				selectAudio.setAction(Intent.ACTION_GET_CONTENT);
    				startActivityForResult(Intent.createChooser(selectAudio, getResources().getString(R.string.select_audio)), 30);
    				break;
    			case MSG_SELECT_TAKE_PHOTO:
    				// take a photo
    				Intent take_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    				// tempfileUri must be set before the capture starts, because the result for
    				// request code 40 reads it back.
    				tempfileUri = createNewFile(0);
    				take_photo.putExtra(MediaStore.EXTRA_OUTPUT, tempfileUri);
    			    startActivityForResult(take_photo, 40);
    				break;
    			case MSG_SELECT_TAKE_VIDEO_PRO:
    				// take a video (pro)
    				Intent take_video_pro = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    				take_video_pro.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
    				startActivityForResult(take_video_pro, 50);
    				break;
    			case MSG_SELECT_TAKE_VIDEO_LITE:
    				// take a video (lite)
    				Intent take_video_lite = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    				tempfileUri = createNewFile(1);
    				take_video_lite.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
    				take_video_lite.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
    				// 8388608 bytes is 8 MiB (8*1024*1024), the same ceiling fileValidator
    				// accepts, so a capped recording still passes validation.
    				take_video_lite.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 8388608L);
    				startActivityForResult(take_video_lite, 50);
    				break;
    			case MSG_SELECT_TAKE_AUDIO_PRO:
    				// take an audio (pro)
    				Intent take_audio_pro = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
					startActivityForResult(take_audio_pro, 60);
    				break;
    			case MSG_SELECT_TAKE_AUDIO_LITE:
    				// take an audio (lite)
    				Intent take_audio_lite = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
					// Same 8 MiB cap as fileValidator.
					take_audio_lite.putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 8388608L);
    				startActivityForResult(take_audio_lite, 60);
    				break;    				
    			default:
    				break;
    		}
    	}
    };
    /**
	 * shows the dialog CryptDone.
	 */
    private void showDialogCryptDone(){
    	Dialogs.dialogCryptDone(this);
	}
    /**
   	 * shows the dialog CryptStop.
   	 */
       private void showDialogCryptStop(){
       	Dialogs.dialogStopOperation(this);
   	}
       
       /**
        * shows a dialog to select from where select the file to encrypt/decrypt (images>videos>audio).
        */
       private void showDialogCryptSelection(){
	       Dialogs.dialogFileSourceSelection(this, handler);
       }
    /**
     * delete the original file if user choosed it into the options.
     * @throws IOException
     */
	private void deleteOriginalFile() throws IOException {
		if(Services.getInstance().getCryptModality() == Services.CRYPT_MODALITY.CRYPT_DELETE){
			// The MediaStore row matching the absolute path is removed together with the file, so
			// media listings do not keep an entry for a deleted file.
			getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA + "=?", new String[]{fileToCript.getAbsolutePath()});
			if(fileToCript.delete()){
				System.out.println(fileToCript.getName() + " is deleted!");
			}else{
				System.out.println("Delete operation is failed.");
			}
		}
	}
    
    /**
	 * check the level of the password introduced by the user.
	 * Level 1 = Password has at least 5 characters and at least one letter
	 * Level 2 = Password has at least 7 characters with at least one digit and one letter
	 * Level 3 = Password has at least 9 characters with at least one digit, one letter and one of this @#$%£!'"[]&()?^§*+-_;,.:
	 */
	private void passwordChecker(EditText p_editText){
		// Levels are tried strongest first, and the first match wins. For example, "Abcdefg12" (9
		// characters, digit, upper and lower case, no symbol) fails the very high and high checks,
		// matches the alternative high check and gets status 2. "Abcdef12" has only 8 characters,
		// so it falls to medium, status 1.
		String l_string = p_editText.getText().toString();
		if(l_string != null){
			if(checkPasswordLength(l_string)){
				if(checkPasswordLevel(REGEX_VERYHIGH_CHECK, l_string)){
					setIconOkOnResult(1, 4);
				}else if(checkPasswordLevel(REGEX_HIGH_CHECK, l_string)){
					setIconOkOnResult(1, 2);
				}else if(checkPasswordLevel(REGEX_ALTERNATIVE_HIGH_CHECK, l_string)){
					setIconOkOnResult(1, 2);
				}else if(checkPasswordLevel(REGEX_MEDIUM_CHECK, l_string)){
					setIconOkOnResult(1, 1);
				}else if(checkPasswordLevel(REGEX_LOW_CHECK, l_string)){
					setIconOkOnResult(1, 0);
				}
				// The button follows only the 5 character minimum, not the regex level. A password
				// of 5 or more characters that matches no level keeps the previous status icon but
				// still enables the button. "12345" has no letter, and anything longer than 20
				// characters exceeds every regex.
				btn_startCript.setEnabled(true);
			}else{
				setIconOkOnResult(1, 3);
				btn_startCript.setEnabled(false);
			}			
		}
	}
	/**
	 * Minimum 5 characters is the minimum password length.
	 * @param p_string
	 * @return true only if p_string has a length >= 5
	 */
	private boolean checkPasswordLength(String p_string){
		// 5 is the same lower bound as REGEX_LOW_CHECK.
		boolean l_ret = false;
		
		if(p_string != null){
			if(p_string.length() >= 5){
				l_ret = true;
			}
		}
		
		return l_ret;
	}
	/**
	 * Check password level on base of his regular espression passed as first argument. 
	 * @param p_regExLevel
	 * @param p_password
	 * @return true if regex is matching with password, otherwise false.
	 */
	private boolean checkPasswordLevel(String p_regExLevel, String p_password){
		boolean l_ret = false;
		if(p_regExLevel != null && p_password != null){
			// The pattern is compiled on every call, which is on every keystroke. matches()
			// requires the whole password to fit the regex, including the 20 character upper
			// bound.
			m_pattern = Pattern.compile(p_regExLevel);
			if(m_pattern != null){
				m_matcher = m_pattern.matcher(p_password);
				if(m_matcher != null){
					l_ret = m_matcher.matches();
				}
			}
		}
		// garbage collector
		m_pattern = null;
		m_matcher = null;
		
		return l_ret;
	}
	/**
	 * to reset all fields after an operation.
	 */
	private void resetAllFields(){
		// Clearing the password text fires the watcher, which disables the start button again.
		// enablePasswordCryptFrame(false) then leaves the password fields disabled until a valid
		// file is chosen.
		btn_startCript.setEnabled(false);
		txtPassword.setEnabled(false);
		txtPassword.setText("");
		txtPassword.setEnabled(true);
		txtFileSelected.setText("");
		imageViewFileSelected.setImageResource(R.drawable.black_point_arrow);
		textCryptFileStatus.setText("");
		enablePasswordCryptFrame(false);
	}
	/**
	 * enable or disable password and file fields with image status, ShowHide checkbox and Choose button.
	 * @param p_status
	 */
	private void enablePasswordCryptFrame(boolean p_status){
		txtPassword.setEnabled(p_status);
		ShowHidePasswordCrypt.setEnabled(p_status);
		// Clearing the text fires the password watcher, which shows the too-short warning and
		// disables the start button. The next line then wipes that warning text, so keep the two
		// in this order.
		txtPassword.setText("");
		textCryptPasswordStatus.setText("");
		if(p_status){
			imageViewPasswordStatus.setVisibility(View.VISIBLE);
			imageViewPasswordStatus.setImageResource(R.drawable.black_point_arrow);			
		}else{
			imageViewPasswordStatus.setVisibility(View.INVISIBLE);
		}
		txtFileSelected.refreshDrawableState();
		imageViewFileSelected.refreshDrawableState();
		imageViewPasswordStatus.refreshDrawableState();
		chooseFileButton.refreshDrawableState();
		btn_startCript.refreshDrawableState();
		ShowHidePasswordCrypt.refreshDrawableState();
		textCryptPasswordStatus.refreshDrawableState();
		textCryptFileStatus.refreshDrawableState();
	}
	
	/**
	 * shows the dialog WarningSelectDir.
	 */
    private void warningSelectDir(){
    	Dialogs.dialogWarningSelectDir(this);
	}
    
    /**
	 * shows the dialog WarningDirRemoved.
	 */
    private void warningDirRemoved(){
    	Dialogs.dialogWarningDirRemovedCrypted(this);
	}
    
    /**
  	 * shows the dialog warningNoMemory.
  	 */
      private void warningNoMemory(long p_memoryToFree){
      	Dialogs.dialogWarningNoMemoryCrypted(this, p_memoryToFree);
  	}
      
      /**
       * Build the Uri of a new file, named with the current date, inside the output folder.
       */
      private Uri createNewFile(int p_fileType){
    	  File fileName = null;
    	  // Create a media file name
    	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    	    switch(p_fileType){
    	    	case 0:
    	    		// "/" is used as the folder when no output directory is stored.
    	    		fileName = new File(Services.getInstance().getPreference().getString("output_dir_cripted", "/") + File.separator + "IMG_"+ timeStamp + ".jpg");
              	    break;
    	    	case 1:
    	    		fileName = new File(Services.getInstance().getPreference().getString("output_dir_cripted", "/") + File.separator + "VID_CryptoApp_"+ timeStamp + ".mp4");
                    break;
    	    	case 2:
    	    		fileName =  new File(Services.getInstance().getPreference().getString("output_dir_cripted", "/") + File.separator + "AUD_CryptoApp_"+ timeStamp + ".m4a");
                    break;
                default:
                	break;
    	    }
    	    
    	    return Uri.fromFile(fileName);
      }

	/**
	 * check the validity of the choosen file. For our intent suppose that is not useful crypt a file with size greater than 8MB
	 * @param p_randomFile
	 * @return true if the file size is not greater than 8MB, false otherwise
	 * @throws IOException
	 */
	private boolean fileValidator(RandomAccessFile p_randomFile) throws IOException{
		boolean l_ret = false;
		if(p_randomFile != null){
			// The limit is inclusive: a file of exactly 8,388,608 bytes (8 MiB) is accepted, and
			// one byte more shows the size warning.
			if(p_randomFile.length() <= 8388608){
				l_ret = true;
			}else{
				Dialogs.dialogWarningSizeLimit(this, 500);
			}
		} 
		return l_ret;
	}
}
