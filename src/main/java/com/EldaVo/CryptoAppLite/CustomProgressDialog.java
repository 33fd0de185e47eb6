/*
 * Builds an AlertDialog whose content is a custom progress layout, keeping references to its
 * title, two message lines, percentage label, two progress bars and cancel button so callers can
 * keep updating them after the dialog is shown. Callers attach their own handler to the cancel
 * button through getCancelButton, and push progress through setProgress, which moves the main bar
 * and rewrites the label.
 */
package com.EldaVo.CryptoAppLite;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builder class for custom dialog progress.
 */
public class CustomProgressDialog extends AlertDialog.Builder 
{

	TextView m_title = null;
	TextView m_message_firstLine = null;
	TextView m_message_secondLine = null;
	TextView m_percentual = null;
	ProgressBar m_mainProgress = null;
	ProgressBar m_secondProgress = null;
	Button m_buttonCancel = null;
	
	public CustomProgressDialog(Context p_context)
	{
		super(p_context);
		
		// Inflated with no parent view; setView hands it to the builder, which places it in the
		// dialog when one is created.
		View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_custom_progress, null);
		setView(tempView);
		m_title = (TextView)tempView.findViewById(R.id.textTitleProgress);
		m_message_firstLine = (TextView)tempView.findViewById(R.id.textMessageFirstLine);
		m_message_secondLine = (TextView)tempView.findViewById(R.id.textMessageSecondLine);
		m_percentual = (TextView)tempView.findViewById(R.id.textPercentualprogress);
		m_buttonCancel = (Button)tempView.findViewById(R.id.button_cancel_progress);
		m_mainProgress = (ProgressBar)tempView.findViewById(R.id.progressBarMain);
		m_secondProgress = (ProgressBar)tempView.findViewById(R.id.progressBarSecond);
		
		// The main bar spans 0 to 100, so setProgress values read directly as percentages: 45 puts
		// the bar at 45 and the label at "45%".
		m_mainProgress.setMax(100);
		m_mainProgress.setProgress(0);
	}
	
	public Button getCancelButton()
	{
		return m_buttonCancel;
	}
	
	/**
	 * An overload taking String rather than an override of the builder's own title setter, so a
	 * String argument lands in the layout's title view and nothing is returned for chaining.
	 */
	public void setTitle(String p_title)
	{
		if(m_title != null)
			m_title.setText(p_title);
	}
	
	public void setMessageFirstLine(String p_title)
	{
		if(m_message_firstLine != null)
			m_message_firstLine.setText(p_title);
	}
	
	public void setMessageSecondLine(String p_title)
	{
		if(m_message_secondLine != null)
			m_message_secondLine.setText(p_title);
	}
	
	public void setProgress(int p_progress)
	{
		if(m_mainProgress != null)
		{
			m_mainProgress.setProgress(p_progress);
			m_percentual.setText(p_progress + "%");
		}			
	}
	
}
