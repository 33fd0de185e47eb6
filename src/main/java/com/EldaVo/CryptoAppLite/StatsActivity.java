/*
 * Shows ten stored counters for encrypted and decrypted files, all read as longs from the Services
 * preference store with 0 as the default. Per direction they are the file count plus the minimum,
 * maximum, average and total size. initGraphicElements binds and fills the labels once. The reset
 * button opens a confirmation dialog, and confirming clears the stored values through Services and
 * re-reads them into the same labels with refreshGraphicElements. The custom background comes from
 * the "background" preference.
 */
package com.EldaVo.CryptoAppLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

public class StatsActivity extends Activity {

	TextView txtQuantityCrypted = null;
	TextView txtMinCrypted = null;
	TextView txtMaxCrypted = null;
	TextView txtAvgCrypted = null;
	TextView txtTotCrypted = null;
	TextView txtQuantityUncrypted = null;
	TextView txtMinUncrypted = null;
	TextView txtMaxUncrypted = null;
	TextView txtAvgUncrypted = null;
	TextView txtTotUncrypted = null;
	Button btn_resetStats = null;
	AlertDialog tempDialog = null;
	AlertDialog.Builder dialogConfirmReset = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stats);
		setTitle(getResources().getString(R.string.stats));
		
		// Fills the label fields that refreshGraphicElements later writes to, so it must run after
		// setContentView and before any reset.
		initGraphicElements();
		
		Button buttonReset = (Button) findViewById(R.id.button_reset_stats);
		buttonReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				warningConfirmReset();
				
			}
		});
		
		//set custom background
		Background bg = new Background(this);
		// The "background" preference, default 0, is applied to the scroll view that holds the
		// stats.
		bg.setBackgroundCustom((ScrollView) findViewById(R.id.scroll_stats), Services.getInstance().getPreference().getInt("background", 0));
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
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
	
	private void initGraphicElements(){
		txtQuantityCrypted = (TextView) findViewById(R.id.textStatsQuantityCriptedValue);		
		// Counts are printed as plain integers; the four size values go through
		// longPreferenceToString. A missing key shows as 0, or "0 Byte" for sizes.
		txtQuantityCrypted.setText(String.format("%d", Services.getInstance().getPreference().getLong("stats_num_file_crypted", 0)));
		
		txtMinCrypted = (TextView) findViewById(R.id.textStatsCriptedMinValue);
		txtMinCrypted.setText(longPreferenceToString(Services.getInstance().getPreference().getLong("stats_min_dim_crypted", 0)));
		
		txtMaxCrypted = (TextView) findViewById(R.id.textStatsMaxValueCripted);
		txtMaxCrypted.setText(longPreferenceToString(Services.getInstance().getPreference().getLong("stats_max_dim_crypted", 0)));
		
		txtAvgCrypted = (TextView) findViewById(R.id.textStatsAvgValue);
		txtAvgCrypted.setText(longPreferenceToString(Services.getInstance().getPreference().getLong("stats_avg_dim_crypted", 0)));
		
		txtTotCrypted = (TextView) findViewById(R.id.textStatsTotCriptedValue);
		txtTotCrypted.setText(longPreferenceToString(Services.getInstance().getPreference().getLong("stats_tot_dim_crypted", 0)));
		
		txtQuantityUncrypted = (TextView) findViewById(R.id.textStatsQuantityUncriptedValue);
		txtQuantityUncrypted.setText(String.format("%d", Services.getInstance().getPreference().getLong("stats_num_file_uncrypted", 0)));
		
		txtMinUncrypted = (TextView) findViewById(R.id.textStatsUncriptMinValue);
		txtMinUncrypted.setText(longPreferenceToString(Services.getInstance().getPreference().getLong("stats_min_dim_uncrypted", 0)));
		
		txtMaxUncrypted = (TextView) findViewById(R.id.textStatsMaxUncriptedValue);
		txtMaxUncrypted.setText(longPreferenceToString(Services.getInstance().getPreference().getLong("stats_max_dim_uncrypted", 0)));
		
		txtAvgUncrypted = (TextView) findViewById(R.id.textStatsAvgUncriptedValue);
		txtAvgUncrypted.setText(longPreferenceToString(Services.getInstance().getPreference().getLong("stats_avg_dim_uncrypted", 0)));
		
		txtTotUncrypted = (TextView) findViewById(R.id.textStatsTotUncriptedValue);
		txtTotUncrypted.setText(longPreferenceToString(Services.getInstance().getPreference().getLong("stats_tot_dim_uncrypted", 0)));
		
		btn_resetStats = (Button) findViewById(R.id.button_reset_stats);
		
		
	}
	
	/**
	 * Picks a binary unit by range, with each upper bound inclusive. For example, 1024 gives "1024
	 * Byte", 1536 gives 1536/1024 = "1.50 KB", and 1048576 (1024²) still gives "1024.00 KB". %.2f
	 * uses the default locale, so the decimal separator may be a comma.
	 */
	private String longPreferenceToString(long p_value){
		
		String l_string = "";
		
		// Zero and negative values also land here and print as bytes without scaling.
		if (p_value <= 1024){ 
			// Byte
			l_string = p_value + " Byte";
		}else if (p_value > 1024 && p_value <= Math.pow(1024, 2)){
			// KByte
			l_string = String.format("%.2f", ((double)p_value/1024)) + " KB";
		}else if (p_value > Math.pow(1024, 2) && p_value <= Math.pow(1024, 3)){
			// MByte
			l_string = String.format("%.2f", ((double)p_value/Math.pow(1024, 2))) + " MB";
		}else if (p_value > Math.pow(1024, 3) && p_value <= Math.pow(1024, 4)){
			// GByte
			l_string = String.format("%.2f", ((double)p_value/Math.pow(1024, 3))) + " GB";
		}else if (p_value > Math.pow(1024, 4)){
			// TByte
			l_string = String.format("%.2f", ((double)p_value/Math.pow(1024, 4))) + " TB";
		}
		
		// The five ranges cover every long value, so the empty initial string is never returned.
		return l_string;
		
	}
	
	private void warningConfirmReset()
	{

		
		dialogConfirmReset = new AlertDialog.Builder(this);
		// The shared warning layout is inflated without a parent and used as the dialog body; only
		// its message text and colour are set here.
		View tempView= LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_generic_warning, null);
		dialogConfirmReset.setView(tempView);
		TextView warning_message = (TextView) tempView.findViewById(R.id.textMessageGeneralWarning);
		warning_message.setText(getResources().getString(R.string.warning_delete_stats));
		warning_message.setTextColor(Color.BLACK);

		// The confirming "yes, reset" action sits on the negative button and "no, cancel" on the
		// positive one. Refresh must follow the reset, or the labels keep showing the old values.
		dialogConfirmReset.setNegativeButton(
				getResources().getString(R.string.yes_reset),
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						resetDataStats();
						refreshGraphicElements();
						return;
					}
				});

		dialogConfirmReset.setPositiveButton(
				getResources().getString(R.string.no_cancel),
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						return;
					}
				});

		// A new builder and dialog are made on every tap, replacing the previous ones held in the
		// fields.
		tempDialog = dialogConfirmReset.create();
		tempDialog.show();

	}
	
	private void resetDataStats(){		
		
		// What is cleared, and to what values, is decided inside Services; the labels show
		// whatever the store holds afterwards.
		Services.getInstance().resetDataStats();
		
	}
	
	/**
	 * Uses the same keys and defaults as initGraphicElements. A stat added or renamed there must
	 * be changed here too, or the screen will disagree after a reset.
	 */
	private void refreshGraphicElements(){
		
		txtQuantityCrypted.setText(String.format("%d", Services.getInstance().getPreference().getLong("stats_num_file_crypted", 0)));
		txtMinCrypted.setText(longPreferenceToString(Services.getInstance().getPreference().getLong("stats_min_dim_crypted", 0)));
		txtMaxCrypted.setText(longPreferenceToString(Services.getInstance().getPreference().getLong("stats_max_dim_crypted", 0)));
		txtAvgCrypted.setText(longPreferenceToString(Services.getInstance().getPreference().getLong("stats_avg_dim_crypted", 0)));
		txtTotCrypted.setText(longPreferenceToString(Services.getInstance().getPreference().getLong("stats_tot_dim_crypted", 0)));
		txtQuantityUncrypted.setText(String.format("%d", Services.getInstance().getPreference().getLong("stats_num_file_uncrypted", 0)));
		txtMinUncrypted.setText(longPreferenceToString(Services.getInstance().getPreference().getLong("stats_min_dim_uncrypted", 0)));
		txtMaxUncrypted.setText(longPreferenceToString(Services.getInstance().getPreference().getLong("stats_max_dim_uncrypted", 0)));
		txtAvgUncrypted.setText(longPreferenceToString(Services.getInstance().getPreference().getLong("stats_avg_dim_uncrypted", 0)));
		txtTotUncrypted.setText(longPreferenceToString(Services.getInstance().getPreference().getLong("stats_tot_dim_uncrypted", 0)));
		
	}

}
