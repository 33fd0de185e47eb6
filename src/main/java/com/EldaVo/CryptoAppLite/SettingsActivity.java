/*
 * Shows the app's stored preferences and lets the user change them, reading and writing everything
 * through the shared preference store reached via Services.getInstance(). Toggle buttons write the
 * hints and hidden-files values directly and then redraw their own row. The buttons open
 * ChooseDir, ChooseBackground or a crypt-mode dialog, which change values elsewhere. Each onChange
 * method re-reads one preference into its label, and onResume re-runs most of them when the screen
 * comes back or when the handler receives MSG_RESUME_ACTIVITY.
 */
package com.EldaVo.CryptoAppLite;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

@SuppressWarnings("deprecation")
public class SettingsActivity extends Activity {

	//labels
	TextView memoryValue = null;
	TextView hintsValue = null;
	TextView backgroundValue = null;
	TextView cryptModalityValue = null;
	TextView hiddenFilesValue = null;

	//buttons
	Button changeMemory = null;
	Button changeBackground = null;
	Button changeCryptModality = null;
	ToggleButton changeHints = null;
	ToggleButton changeHiddenFiles = null;

	public static final int MSG_RESUME_ACTIVITY = 798;

	/**
	 * Handed to the crypt-mode dialog so it can reach handleMessage; the MSG_RESUME_ACTIVITY case
	 * calls onResume, which re-reads the preferences and shows the newly chosen mode.
	 */
	public Handler handler = new Handler(){        		
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_RESUME_ACTIVITY:

				onResume();

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setTitle(getResources().getString(R.string.settings));

		// On KitKat and above the memory row is removed, and memoryValue and changeMemory stay
		// null, so onChangeMemory repeats this version check before touching them.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			((LinearLayout) findViewById(R.id.layoutSettingMemory)).setVisibility(View.GONE);
		} else {
			//memory	
			memoryValue = (TextView)findViewById(R.id.settingTextMemoryType);
			changeMemory = (Button) findViewById(R.id.button_settingChangeMemory);
			changeMemory.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intentChooseDir = new Intent(SettingsActivity.this, ChooseDir.class);
					startActivity(intentChooseDir);
				}
			});
		}

		//hints	
		hintsValue = (TextView)findViewById(R.id.settingTextHintsType);

		//background
		backgroundValue = (TextView)findViewById(R.id.settingTextBackgroundType);
		changeBackground = (Button) findViewById(R.id.button_settingChangeBackground);
		changeBackground.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentChangeBackground = new Intent(SettingsActivity.this, ChooseBackground.class);
				startActivity(intentChangeBackground);
			}
		});

		//change hints from toggle button
		changeHints = (ToggleButton) findViewById(R.id.toggleButtonHints);
		changeHints.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				if (changeHints.isChecked()) {
					// Hints are stored as an int, 1 for on and 0 for off, which onChangeHints
					// reads back with a default of 1.
					Services.getInstance().editPreference("hints", 1);
				} else {
					Services.getInstance().editPreference("hints", 0);
				}
				onChangeHints();
			}
		});

		hiddenFilesValue = (TextView)findViewById(R.id.settingTextHiddenFilesType);
		changeHiddenFiles = (ToggleButton) findViewById(R.id.toggleButtonHiddenFiles);
		changeHiddenFiles.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Unlike hints, this flag is stored as a boolean, and onChangeHiddenFiles reads it
				// back as one.
				Services.getInstance().editPreference("hidden_files", changeHiddenFiles.isChecked());
				onChangeHiddenFiles();
			}
		});		

		//crypt modality
		cryptModalityValue = (TextView)findViewById(R.id.settingTextCryptModalityValue);
		changeCryptModality = (Button) findViewById(R.id.button_settingChangeCryptModality);
		changeCryptModality.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDialogCryptMode();

			}
		});


		//init data
		onChangeMemory();
		// These refreshes, like onChangeMemory just above, use the view fields, so they must stay
		// after every findViewById lookup in this method.
		onChangeHints();
		onChangeBackground();
		onChangeCryptModality();
		onChangeHiddenFiles();
	}

	//open dialog to choose the crypt modality
	private void openDialogCryptMode(){
		// Passing the handler is what lets the dialog's choice come back here and refresh the
		// crypt-mode label.
		Dialogs.dialogSettingCryptMode(SettingsActivity.this, handler);
	}

	/**
	 * Returns true without inflating anything, so the options menu has no items.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to the foreground and on MSG_RESUME_ACTIVITY, so values changed
		// while another screen or the dialog was open appear. Hidden files are not re-read here.
		onChangeMemory();
		onChangeBackground();
		onChangeHints();
		onChangeCryptModality();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {	    
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	//change memory UI
	private void onChangeMemory(){
		//memory	
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
			// Below KitKat, the saved directory name is shown, or the "select" prompt when none is
			// saved yet.
			String nodir = getResources().getString(R.string.select);
			memoryValue.setText(Services.getInstance().getPreference().getString("output_dir_name", nodir));
		}
	}

	//change hints UI
	private void onChangeHints(){

		//hints
		int idHints = Services.getInstance().getPreference().getInt("hints", 1);
		// Only 0 counts as off; a missing key gives 1, and any other number shows as active.
		if(idHints == 0){
			hintsValue.setText(getResources().getString(R.string.deactive));
			changeHints.setChecked(false);
		}else {
			hintsValue.setText(getResources().getString(R.string.active));
			changeHints.setChecked(true);
		}
	}

	//change background UI
	private void onChangeBackground(){

		//background
		backgroundValue.setText(Services.getInstance().getPreference().getString("background_name", ""));
	}

	//change crypt modality UI
	private void onChangeCryptModality(){
		
		// Falls back to NONE when the key is unset. Services turns the number into the label text.
		int l_modCryptValue = Services.getInstance().getPreference().getInt("delete_or_keep_file", Services.CRYPT_MODALITY.NONE);
		String l_modCrypt = Services.getInstance().getStringCryptModality(l_modCryptValue);

		cryptModalityValue.setText(l_modCrypt);	

	}

	//change flag hidden files UI
	private void onChangeHiddenFiles(){
		// A missing key reads as false, so hidden files show as off until the toggle is first
		// used.
		if(Services.getInstance().getPreference().getBoolean("hidden_files", false) == false){
			hiddenFilesValue.setText(getResources().getString(R.string.deactive));
			changeHiddenFiles.setChecked(false);
		}else {
			hiddenFilesValue.setText(getResources().getString(R.string.active));
			changeHiddenFiles.setChecked(true);
		}	
	}

}
