/*
 * Lets the user pick one of 21 backgrounds, indexed 0 to 20, from a radio list and stores the
 * choice. onCreate looks up every radio button first, checks the one matching the current
 * background index from Services, and wires the select button, which writes the checked index and
 * its label to preferences and closes the activity. Eight of the buttons get a click listener that
 * puts the check back on the saved background and shows a warning dialog, so they cannot stay
 * selected. The radio fields are only usable after initRadioButtons, so it must run before any
 * method that touches them.
 */
package com.EldaVo.CryptoAppLite;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class ChooseBackground extends Activity {

	/**
	 * One field per background index; each stays null until initRadioButtons looks it up in the
	 * inflated layout.
	 */
	RadioButton radio_0 = null;	RadioButton radio_1 = null;	RadioButton radio_2 = null;
	RadioButton radio_3 = null;	RadioButton radio_4 = null;	RadioButton radio_5 = null;
	RadioButton radio_6 = null;	RadioButton radio_7 = null;	RadioButton radio_8 = null;
	RadioButton radio_9 = null;	RadioButton radio_10 = null;RadioButton radio_11 = null;
	RadioButton radio_12 = null;RadioButton radio_13 = null;RadioButton radio_14 = null;
	RadioButton radio_15 = null;RadioButton radio_16 = null;RadioButton radio_17 = null;
	RadioButton radio_18 = null;RadioButton radio_19 = null;RadioButton radio_20 = null;
	
	Button change = null;
	
	RadioGroup group = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; here the window gets no title
		// bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_background);
		initRadioButtons();
		// Runs after initRadioButtons because it dereferences the radio fields; an index outside 0
		// to 20 leaves every button unchecked.
		activeCurrentRadioPreference(Services.getInstance().getBackgroundIndex());
		change = (Button) findViewById(R.id.button_selectBackground);
		change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both values are read when the button is pressed, so they reflect whichever radio
				// is checked at that moment.
				changeAndExit(getCurrentNumber(),getCurrentText());
			}
		});
		// From here on, taps on the locked buttons are reverted by their listeners instead of
		// changing the selection.
		disablePremiumBackgrounds();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action; other ids fall through to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Checks the button whose index equals choose; a value outside 0 to 20 matches no case and
	 * changes nothing.
	 */
	private void activeCurrentRadioPreference(int choose) {
		switch (choose) {
		case 0:
			radio_0.setChecked(true);
			break;
		case 1:
			radio_1.setChecked(true);
			break;
		case 2:
			radio_2.setChecked(true);
			break;
		case 3:
			radio_3.setChecked(true);
			break;
		case 4:
			radio_4.setChecked(true);
			break;
		case 5:
			radio_5.setChecked(true);
			break;
		case 6:
			radio_6.setChecked(true);
			break;
		case 7:
			radio_7.setChecked(true);
			break;
		case 8:
			radio_8.setChecked(true);
			break;
		case 9:
			radio_9.setChecked(true);
			break;
		case 10:
			radio_10.setChecked(true);
			break;
		case 11:
			radio_11.setChecked(true);
			break;
		case 12:
			radio_12.setChecked(true);
			break;
		case 13:
			radio_13.setChecked(true);
			break;
		case 14:
			radio_14.setChecked(true);
			break;
		case 15:
			radio_15.setChecked(true);
			break;
		case 16:
			radio_16.setChecked(true);
			break;
		case 17:
			radio_17.setChecked(true);
			break;
		case 18:
			radio_18.setChecked(true);
			break;
		case 19:
			radio_19.setChecked(true);
			break;
		case 20:
			radio_20.setChecked(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Looks up the group and the 21 buttons by id; an id missing from activity_choose_background
	 * leaves its field null.
	 */
	private void initRadioButtons() {
		group = (RadioGroup) findViewById(R.id.radiogroupBackground);
		radio_0 = (RadioButton) findViewById(R.id.radioBackground_0);
		radio_1 = (RadioButton) findViewById(R.id.radioBackground_1);
		radio_2 = (RadioButton) findViewById(R.id.radioBackground_2);
		radio_3 = (RadioButton) findViewById(R.id.radioBackground_3);
		radio_4 = (RadioButton) findViewById(R.id.radioBackground_4);
		radio_5 = (RadioButton) findViewById(R.id.radioBackground_5);
		radio_6 = (RadioButton) findViewById(R.id.radioBackground_6);
		radio_7 = (RadioButton) findViewById(R.id.radioBackground_7);
		radio_8 = (RadioButton) findViewById(R.id.radioBackground_8);
		radio_9 = (RadioButton) findViewById(R.id.radioBackground_9);
		radio_10 = (RadioButton) findViewById(R.id.radioBackground_10);
		radio_11 = (RadioButton) findViewById(R.id.radioBackground_11);
		radio_12 = (RadioButton) findViewById(R.id.radioBackground_12);
		radio_13 = (RadioButton) findViewById(R.id.radioBackground_13);
		radio_14 = (RadioButton) findViewById(R.id.radioBackground_14);
		radio_15 = (RadioButton) findViewById(R.id.radioBackground_15);
		radio_16 = (RadioButton) findViewById(R.id.radioBackground_16);
		radio_17 = (RadioButton) findViewById(R.id.radioBackground_17);
		radio_18 = (RadioButton) findViewById(R.id.radioBackground_18);
		radio_19 = (RadioButton) findViewById(R.id.radioBackground_19);
		radio_20 = (RadioButton) findViewById(R.id.radioBackground_20);
	}
	
	/**
	 * Saves the index under "background" and the label under "background_name", then closes this
	 * activity.
	 */
	private void changeAndExit(int number, String text) {
		Services.getInstance().editPreference("background", number);
		Services.getInstance().editPreference("background_name", text);
		finish();
	}
	
	/**
	 * Scans from radio_0 upward and returns the first checked index; if none is checked the result
	 * stays 0.
	 */
	private int getCurrentNumber() {
		int choose = 0;
		if (radio_0.isChecked())
			choose = 0;
		else if (radio_1.isChecked())
			choose = 1;
		else if (radio_2.isChecked())
			choose = 2;
		else if (radio_3.isChecked())
			choose = 3;
		else if (radio_4.isChecked())
			choose = 4;
		else if (radio_5.isChecked())
			choose = 5;
		else if (radio_6.isChecked())
			choose = 6;
		else if (radio_7.isChecked())
			choose = 7;
		else if (radio_8.isChecked())
			choose = 8;
		else if (radio_9.isChecked())
			choose = 9;
		else if (radio_10.isChecked())
			choose = 10;
		else if (radio_11.isChecked())
			choose = 11;
		else if (radio_12.isChecked())
			choose = 12;
		else if (radio_13.isChecked())
			choose = 13;
		else if (radio_14.isChecked())
			choose = 14;
		else if (radio_15.isChecked())
			choose = 15;
		else if (radio_16.isChecked())
			choose = 16;
		else if (radio_17.isChecked())
			choose = 17;
		else if (radio_18.isChecked())
			choose = 18;
		else if (radio_19.isChecked())
			choose = 19;
		else if (radio_20.isChecked())
			choose = 20;
		return choose;
	}
	
	/**
	 * Reads the label of whichever button the group reports as checked, so it relies on the
	 * buttons belonging to that group.
	 */
	private String getCurrentText() {
		return ((RadioButton) findViewById(group.getCheckedRadioButtonId())).getText().toString();
	}
	
	/**
	 * Locks indexes 1, 2, 6, 8, 11, 13, 17 and 18. A tap first checks the tapped button, then its
	 * listener re-checks the index saved under "background" (0 if none) and shows the dialog; for
	 * example with 5 saved, tapping radio_11 ends with radio_5 checked again.
	 */
	private void disablePremiumBackgrounds() { // disabilita i pulsanti premium riattivando il pref salvato
		radio_11.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activeCurrentRadioPreference(Services.getInstance().getPreference()
						.getInt("background", 0));
				warningBackgroundInPremiumVersion();
			}
		});
		
		radio_13.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activeCurrentRadioPreference(Services.getInstance().getPreference()
						.getInt("background", 0));
				warningBackgroundInPremiumVersion();
			}
		});
		
		radio_17.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activeCurrentRadioPreference(Services.getInstance().getPreference()
						.getInt("background", 0));
				warningBackgroundInPremiumVersion();
			}
		});
		
		radio_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activeCurrentRadioPreference(Services.getInstance().getPreference()
						.getInt("background", 0));
				warningBackgroundInPremiumVersion();
			}
		});
		
		radio_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activeCurrentRadioPreference(Services.getInstance().getPreference()
						.getInt("background", 0));
				warningBackgroundInPremiumVersion();
			}
		});
		
		radio_18.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activeCurrentRadioPreference(Services.getInstance().getPreference()
						.getInt("background", 0));
				warningBackgroundInPremiumVersion();
			}
		});
		
		radio_6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activeCurrentRadioPreference(Services.getInstance().getPreference()
						.getInt("background", 0));
				warningBackgroundInPremiumVersion();
			}
		});
		
		radio_8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activeCurrentRadioPreference(Services.getInstance().getPreference()
						.getInt("background", 0));
				warningBackgroundInPremiumVersion();
			}
		});
		
	}
	
	/**
	 * Delegates to Dialogs with this activity as the context for the warning.
	 */
	private void warningBackgroundInPremiumVersion() {
		Dialogs.dialogWarningBackgroundInPremiumVersion(this);
	}
}
