/*
 * Dialog builder that inflates a hints layout and, when asked for a hint by index, fills its text
 * view, adds a close button and shows itself.
 */
package com.EldaVo.CryptoAppLite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Hints dialog window.
 */
public class HintsActivity extends AlertDialog.Builder {

	View tempView = null;
	TextView messageSpace = null;
	
	public HintsActivity(Context context) {
		super(context);
		
		tempView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_hints, null);
		setView(tempView);
		messageSpace = (TextView)tempView.findViewById(R.id.textMessagecHint);
	}
	
	/**
	 * Only index 0, the file hint, is handled; any other index sets no text and shows no dialog.
	 */
	public void setHintOnScreen(int p_index)
	{
		switch(p_index)
		{
			// rename file hint
			case 0:
				setHintRenameFile();
			break;
		}
	}
	
	/**
	 * Configure and show the hints for rename file the screen
	 */
	private void setHintRenameFile() {
		
		messageSpace.setText(getContext().getResources().getString(R.string.hint_msg_file_security));
	
		setNeutralButton(getContext().getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		// Each call builds and displays a new dialog from this builder.
		show();
	}
	

}
