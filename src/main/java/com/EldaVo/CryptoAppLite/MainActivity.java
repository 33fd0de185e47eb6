/*
 * Main screen of the app. On creation it gives Services the application reference, shows a welcome
 * dialog on first run, runs stats and background setup when stats already exist, applies the
 * stored background and wires the options row to the main menu dialog. The background is applied
 * again in onResume so a choice made on another screen shows on return. The encrypt and decrypt
 * handlers are public and take a View, the form layout click attributes call, and each opens its
 * own activity. When the activity is destroyed it clears the app cache directory.
 */
package com.EldaVo.CryptoAppLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

public class MainActivity extends Activity {

	/* Dialog default for first time user */
	AlertDialog.Builder dialogFirstTime = null;
	
	TableRow optionButton = null;
	
	AlertDialog tempDialog = null;
	
	 AlertDialog.Builder dialogInfo = null;
	    
	public static final int MSG_RESIZE_BUTTONS = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_main);
		// Sets the enter and exit animations for the transition into this screen; onPause sets a
		// different exit animation when leaving.
		overridePendingTransition(R.anim.activity_open_open, R.anim.activity_close_scale);
		
		// Set before the Services.getInstance() calls that follow, so the singleton has the
		// application when first-run and stats checks run.
		Services.setApplicationRef(this.getApplication());
		
		if(Services.getInstance().isFirstTime())
			firstTimeUser();
		
		if(Services.getInstance().isStatsExist())
			statsInitAndBackground();
		
		// Set background
		Background temp = new Background(MainActivity.this);
		temp.setBackgroundCustom((LinearLayout) findViewById(R.id.ScrolMain), Services.getInstance().getBackgroundIndex());
		
		optionButton = (TableRow)findViewById(R.id.button_main_options);
		optionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		
		buttonStatusChange(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.activity_open_open, R.anim.activity_close_translate);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    Background temp = new Background(MainActivity.this);
	    temp.setBackgroundCustom((LinearLayout)findViewById(R.id.ScrolMain), Services.getInstance().getBackgroundIndex());
	}
	
	private void buttonStatusChange(Boolean status) {
	}
	
	public void selectionDir(View v)
	{
	}
	
    /**
     * Adds one "options" entry to the menu.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(getResources().getString(R.string.options));
		
		return super.onCreateOptionsMenu(menu);
	}
    
    /**
     * Every selected item opens the same menu dialog, and returning true marks the selection as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        
        showMenu();
        
        return true;
    }


	public void criptFile(View view)
	{
		Intent intentCriptFile = new Intent(this, CriptFile.class);
		if(intentCriptFile != null)
			startActivity(intentCriptFile);
	}
	
	public void uncriptFile(View view)
	{
		Intent intentUncriptFile = new Intent(this, UncriptFile.class);
		if(intentUncriptFile != null)
			startActivity(intentUncriptFile);
	}
	
	/* custom dialog for first time use of this Activity.*/
	private void firstTimeUser()
	{
		dialogFirstTime = new AlertDialog.Builder(this);
		LayoutInflater l_layout = getLayoutInflater();
		View l_view = l_layout.inflate(R.layout.dialog_welcome, null);
		TextView l_textMessage = (TextView)l_view.findViewById(R.id.textMessagecChooseTheDir);
		
		
		/*Android KitKat: init the app folders*/
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			Services.getInstance().initAndroidKitKatFolders();
			l_textMessage.setText(R.string.welcomeMessageAndroidLiteKitkat);
		}
		else
		{
			l_textMessage.setText(R.string.welcomeMessageAndroidLite);
		}
		
		dialogFirstTime.setView(l_view);
		
		// Before KitKat the user chooses: "not now" just closes, "yes" closes and opens ChooseDir
		// to pick a folder.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			dialogFirstTime.setNegativeButton(getResources().getString(R.string.no_not_now), 
					new DialogInterface.OnClickListener() { @Override
					public void onClick(DialogInterface dialog, int which) { dialog.dismiss();}});
			dialogFirstTime.setPositiveButton(getResources().getString(R.string.yes_now),
					new DialogInterface.OnClickListener() { @Override
					public void onClick(DialogInterface dialog, int which) { dialog.dismiss();
					Intent intentChooseDir = new Intent(MainActivity.this, ChooseDir.class);
					startActivity(intentChooseDir);} });
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			dialogFirstTime.setNeutralButton(getResources().getString(R.string.start_now),
					new DialogInterface.OnClickListener() { @Override
					public void onClick(DialogInterface dialog, int which) { dialog.dismiss();} });
		}
		
		// Shown on top of the main screen while onCreate continues.
		dialogFirstTime.show();
	}
	
	/* statistics and extract backgrounds. */
	private void statsInitAndBackground()
	{
		// Runs only when onCreate found stored stats.
		Services.getInstance().initStatsAndBackground();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Deletes every entry listed directly in the cache directory, then the directory itself.
		File l_cacheDir = getCacheDir();
		if(l_cacheDir != null)
		{
			if(l_cacheDir.isDirectory())
			{
				File [] array_files = l_cacheDir.listFiles();
				for(File element : array_files)
				{
					element.delete();
				}
				l_cacheDir.delete();
			}
		}
	}
	
	/**
	 * Shared by the options row and the menu item, so both open the same dialog.
	 */
	public void showMenu()
	{
		Dialogs.dialogMainMenu(this);
	}

}
