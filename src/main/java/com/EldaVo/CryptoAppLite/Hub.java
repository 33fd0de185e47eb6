package com.EldaVo.CryptoAppLite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.File;

/**
 * Basic activity for user that call the app via: <br>
 * Android share option. <br>
 * Android open option.
 *
 */
public class Hub extends Activity {

	int choosen = 0;
	
	Uri uriFromShare;
	File fileFromShare;
	
	Button BtnOkHub;
	String selectedImagePath = null;
	Dialog dialogHub;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, or Android rejects the window feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_hub);
		
		// The size warning's Buy button reaches Services, which needs the application.
		Services.setApplicationRef(this.getApplication());
		
		BtnOkHub = (Button)findViewById(R.id.buttonOkHub);
		BtnOkHub.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) 
			{
				startSelected();	
			}
		});
		
		Intent intentFromShare = getIntent();
		
	    String action = intentFromShare.getAction();
	    // Only ACTION_SEND is handled; for any other action, selectedImagePath stays null.
	    if (Intent.ACTION_SEND.equals(action)) {
	    	
	    	// The shared stream extra is tried first, with the intent data as the fallback.
	    	uriFromShare = intentFromShare.getParcelableExtra(Intent.EXTRA_STREAM);

	    	if (uriFromShare == null) {
	    		uriFromShare = intentFromShare.getData();
	    	}

	    	if(uriFromShare != null)
	    	{
	    		selectedImagePath = getPath(uriFromShare);
	    	}
	    	if(selectedImagePath == null)
	    	{
	    		Toast.makeText(this, "Invalid File.", Toast.LENGTH_LONG).show();
	    		// With no usable Uri or path there is nothing to process, so the activity closes.
	    		finish();
	    	}
	    }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Generate the file path fro Uri object
	 * @param uri source of the file
	 * @return the file path, an error text if uri is null, or null if the media store has no path for it
	 */
	private String getPath(Uri uri) {
	    if (uri == null) {
	        return "Error: invalid source.";
	    }
	    
	    String path = null;
	    
	    // For "file" Uris the path is read directly; any other Uri is looked up through the
	    // MediaStore DATA column of the first row.
	    if(uri.toString().startsWith("file")){
	    		path = uri.getPath();
	    }
    	else {
    		String[] projection = {MediaStore.Images.Media.DATA};

    	    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

    	    if (cursor != null) {
    	    	int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
    	    	if (column_index > -1 && cursor.moveToFirst())
    	    		path = cursor.getString(column_index);
    	    	cursor.close();
    	    }
        }
    	
		return path;
	}
	
	/**
	 * Picking either radio enables OK, and only a checked button changes the choice.
	 */
	public void onRadioButtonClicked(View view)
	{
		boolean checked = ((RadioButton)view).isChecked();
		
		BtnOkHub.setEnabled(true);
		
		switch(view.getId())
		{
			case R.id.radioCrypt:
				if(checked)
				{
					choosen = Services.HUB_CHOOSE_CRYPT;
				}
				break;
			case R.id.radioUncrypt:
				if(checked)
				{
					choosen = Services.HUB_CHOOSE_DECRYPT;
				}
				break;
		}
	}
	
	/**
	 * Does nothing while no radio has been picked, since choosen stays 0.
	 */
	private void startSelected()
	{
		Bundle temp = new Bundle();
		temp.putString("filePath", selectedImagePath);
		
		if(choosen == Services.HUB_CHOOSE_CRYPT)
		{
			if(Services.checkFileLiteLenght(selectedImagePath, Services.ACTIVITY_TYPE.CRYPT))
			{
				Intent temIntent = new Intent(this, CriptFile.class);
				temIntent.putExtras(temp);
				startActivityForResult(temIntent, 1);
				// Hub closes after the launch, so it does not remain behind the started activity.
				finish();
			}
			else
				Dialogs.dialogWarningSizeLimit(this, Services.CRYPT_ACTIVITY);
		}
		else if(choosen == Services.HUB_CHOOSE_DECRYPT)
		{
			if(Services.checkFileLiteLenght(selectedImagePath, Services.ACTIVITY_TYPE.DECRYPT))
			{
				Intent temIntent = new Intent(this, UncriptFile.class);
				temIntent.putExtras(temp);
				startActivityForResult(temIntent, 1);
				finish();
			}
			else
				Dialogs.dialogWarningSizeLimit(this, Services.DECRYPT_ACTIVITY);
		}		
	}
}
