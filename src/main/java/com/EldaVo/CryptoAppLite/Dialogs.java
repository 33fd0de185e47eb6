package com.EldaVo.CryptoAppLite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

/**
 * Holds only static helpers and the shared dialog slots; there is no instance state, and every
 * method must be called on the UI thread because it creates and shows views.
 */
public class Dialogs 
{
	/**
	 * Slot written by fifteen of the methods here. Their button listeners dismiss whatever this
	 * field holds when the click happens, not the dialog they were built with, so the dialog that
	 * owns live buttons must be the last one stored here.
	 */
	protected static AlertDialog m_tempDialog = null;
	/**
	 * Second slot, used by the decrypt result, the size-limit and background purchase warnings,
	 * and the recording-limit warnings. Because those write here, a dialog kept in m_tempDialog
	 * (such as the source picker) stays reachable underneath and can be dismissed from the dialog
	 * on top.
	 */
	protected static AlertDialog m_tempDialog_alternative = null;
	/**
	 * Third slot, written only by the two rename dialogs, so a rename dialog can open while the
	 * result dialog in m_tempDialog or m_tempDialog_alternative is still being dismissed through
	 * its own slot.
	 */
	protected static AlertDialog m_tempDialog_alternative_2 = null;
	
	/**
	 * Shows the dialog_cript_stop layout with a single close button; returns true once shown,
	 * false when p_context is null.
	 */
	public static boolean dialogStopOperation (final Context p_context)
	{
		boolean l_ret = false;
		
		if (p_context != null)
		{
			AlertDialog.Builder dialogStop = new AlertDialog.Builder(p_context);
			
			// Inflated with a null root, so the layout's own root layout_* attributes are not
			// applied until the AlertDialog hosts the view through setView.
			final View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_cript_stop,null);
			dialogStop.setView(tempView);
			
			Button button_close_stop = (Button) tempView.findViewById(R.id.button_stop_close);
	        
	        // The listener is attached before the dialog exists; it only works because the click
	        // can happen after the create() and show() below have filled m_tempDialog.
	        button_close_stop.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) 
	            {
	            	m_tempDialog.dismiss();
	            }
	        });
			
			// Stored in the slot before show() so that every listener above resolves to this
			// dialog when clicked.
			m_tempDialog = dialogStop.create();
			m_tempDialog.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}
	
	
	/**
	 * Shows the success screen after encryption from the dialog_cript_done layout, filled from
	 * Services: output folder, last encrypted file name, and buttons to share, rename or close.
	 * Returns false without showing anything when p_context is null.
	 */
	public static boolean dialogCryptDone (final Context p_context)
	{
		boolean l_ret = false;
		
		if (p_context != null)
		{
			AlertDialog.Builder dialogoK = new AlertDialog.Builder(p_context);
			
			final View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_cript_done,null);
			dialogoK.setView(tempView);
			
			
			Button button_open_done = (Button) tempView.findViewById(R.id.button_done_open);
			
			// The layout's open button is relabelled and reused as a share button in this result
			// dialog; the separate share button is hidden further down.
			button_open_done.setText(p_context.getResources().getString(R.string.share));
			button_open_done.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) 
	            {
					
	            	Intent shareIntent = new Intent();
	            	// Reads the last encrypted path from Services at click time, so after a rename
	            	// through dialogRenameFileCrypted the updated path is the one shared.
	            	File l_filePath = new File(Services.getInstance().getLastFilePathCrypted());
					
	            	shareIntent.setAction(Intent.ACTION_SEND);
	            	shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(l_filePath));
	            	shareIntent.setType("*/*");
					
	            	// Wrapping in createChooser makes Android show the app picker every time,
	            	// titled with the share string, instead of using a default handler.
	            	p_context.startActivity(Intent.createChooser(shareIntent, p_context.getResources().getString(R.string.share)));
	            
				
	            }
	        });
			
			TextView textViewDialogDoneSuccess = (TextView) tempView.findViewById(R.id.textSuccess);
			textViewDialogDoneSuccess.setText(p_context.getResources().getString(R.string.messageFileCriptedOk));
			
			TextView textViewDialogDoneFolder = (TextView) tempView.findViewById(R.id.textFolderDialogDone);
			// The folder and file name lines come from Services (getCryptedOutputFolder and
			// getLastFileNameCrypted), so they reflect whatever was last stored there when this
			// dialog is built.
			textViewDialogDoneFolder.setText(Services.getInstance().getCryptedOutputFolder().getAbsolutePath());
			
			TextView textViewDialogDoneAt = (TextView) tempView.findViewById(R.id.textAtDialogDone);
			textViewDialogDoneAt.setText(p_context.getResources().getString(R.string.messageFileSavedOn));
			
			TextView textViewDialogDoneNameFile = (TextView) tempView.findViewById(R.id.textNameFileDialogDone);
			textViewDialogDoneNameFile.setText(Services.getInstance().getLastFileNameCrypted());
			
			TextView textViewDialogDoneSavedAs = (TextView) tempView.findViewById(R.id.textSavedAs);
			textViewDialogDoneSavedAs.setText(p_context.getResources().getString(R.string.savedAs));
			
			Button button_close_done = (Button) tempView.findViewById(R.id.button_done_close);
			
			// set layout_margin
			
			final float scale = p_context.getResources().getDisplayMetrics().density;
			// Converts 84 dp to pixels with rounding: at density 2.0 this is 84 * 2.0 + 0.5 =
			// 168.5, truncated to 168 px; at density 1.5 it is 126.5, giving 126 px.
			int pixelDim = (int) (84 * scale + 0.5f);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pixelDim, pixelDim);
			// setMargins takes raw pixels, so this bottom margin is 10 px on every screen density,
			// unlike the 84 dp square size above.
			params.setMargins(0, 0, 0, 10);
			
			button_close_done.setLayoutParams(params);
			
			button_close_done.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) 
	            {
	            	// Dismisses and clears the slot, then hands the context to
	            	// Services.openHintRenameFile, so that follow-up runs only after this dialog
	            	// is gone.
	            	m_tempDialog.dismiss();
					m_tempDialog = null;
					
					
					Services.getInstance().openHintRenameFile(p_context);	            
	            }
	        });
			
			// Hides the extra share button that only the decrypt result uses; here the relabelled
			// open button shares instead.
			tempView.findViewById(R.id.button_share_uncrypt).setVisibility(View.GONE);

			Button button_rename = (Button) tempView.findViewById(R.id.button_done_rename);
			
			button_rename.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) 
	            {
	            	// The rename dialog is shown first and lives in m_tempDialog_alternative_2, so
	            	// the following dismiss still targets this result dialog in m_tempDialog.
	            	// Cancelling the rename calls dialogCryptDone again, which rebuilds this
	            	// screen with the possibly new name.
	            	Dialogs.dialogRenameFileCrypted(p_context);
	            	m_tempDialog.dismiss();
					m_tempDialog = null;
	            }
	        });
			
			m_tempDialog = dialogoK.create();
			m_tempDialog.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}
	
	/**
	 * Generic warning asking the user to pick a directory; yes opens the ChooseDir activity, no
	 * just closes. Returns false when p_context is null.
	 */
	public static boolean dialogWarningSelectDir (final Context p_context)
	{
		boolean l_ret = false;
		
		if (p_context != null)
		{
			AlertDialog.Builder dialogWarningDir = new AlertDialog.Builder(p_context);
			
			final View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_generic_warning,null);
			dialogWarningDir.setView(tempView);
			
			// Every dialog_generic_warning user fills the same textMessageGeneralWarning view and
			// forces black text on it.
			final TextView warning_message =  (TextView) tempView.findViewById(R.id.textMessageGeneralWarning);
			warning_message.setText(p_context.getResources().getString(R.string.choose_dir_please));
			warning_message.setTextColor(Color.BLACK);

			
			// The negative button only closes; nothing is recorded, so the same warning can appear
			// again on the next check.
			dialogWarningDir.setNegativeButton(p_context.getResources().getString(R.string.no_not_now), new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			
			
			dialogWarningDir.setPositiveButton(p_context.getResources().getString(R.string.yes_now), new DialogInterface.OnClickListener()
			{	
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					// An explicit intent to ChooseDir, started from p_context after the dialog is
					// dismissed.
					Intent intentChooseDir = new Intent(p_context, ChooseDir.class);
					p_context.startActivity(intentChooseDir);
				}
			});
			
			m_tempDialog = dialogWarningDir.create();
			m_tempDialog.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}
	
	/**
	 * Same two-button flow as dialogWarningSelectDir, but with the text saying the encrypted
	 * output folder was removed; yes opens ChooseDir.
	 */
	public static boolean dialogWarningDirRemovedCrypted (final Context p_context)
	{
		boolean l_ret = false;
		
		if (p_context != null)
		{
			AlertDialog.Builder dialogDirRemoved = new AlertDialog.Builder(p_context);
			
			final View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_generic_warning,null);
			dialogDirRemoved.setView(tempView);
			
			final TextView warning_message =  (TextView) tempView.findViewById(R.id.textMessageGeneralWarning);
			warning_message.setText(p_context.getResources().getString(R.string.warning_dir_removed_crypted));
			warning_message.setTextColor(Color.BLACK);
			
			
			dialogDirRemoved.setNegativeButton(p_context.getResources().getString(R.string.no_not_now), new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			
			
			dialogDirRemoved.setPositiveButton(p_context.getResources().getString(R.string.yes_now), new DialogInterface.OnClickListener()
			{	
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					Intent intentChooseDir = new Intent(p_context, ChooseDir.class);
					p_context.startActivity(intentChooseDir);
				}
			});
			
			m_tempDialog = dialogDirRemoved.create();
			m_tempDialog.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}
	
	
	/**
	 * Warns that there is not enough free space to encrypt; p_memoryToFree is a byte-count-style
	 * long formatted by Services.getStringFromLongValue. Returns false when p_context is null.
	 */
	public static boolean dialogWarningNoMemoryCrypted (final Context p_context, long p_memoryToFree)
	{
		boolean l_ret = false;
		
		if (p_context != null)
		{
			AlertDialog.Builder dialogWarningDir = new AlertDialog.Builder(p_context);
			
			final View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_generic_warning,null);
			dialogWarningDir.setView(tempView);
			
			final TextView warning_message =  (TextView) tempView.findViewById(R.id.textMessageGeneralWarning);
			// Message order: the crypt warning and free_memory_at_least joined with no space, then
			// a space, the formatted amount, a space, messageFileSavedOn, a space, and the
			// output_dir_name preference, or "no_device" when that preference is unset.
			warning_message.setText(
					p_context.getResources().getString(R.string.warning_no_memory_crypt) +
					p_context.getResources().getString(R.string.free_memory_at_least) + " " +
					Services.getStringFromLongValue(p_memoryToFree) + " " +
					p_context.getResources().getString(R.string.messageFileSavedOn) + " " +
					Services.getInstance().getPreference().getString("output_dir_name", "no_device")
					);
			warning_message.setTextColor(Color.BLACK);
			
			// Below KitKat (API 19) the text gains the change-device hint and a positive Change
			// button that opens ChooseDir; on KitKat and newer the dialog offers only Close.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			{
				warning_message.append(" " + p_context.getResources().getString(R.string.otherwise_change_device));
			
				dialogWarningDir.setPositiveButton(p_context.getResources().getString(R.string.change), new DialogInterface.OnClickListener()
				{	
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						Intent intentChooseDir = new Intent(p_context, ChooseDir.class);
						p_context.startActivity(intentChooseDir);
					}
				});
			}
			// Set after the version check so Close is present in both branches.
			dialogWarningDir.setNegativeButton(p_context.getResources().getString(R.string.close), new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			
			m_tempDialog = dialogWarningDir.create();
			m_tempDialog.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}
	
	/**
	 * Offers the file sources. Each choice reaches p_handler as an empty CriptFile.MSG_SELECT_*
	 * message; video and audio recording show a limit warning first. Both arguments must be
	 * non-null.
	 */
	public static boolean dialogFileSourceSelection (final Context p_context, final Handler p_handler)
	{
		boolean l_ret = false;
		
		if (p_context != null && p_handler != null)
		{
			AlertDialog.Builder dialogSelection = new AlertDialog.Builder(p_context);
			
			final View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_crypt_selection,null);
			dialogSelection.setView(tempView);
			
			// Explorer, images, videos and audio all follow the same order: dismiss the picker
			// held in m_tempDialog, then post the matching empty message, so the handler runs with
			// the picker already closing.
			ImageButton button_fromExplorer = (ImageButton) tempView.findViewById(R.id.imageButtonFromExplorer);
			button_fromExplorer.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					m_tempDialog.dismiss();
					p_handler.sendEmptyMessage(CriptFile.MSG_SELECT_EXPLORER);
				}
			});
			
			ImageButton button_fromImages = (ImageButton) tempView.findViewById(R.id.imageButtonFromImages);
			button_fromImages.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					m_tempDialog.dismiss();
					p_handler.sendEmptyMessage(CriptFile.MSG_SELECT_IMAGES);
				}
			});
			
			ImageButton button_fromVideos = (ImageButton) tempView.findViewById(R.id.imageButtonFromVideo);
			button_fromVideos.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					m_tempDialog.dismiss();
					p_handler.sendEmptyMessage(CriptFile.MSG_SELECT_VIDEOS);
				}
			});
			
			ImageButton button_fromAudio = (ImageButton) tempView.findViewById(R.id.imageButtonFromAudio);
			button_fromAudio.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					m_tempDialog.dismiss();
					p_handler.sendEmptyMessage(CriptFile.MSG_SELECT_AUDIO);
				}
			});
			
			ImageButton button_fromTakePhoto = (ImageButton) tempView.findViewById(R.id.imageButtonFromTakePhoto);
			button_fromTakePhoto.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					// Checks whether any activity handles image capture. With none, the dialog
					// closes with a toast instead of sending MSG_SELECT_TAKE_PHOTO.
					List <ResolveInfo> results_photo = p_context.getPackageManager().queryIntentActivities(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
					
					// Any activity that resolves ACTION_IMAGE_CAPTURE counts as a camera; with an
					// empty list the picker still closes, just with the toast instead of a
					// message.
					if (results_photo.size() > 0)
					{
						m_tempDialog.dismiss();
						p_handler.sendEmptyMessage(CriptFile.MSG_SELECT_TAKE_PHOTO);
					}
					else
					{
						m_tempDialog.dismiss();
						Toast.makeText(p_context, "Camera not found.", Toast.LENGTH_LONG).show();
					}
                    
			  
				}
			});
			
			// The layout id keeps the capital I, imageButtonFromTakeVIdeo, and must match it
			// exactly.
			ImageButton button_fromTakeVideos = (ImageButton) tempView.findViewById(R.id.imageButtonFromTakeVIdeo);
			button_fromTakeVideos.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					// When a video-capture activity exists, the picker stays open and the
					// recording-limit warning opens on top in m_tempDialog_alternative; that
					// warning's buttons are what later dismiss this picker.
					List <ResolveInfo> results_video = p_context.getPackageManager().queryIntentActivities(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 0);
					
					if (results_video.size() > 0)
					{
						Dialogs.dialogWarningRecordVideoLimit(p_context, p_handler);
					} 
					else
					{
						m_tempDialog.dismiss();
						Toast.makeText(p_context, "Camera not found.", Toast.LENGTH_LONG).show();
					}
				}
			});
			
			ImageButton button_fromTakeAudio = (ImageButton) tempView.findViewById(R.id.imageButtonFromTakeAudio);
			button_fromTakeAudio.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					// Same pattern as video, using MediaStore's RECORD_SOUND_ACTION to detect a
					// sound recorder; with none the picker closes with a toast.
					List <ResolveInfo> results_audio = p_context.getPackageManager().queryIntentActivities(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), 0);
					
					if (results_audio.size() > 0)
					{
						Dialogs.dialogWarningRecordAudioLimit(p_context, p_handler);
					} 
					else
					{
						m_tempDialog.dismiss();
						Toast.makeText(p_context, "Microphone not found.", Toast.LENGTH_LONG).show();
					}
				}
			});
			
			// The picker takes m_tempDialog; the warnings opened from it use the other slot so
			// this reference survives until they dismiss it.
			m_tempDialog = dialogSelection.create();
			m_tempDialog.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}
	
	/**
	 * Shows the success screen after decryption in m_tempDialog_alternative: output folder, last
	 * decrypted file name, and buttons to close, open, rename and share. Returns false when
	 * p_context is null.
	 */
	public static boolean dialogDecryptDone (final Context p_context)
	{
		boolean l_ret = false;
		
		if (p_context != null)
		{
			AlertDialog.Builder dialogoK = new AlertDialog.Builder(p_context);
			
			final View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_cript_done,null);
			dialogoK.setView(tempView);
			
			TextView textViewDialogDoneSuccess = (TextView) tempView.findViewById(R.id.textSuccess);
			textViewDialogDoneSuccess.setText(p_context.getResources().getString(R.string.messageFileUncryptedOk));
			
			TextView textViewDialogDoneFolder = (TextView) tempView.findViewById(R.id.textFolderDialogDone);
			textViewDialogDoneFolder.setText(Services.getInstance().getDecryptedOutputFolder().getAbsolutePath());
			
			TextView textViewDialogDoneAt = (TextView) tempView.findViewById(R.id.textAtDialogDone);
			textViewDialogDoneAt.setText(p_context.getResources().getString(R.string.messageFileSavedOn));
			
			TextView textViewDialogDoneNameFile = (TextView) tempView.findViewById(R.id.textNameFileDialogDone);
			textViewDialogDoneNameFile.setText(Services.getInstance().getLastFileNameDecrypted());
			
			TextView textViewDialogDoneSavedAs = (TextView) tempView.findViewById(R.id.textSavedAs);
			textViewDialogDoneSavedAs.setText(p_context.getResources().getString(R.string.savedAs));
			
			
			Button button_close_done = (Button) tempView.findViewById(R.id.button_done_close);
			
			button_close_done.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) 
	            {
	            	// Only dismisses; the slot keeps the closed dialog until the next writer
	            	// replaces it.
	            	m_tempDialog_alternative.dismiss();
	            }
	        });
			
			Button button_open_done = (Button) tempView.findViewById(R.id.button_done_open);
			button_open_done.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) 
	            {
	            	// The path is rebuilt as folder + "/" + name; with folder /out and name a.jpg,
	            	// Services.openFile receives /out/a.jpg.
	            	Services.getInstance().openFile(p_context, Services.getInstance().getDecryptedOutputFolder().getAbsolutePath() + "/" + Services.getInstance().getLastFileNameDecrypted());
	            }
	        });

			Button button_rename = (Button) tempView.findViewById(R.id.button_done_rename);
			button_rename.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) 
	            {
	            	// Opens the rename dialog in its own slot, then dismisses and clears this one;
	            	// cancelling the rename calls dialogDecryptDone again to rebuild this screen.
	            	Dialogs.dialogRenameFileDecrypted(p_context);
	            	m_tempDialog_alternative.dismiss();
	            	m_tempDialog_alternative = null;
	            }
	        });
			
			Button share_uncrypt = (Button) tempView.findViewById(R.id.button_share_uncrypt);
			share_uncrypt.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) 
	            {
	            	// Shares the decrypted file with a MIME type guessed from its extension so
	            	// receiving apps can filter on it.
	            	MimeTypeMap myMime = MimeTypeMap.getSingleton();

	            	final Intent shareIntent = new Intent();
	            	final File l_filePath = new File(Services.getInstance().getLastFilePathDecrypted());
	            	String l_fileExt = Services.getFileExt(Services.getInstance().getLastFilePathDecrypted());

	            	shareIntent.setAction(Intent.ACTION_SEND);

					String mimeType = null;
					
					// The first character of the extension string is dropped before lookup, so an
					// extension given as ".pdf" is looked up as "pdf"; with no extension the
					// lookup is skipped.
					if (l_fileExt != null)
	            		mimeType = myMime.getMimeTypeFromExtension(l_fileExt.substring(1));
					
	            	shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(l_filePath));
	            	
	            	if (mimeType != null)
	            		shareIntent.setType(mimeType);
	            	else
	            		shareIntent.setType("*/*");
				
	            	p_context.startActivity(Intent.createChooser(shareIntent, p_context.getResources().getString(R.string.share)));

	            }
	        });

			
			// Uses the alternative slot, so the close, rename and share listeners above all
			// resolve to this dialog.
			m_tempDialog_alternative = dialogoK.create();
			m_tempDialog_alternative.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}
	
	/**
	 * One-button warning that the chosen file is not a file this app can decrypt; Close only
	 * dismisses. Returns false when p_context is null.
	 */
	public static boolean dialogWarningFileType (final Context p_context)
	{
		boolean l_ret = false;
		
		if (p_context != null)
		{
			AlertDialog.Builder dialogErrorTypeFile = new AlertDialog.Builder(p_context);
			
			final View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_generic_warning,null);
			dialogErrorTypeFile.setView(tempView);

			final TextView warning_message =  (TextView) tempView.findViewById(R.id.textMessageGeneralWarning);
			warning_message.setText(
					p_context.getResources().getString(R.string.warning_no_cryptoapp_file)
					);
			warning_message.setTextColor(Color.BLACK);

			
			// A neutral button is used because there is no accept or reject choice here;
			// AlertDialog places it between the other button positions.
			dialogErrorTypeFile.setNeutralButton(p_context.getResources().getString(R.string.close), new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			
			
			m_tempDialog = dialogErrorTypeFile.create();
			m_tempDialog.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}
	

	/**
	 * Decrypt-side twin of dialogWarningDirRemovedCrypted, with the decrypted-folder text; yes
	 * opens ChooseDir.
	 */
	public static boolean dialogWarningDirRemovedDecrypted (final Context p_context)
	{
		boolean l_ret = false;
		
		if (p_context != null)
		{
			AlertDialog.Builder dialogDirRemoved = new AlertDialog.Builder(p_context);
			
			final View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_generic_warning,null);
			dialogDirRemoved.setView(tempView);
			
			final TextView warning_message =  (TextView) tempView.findViewById(R.id.textMessageGeneralWarning);
			warning_message.setText(p_context.getResources().getString(R.string.warning_dir_removed_decrypted));
			warning_message.setTextColor(Color.BLACK);
			
			
			dialogDirRemoved.setNegativeButton(p_context.getResources().getString(R.string.no_not_now), new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			
			
			dialogDirRemoved.setPositiveButton(p_context.getResources().getString(R.string.yes_now), new DialogInterface.OnClickListener()
			{	
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					Intent intentChooseDir = new Intent(p_context, ChooseDir.class);
					p_context.startActivity(intentChooseDir);
				}
			});
			
			m_tempDialog = dialogDirRemoved.create();
			m_tempDialog.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}
	
	/**
	 * Decrypt-side twin of dialogWarningNoMemoryCrypted, built from warning_no_memory_decrypt with
	 * the same message order and the same KitKat split for the Change button.
	 */
	public static boolean dialogWarningNoMemoryDecrypted (final Context p_context, long p_memoryToFree)
	{
		boolean l_ret = false;
		
		if (p_context != null)
		{
			AlertDialog.Builder dialogWarningDir = new AlertDialog.Builder(p_context);
			
			final View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_generic_warning,null);
			dialogWarningDir.setView(tempView);
			
			final TextView warning_message =  (TextView) tempView.findViewById(R.id.textMessageGeneralWarning);
			// The destination shown is again the output_dir_name preference, with "no_device" when
			// it is not set.
			warning_message.setText(
					p_context.getResources().getString(R.string.warning_no_memory_decrypt) +
					p_context.getResources().getString(R.string.free_memory_at_least) + " " +
					Services.getStringFromLongValue(p_memoryToFree) + " " + 
					p_context.getResources().getString(R.string.messageFileSavedOn) + " " +
					Services.getInstance().getPreference().getString("output_dir_name", "no_device")
					);
			warning_message.setTextColor(Color.BLACK);
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			{
				warning_message.append(" " + p_context.getResources().getString(R.string.otherwise_change_device));
			
				dialogWarningDir.setPositiveButton(p_context.getResources().getString(R.string.change), new DialogInterface.OnClickListener()
				{	
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						Intent intentChooseDir = new Intent(p_context, ChooseDir.class);
						p_context.startActivity(intentChooseDir);
					}
				});
			}
				
			warning_message.setTextColor(Color.BLACK);
			dialogWarningDir.setNegativeButton(p_context.getResources().getString(R.string.close), new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			
			m_tempDialog = dialogWarningDir.create();
			m_tempDialog.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}

	/**
	 * One-button warning using the warning_small_file text; Close only dismisses. Returns false
	 * when p_context is null.
	 */
	public static boolean dialogWarningSmallFile (final Context p_context)
	{
		boolean l_ret = false;

		if (p_context != null)
		{
			AlertDialog.Builder dialogWarningSmallFile = new AlertDialog.Builder(p_context);

			final View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_generic_warning,null);
			dialogWarningSmallFile.setView(tempView);

			final TextView warning_message =  (TextView) tempView.findViewById(R.id.textMessageGeneralWarning);
			
			warning_message.setText(
					p_context.getResources().getString(R.string.warning_small_file)
					);
			warning_message.setTextColor(Color.BLACK);

			
			dialogWarningSmallFile.setNeutralButton(p_context.getResources().getString(R.string.close), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					
				}
			});


			m_tempDialog = dialogWarningSmallFile.create();
			m_tempDialog.show();

			l_ret = true;
		}

		return l_ret;
	}
	
	
	/**
	 * Size-limit warning with one buy button. p_senderActivity Services.CRYPT_ACTIVITY selects the
	 * warning_filesize_limit text; any other value selects the decrypt text.
	 */
	public static boolean dialogWarningSizeLimit (final Context p_context, int p_senderActivity)
	{
		boolean l_ret = false;

		if (p_context != null)
		{
			AlertDialog.Builder dialogWarningSizeLimit = new AlertDialog.Builder(p_context);

			final View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_generic_warning,null);
			dialogWarningSizeLimit.setView(tempView);

			final TextView warning_message =  (TextView) tempView.findViewById(R.id.textMessageGeneralWarning);
			
			// The amount shown comes from the matching constant: CRYPT_SIZE_LIMIT for the crypt
			// text and DECRYPT_SIZE_LIMIT otherwise, each followed by a blank line and the upgrade
			// text.
			if (p_senderActivity == Services.CRYPT_ACTIVITY)
			{
				warning_message.setText(
						p_context.getResources().getString(R.string.warning_filesize_limit) + " " +
						Services.getStringFromLongValue(Services.CRYPT_SIZE_LIMIT) + "\n\n" +
						p_context.getResources().getString(R.string.buy_cryptoapp_pro_and_remove_limits_forever)
						);
			}
			else
			{
				warning_message.setText(
						p_context.getResources().getString(R.string.warning_filesize_limit_decrypt) + " " +
						Services.getStringFromLongValue(Services.DECRYPT_SIZE_LIMIT) + "\n\n" +
						p_context.getResources().getString(R.string.buy_cryptoapp_pro_and_remove_limits_forever)
						);
			}
			
			warning_message.setTextColor(Color.BLACK);

			
			// The only button is the buy action; closing otherwise relies on the dialog being
			// cancelled, for example with Back.
			dialogWarningSizeLimit.setPositiveButton(p_context.getResources().getString(R.string.buy_cryptoapp), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					// getIntentBuy may return null, in which case the dialog just closes and
					// nothing is started.
					Intent intentBuy = Services.getInstance().getIntentBuy(p_context);
					if (intentBuy != null)
						p_context.startActivity(intentBuy);
				}
			});


			m_tempDialog_alternative = dialogWarningSizeLimit.create();
			// AlertDialog.getButton returns the button only after the dialog is shown, so the icon
			// is attached from the show listener rather than before show().
			m_tempDialog_alternative.setOnShowListener(new DialogInterface.OnShowListener()
			{
				
				@Override
				public void onShow(DialogInterface dialogInterface)
				{
					Button button = m_tempDialog_alternative.getButton(DialogInterface.BUTTON_POSITIVE);
					Drawable drawable = p_context.getResources().getDrawable(R.drawable.buy_icon);
					// Places the icon one intrinsic width to the right of the drawable's origin:
					// with a 48 px wide icon the bounds are left 48, top 0, right 96, bottom its
					// intrinsic height.
					drawable.setBounds(drawable.getIntrinsicWidth(), 0, 2 * drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					button.setCompoundDrawables(drawable, null, null, null);
				}
			});
			m_tempDialog_alternative.show();

			l_ret = true;
		}

		return l_ret;
	}
	
	/**
	 * Warning that background work is not available in this edition, with a neutral buy button and
	 * icon. Returns false when p_context is null.
	 */
	public static boolean dialogWarningBackgroundInPremiumVersion (final Context p_context)
	{
		boolean l_ret = false;
		
		if (p_context != null)
		{
			AlertDialog.Builder dialogWarningBackground = new AlertDialog.Builder(p_context);
			
			// Inflated from p_context itself rather than the application context, so the view
			// picks up that context's theme.
			final View tempView = LayoutInflater.from(p_context).inflate(R.layout.dialog_generic_warning, null);
			dialogWarningBackground.setView(tempView);
			
			final TextView warning_message = (TextView) tempView.findViewById(R.id.textMessageGeneralWarning);
			warning_message.setText(
					p_context.getResources().getString(R.string.warning_background_not_available) + "\n\n" +
					p_context.getResources().getString(R.string.buy_cryptoapp_pro_and_remove_limits_forever)
					);
			warning_message.setTextColor(Color.BLACK);
			
			dialogWarningBackground.setNeutralButton(p_context.getResources().getString(R.string.buy_cryptoapp), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					Intent intentBuy = Services.getInstance().getIntentBuy(p_context);
					if (intentBuy != null)
						p_context.startActivity(intentBuy);
				}
			});
			
			m_tempDialog_alternative = dialogWarningBackground.create();
			m_tempDialog_alternative.setOnShowListener(new DialogInterface.OnShowListener()
			{
				
				@Override
				public void onShow(DialogInterface dialogInterface) 
				{
					// The icon goes on BUTTON_NEUTRAL here because the buy action was added with
					// setNeutralButton; asking for the positive button would find no button.
					Button button = m_tempDialog_alternative.getButton(DialogInterface.BUTTON_NEUTRAL);
					Drawable drawable = p_context.getResources().getDrawable(R.drawable.buy_icon);
					drawable.setBounds(drawable.getIntrinsicWidth(), 0, 2 * drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					button.setCompoundDrawables(drawable, null, null, null);
				}
			});
			m_tempDialog_alternative.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}


	
	
	/**
	 * Shows the option menu from the dialog_option layout; every entry first dismisses the menu
	 * through m_tempDialog and then opens its target. Returns false when p_context is null.
	 */
	public static boolean dialogMainMenu (final Context p_context)
	{
		boolean l_ret = false;
		
		if (p_context != null)
		{
			AlertDialog.Builder l_dialogMenu = new AlertDialog.Builder(p_context);
			
			final View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_option,null);
			
			tempView.findViewById(R.id.textMenuBuyCryptoApp).setOnClickListener(new View.OnClickListener() 
			{
	            @Override
	            public void onClick(View v) 
	            {
	            	m_tempDialog.dismiss();
	            	// The purchase intent comes from Services and is started only when it is not
	            	// null.
	            	Intent intentBuy = Services.getInstance().getIntentBuy(p_context);
					if (intentBuy != null)
						p_context.startActivity(intentBuy);
	            }
	        });
			
			tempView.findViewById(R.id.textMenuSettings).setOnClickListener(new View.OnClickListener() 
			{
	            @Override
	            public void onClick(View v) 
	            {
	            	m_tempDialog.dismiss();
	            	Intent intentSettings = new Intent(p_context, SettingsActivity.class); 
					if (intentSettings != null)
						p_context.startActivity(intentSettings);
	            }
	        });
			
			
			tempView.findViewById(R.id.textMenuStats).setOnClickListener(new View.OnClickListener() 
			{
	            @Override
	            public void onClick(View v) 
	            {
	            	m_tempDialog.dismiss();
	            	Intent intentStats = new Intent(p_context, StatsActivity.class); 
					if (intentStats != null)
						p_context.startActivity(intentStats);
	            }
	        });
			
			tempView.findViewById(R.id.textMenuInfo).setOnClickListener(new View.OnClickListener() 
			{
	            @Override
	            public void onClick(View v) 
	            {
	            	m_tempDialog.dismiss();
	            	// dialogInfoApp stores its own dialog in m_tempDialog, replacing the menu's
	            	// reference right after the menu was dismissed.
	            	dialogInfoApp(p_context);
	            }
	        });
			
			final TextView txtRateApp = (TextView) tempView.findViewById(R.id.textMenuRateApp);
			// The rate entry's label is set here from rate_cryptoapp_lite rather than taken as it
			// is from the layout.
			txtRateApp.setText(p_context.getResources().getString(R.string.rate_cryptoapp_lite));
			
			tempView.findViewById(R.id.textMenuRateApp).setOnClickListener(new View.OnClickListener() 
			{
	            @Override
	            public void onClick(View v) 
	            {
	            	m_tempDialog.dismiss();
	            	// The rate intent also comes from Services and is skipped when null.
	            	Intent intentRateApp = Services.getInstance().getRateApp(p_context);
					if (intentRateApp != null)
						p_context.startActivity(intentRateApp);
	            }
	        });
			
			tempView.findViewById(R.id.textMenuHelp).setOnClickListener(new View.OnClickListener() 
			{
	            @Override
	            public void onClick(View v) 
	            {
	            	m_tempDialog.dismiss();
	            	// ACTION_VIEW on a web address lets the system pick a browser for the help
	            	// page.
	            	Intent intentHelp = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/cryptoapp/"));

					if (intentHelp != null)
						p_context.startActivity(intentHelp);
	            }
	        });
			
			tempView.findViewById(R.id.textMenuOtherApps).setOnClickListener(new View.OnClickListener() 
			{
	            @Override
	            public void onClick(View v) 
	            {
	            	m_tempDialog.dismiss();
	            	// The other-apps intent comes from Services and is started only when it is not
	            	// null.
	            	Intent intentOtherApps = Services.getInstance().getIntentOtherApp(p_context);
					if (intentOtherApps != null)
						p_context.startActivity(intentOtherApps);
	            }
	        });
			
			// The view is attached only after all menu listeners are wired; nothing depends on the
			// order because setView just keeps the reference.
			l_dialogMenu.setView(tempView);
			
			m_tempDialog = l_dialogMenu.create();
			m_tempDialog.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}
	
	/**
	 * Shows the dialog_info_app layout with the app name, edition and version, plus a logo that
	 * opens a web page. Returns false when p_context is null.
	 */
	public static boolean dialogInfoApp (final Context p_context)
	{
		boolean l_ret = false;
		
		if (p_context != null)
		{
			AlertDialog.Builder infoApp = new AlertDialog.Builder(p_context);
			
			final View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_info_app,null);
			
			PackageInfo pInfo = null;
			try
			{
				// Queries the app's own package with no flags, only to read versionName.
				pInfo = p_context.getPackageManager().getPackageInfo(p_context.getPackageName(), 0);
			}
			catch (PackageManager.NameNotFoundException e1)
			{
				e1.printStackTrace();
			}
			String versionName = pInfo.versionName;
			
			
			TextView numVersion = (TextView)tempView.findViewById(R.id.textInfoVersionValue);
			// Text is app_name immediately followed by Services.getAppEdition(), then a new line
			// and the version name.
			numVersion.setText(p_context.getResources().getString(R.string.app_name) + Services.getInstance().getAppEdition() + "\n" + versionName);
			
			ImageView devLogo = (ImageView)tempView.findViewById(R.id.deso_droid_info);
			// Tapping the logo starts an ACTION_VIEW intent, so a browser opens the page while
			// this dialog stays open underneath.
			devLogo.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example"));
					
					if (browserIntent != null)
						p_context.startActivity(browserIntent);
				}
			});
			
			infoApp.setView(tempView);
			
			m_tempDialog = infoApp.create();
			m_tempDialog.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}
	
	/**
	 * Rename screen for the last encrypted file, stored in m_tempDialog_alternative_2. It stays
	 * open after each attempt, showing the result in a coloured message, and rebuilds the crypt
	 * result dialog when cancelled. Returns false when p_context is null.
	 */
	public static boolean dialogRenameFileCrypted (final Context p_context)
	{
		boolean l_ret = false;
		
		if (p_context != null)
		{
			AlertDialog.Builder dialog_rename = new AlertDialog.Builder(p_context);
			
			final View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_rename_file,null);
			dialog_rename.setView(tempView);
			
			// The original-name label is filled once and never updated, while the current-name
			// label and the edit box start with the same value; after a rename only the
			// current-name label changes.
			final TextView textOriginalName = (TextView) tempView.findViewById(R.id.textDialogLabelRenameOriginalNameValue); 
			textOriginalName.setText(Services.getInstance().getLastFileNameCrypted());
			
			final TextView textCurrentName = (TextView) tempView.findViewById(R.id.textDialogLabelRenameCurrentNameValue); 
			textCurrentName.setText(Services.getInstance().getLastFileNameCrypted());
			
			final EditText textEditFileName = (EditText) tempView.findViewById(R.id.editTextDialogRenameFile);
			textEditFileName.setText(Services.getInstance().getLastFileNameCrypted());
			
			final TextView textResultMessage = (TextView) tempView.findViewById(R.id.textWarningDialogRenameFile);
			
			Button button_close = (Button) tempView.findViewById(R.id.btnRenameClose);
			
			button_close.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) 
	            {
	            	// cancel() rather than dismiss() so that the cancel listener below runs and
	            	// reopens the result dialog, the same path taken when the user presses Back.
	            	m_tempDialog_alternative_2.cancel();
	            }
	        });
			
			Button button_confirm = (Button) tempView.findViewById(R.id.btnRenameConfirm);
			
			button_confirm.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) 
	            {
	            	// The new name is taken verbatim from the edit box; only
	            	// Services.checkAllowCharacters decides whether it is acceptable.
	            	String l_newName = textEditFileName.getText().toString();

	            	if (Services.checkAllowCharacters(l_newName))
	            	{


	            		File l_originalFile = new File(Services.getInstance().getLastFilePathCrypted());

	            		// The target keeps the original parent folder: renaming /out/a.enc to
	            		// b.enc asks Services.renameFile to move it to /out/b.enc.
	            		if (Services.renameFile(Services.getInstance().getLastFilePathCrypted(), l_originalFile.getParent() + "/" + l_newName))
	            		{
	            			textResultMessage.setTextColor(p_context.getResources().getColor(R.color.custom_green));
	            			textResultMessage.setText(p_context.getResources().getString(R.string.rename_successfull));
	            			// Updating the stored path in Services makes a second rename, the
	            			// share action and the rebuilt result dialog all use the new file
	            			// location.
	            			Services.getInstance().setLastFilePathCrypted(l_originalFile.getParent() + "/" + l_newName);
	            			textCurrentName.setText(Services.getInstance().getLastFileNameCrypted());
	            		}
	            		else
	            		{
	            			// Any false result from renameFile is reported as the name already
	            			// being in use.
	            			textResultMessage.setTextColor(p_context.getResources().getColor(R.color.custom_red));
	            			textResultMessage.setText(p_context.getResources().getString(R.string.name_already_in_use));
	            		}
	            	}
	            	else
	            	{
	            		textResultMessage.setTextColor(p_context.getResources().getColor(R.color.custom_red));
	        			// Rejected characters leave the file and the stored path untouched; the
	        			// user can edit the box and confirm again.
	        			textResultMessage.setText(p_context.getResources().getString(R.string.warning_massage_char_not_allowed));
	            	}

	            }
	        });
			
			// Runs on Close and on Back: it closes the rename dialog and shows dialogCryptDone
			// again, which reads the updated name from Services.
			dialog_rename.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					m_tempDialog_alternative_2.dismiss();
					
					Dialogs.dialogCryptDone(p_context);
				}
			});
			
			m_tempDialog_alternative_2 = dialog_rename.create();
			m_tempDialog_alternative_2.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}
	
	/**
	 * Rename screen for the last decrypted file, built like dialogRenameFileCrypted but reading
	 * and writing the decrypted path in Services, and returning to dialogDecryptDone when
	 * cancelled.
	 */
	public static boolean dialogRenameFileDecrypted (final Context p_context)
	{
		boolean l_ret = false;
		
		if (p_context != null)
		{
			AlertDialog.Builder dialog_rename = new AlertDialog.Builder(p_context);
			
			final View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_rename_file,null);
			dialog_rename.setView(tempView);
			
			final TextView textOriginalName = (TextView) tempView.findViewById(R.id.textDialogLabelRenameOriginalNameValue); 
			textOriginalName.setText(Services.getInstance().getLastFileNameDecrypted());
			
			final TextView textCurrentName = (TextView) tempView.findViewById(R.id.textDialogLabelRenameCurrentNameValue); 
			textCurrentName.setText(Services.getInstance().getLastFileNameDecrypted());
			
			final EditText textEditFileName = (EditText) tempView.findViewById(R.id.editTextDialogRenameFile);
			textEditFileName.setText(Services.getInstance().getLastFileNameDecrypted());
			
			final TextView textResultMessage = (TextView) tempView.findViewById(R.id.textWarningDialogRenameFile);
			
			Button button_close = (Button) tempView.findViewById(R.id.btnRenameClose);
			
			button_close.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) 
	            {
	            	m_tempDialog_alternative_2.cancel();
	            }
	        });
			
			Button button_confirm = (Button) tempView.findViewById(R.id.btnRenameConfirm);
			
			button_confirm.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) 
	            {
	            	String l_newName = textEditFileName.getText().toString();

	            	if (Services.checkAllowCharacters(l_newName))
	            	{


	            		File l_originalFile = new File(Services.getInstance().getLastFilePathDecrypted());

	            		// The target is the original parent folder plus "/" plus the typed name,
	            		// passed to Services.renameFile with the current decrypted path.
	            		if (Services.renameFile(Services.getInstance().getLastFilePathDecrypted(), l_originalFile.getParent() + "/" + l_newName))
	            		{
	            			textResultMessage.setTextColor(p_context.getResources().getColor(R.color.custom_green));
	            			textResultMessage.setText(p_context.getResources().getString(R.string.rename_successfull));
	            			// Storing the new path keeps dialogDecryptDone's open and share
	            			// buttons pointing at the renamed file.
	            			Services.getInstance().setLastFilePathDecrypted(l_originalFile.getParent() + "/" + l_newName);
	            			textCurrentName.setText(Services.getInstance().getLastFileNameDecrypted());
	            		}
	            		else
	            		{
	            			textResultMessage.setTextColor(p_context.getResources().getColor(R.color.custom_red));
	            			textResultMessage.setText(p_context.getResources().getString(R.string.name_already_in_use));
	            		}
	            	}
	            	else
	            	{
	            		textResultMessage.setTextColor(p_context.getResources().getColor(R.color.custom_red));
	        			textResultMessage.setText(p_context.getResources().getString(R.string.warning_massage_char_not_allowed));
	            	}

	            }
	        });
			
			dialog_rename.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					m_tempDialog_alternative_2.dismiss();
					
					// Rebuilds the decrypt result in m_tempDialog_alternative, since the previous
					// one was cleared when rename was chosen.
					Dialogs.dialogDecryptDone(p_context);
				}
			});
			
			m_tempDialog_alternative_2 = dialog_rename.create();
			m_tempDialog_alternative_2.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}
	
	/**
	 * Asks whether to delete or keep the original file before encrypting; proceeding sets the
	 * modality in Services, optionally saves it as a preference, and posts MSG_START_TO_CRYPT.
	 * Only p_context is checked for null before the dialog is built.
	 */
	public static boolean dialogChooseCryptModality (final Context p_context, final Handler p_handler)
	{
		boolean l_ret = false;
		
		if (p_context != null)
		{
			AlertDialog.Builder dialogCryptModality = new AlertDialog.Builder(p_context);
			
			final View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_cancel_original_file,null);
			dialogCryptModality.setView(tempView);
			
			final RadioButton crypt_delete = (RadioButton) tempView.findViewById(R.id.radio_crypt_delete);
			
			final RadioButton crypt_keep = (RadioButton) tempView.findViewById(R.id.radio_crypt_keep);
			final CheckBox remember_choice = (CheckBox) tempView.findViewById(R.id.check_deleteFile_remember_choice);
			final Button btn_proceed = (Button) tempView.findViewById(R.id.button_procedi_deletefile);
			// Proceed starts disabled; clicking either radio enables it, so the handler below
			// normally sees one of them checked.
			btn_proceed.setEnabled(false);
			
			btn_proceed.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					// The outer check still guards the case where neither radio is checked; then
					// the click does nothing and the dialog stays open.
					if (crypt_delete.isChecked() || crypt_keep.isChecked())
					{
						if (crypt_delete.isChecked())
						{
							if (remember_choice.isChecked())
							{
								// Only with the remember box ticked is the choice written to the
								// delete_or_keep_file preference, which dialogSettingCryptMode
								// later reads.
								Services.getInstance().editPreference("delete_or_keep_file", Services.CRYPT_MODALITY.CRYPT_DELETE);
							}
							// The modality is set for this run whether or not it is remembered.
							Services.getInstance().setCryptModality(Services.CRYPT_MODALITY.CRYPT_DELETE);
							m_tempDialog.dismiss();
							// The dialog is dismissed before the message is posted, so the crypt
							// step begins with this dialog already closing.
							p_handler.sendEmptyMessage(CriptFile.MSG_START_TO_CRYPT);
						}
						else if (crypt_keep.isChecked())
						{
							if (remember_choice.isChecked())
							{
								Services.getInstance().editPreference("delete_or_keep_file", Services.CRYPT_MODALITY.CRYPT_KEEP);
							}
							
							// Keep follows the same order as delete: optional preference write,
							// modality for this run, dismiss, then MSG_START_TO_CRYPT.
							Services.getInstance().setCryptModality(Services.CRYPT_MODALITY.CRYPT_KEEP);
							m_tempDialog.dismiss();
							p_handler.sendEmptyMessage(CriptFile.MSG_START_TO_CRYPT);
						}
					}
				}
			});
			
			crypt_delete.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					btn_proceed.setEnabled(true);
					
				}
			});
			
			crypt_keep.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					btn_proceed.setEnabled(true);
				}
			});
			
			
			m_tempDialog = dialogCryptModality.create();
			m_tempDialog.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}
	
	/**
	 * Settings screen for the delete_or_keep_file preference with delete, keep and ask-always
	 * radios; confirming stores the choice and posts MSG_RESUME_ACTIVITY to p_handler. Returns
	 * false when p_context or p_handler is null.
	 */
	public static boolean dialogSettingCryptMode (final Context p_context, final Handler p_handler)
	{
		boolean l_ret = false;
		
		if (p_context != null && p_handler != null)
		{
			AlertDialog.Builder dialogSettingCryptMode = new AlertDialog.Builder(p_context);
			
			final View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_setting_crypt_mode,null);
			dialogSettingCryptMode.setView(tempView);
			
			final RadioButton crypt_delete = (RadioButton) tempView.findViewById(R.id.radio_SettingCryptMode_crypt_delete);
			final RadioButton crypt_keep = (RadioButton) tempView.findViewById(R.id.radio_SettingCryptMode_crypt_keep);
			final RadioButton ask_always = (RadioButton) tempView.findViewById(R.id.radio_SettingCryptMode_ask_always);
			
			// NONE is the fallback when unset and leaves every radio unchecked.
			int l_mode = Services.getInstance().getPreference().getInt("delete_or_keep_file", Services.CRYPT_MODALITY.NONE);
			
			// Each stored constant maps to one radio: ASK to ask_always, CRYPT_DELETE to delete,
			// CRYPT_KEEP to keep.
			if (l_mode == Services.CRYPT_MODALITY.ASK)
			{
				ask_always.setChecked(true);
			}
			else if (l_mode == Services.CRYPT_MODALITY.CRYPT_DELETE)
			{
				crypt_delete.setChecked(true);
			}
			else if (l_mode == Services.CRYPT_MODALITY.CRYPT_KEEP)
			{
				crypt_keep.setChecked(true);
			}
			
			final Button button_confirm = (Button) tempView.findViewById(R.id.button_confirm_settingCryptMode);
			button_confirm.setOnClickListener(new OnClickListener() 
			{
	            @Override
	            public void onClick(View v) 
	            {
	            	// With nothing checked, NONE is stored.
	            	int l_currentMode = Services.CRYPT_MODALITY.NONE;
	            	
	            	if (crypt_delete.isChecked())
	            		l_currentMode = Services.CRYPT_MODALITY.CRYPT_DELETE;
	            	else if (crypt_keep.isChecked())
	            		l_currentMode = Services.CRYPT_MODALITY.CRYPT_KEEP;
	            	else if (ask_always.isChecked())
	            		l_currentMode = Services.CRYPT_MODALITY.ASK;
	            	
	            	// The preference is written before the message is posted, so the activity
	            	// resuming on MSG_RESUME_ACTIVITY reads the new value.
	            	Services.getInstance().editPreference("delete_or_keep_file", l_currentMode);
	            	
	            	p_handler.sendEmptyMessage(SettingsActivity.MSG_RESUME_ACTIVITY);

	            	// Dismissed last, after the handler message is queued.
	            	m_tempDialog.dismiss();
	            }
	        });
			
			m_tempDialog = dialogSettingCryptMode.create();
			m_tempDialog.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}
	
	/**
	 * Shows name, path and, for regular files, the formatted size of an Option entry. Returns
	 * false when p_context or p_option is null.
	 */
	public static boolean dialogFileInformer (final Context p_context, final Option p_option)
	{
		boolean l_ret = false;
		
		if (p_context != null && p_option != null)
		{
			AlertDialog.Builder dialogInfoFile = new AlertDialog.Builder(p_context);
			
			final View tempView = LayoutInflater.from(p_context.getApplicationContext()).inflate(R.layout.dialog_info_file,null);
			dialogInfoFile.setView(tempView);
			
			final TextView textNameValue = ((TextView) tempView.findViewById(R.id.fileInfoTextNameValue));
			// Name and path come straight from the Option; the path is also used to build the File
			// checked below.
			textNameValue.setText(p_option.getName());
			
			final TextView textPathValue = ((TextView) tempView.findViewById(R.id.fileInfoTextPathValue));
			textPathValue.setText(p_option.getPath());
			
			final TextView textSizeValue = ((TextView) tempView.findViewById(R.id.fileInfoTextDimensionValue));
			final TextView textSizeTitle = ((TextView) tempView.findViewById(R.id.fileInfoTextDimension));

			File l_file = new File(p_option.getPath());
			
			if (l_file != null)
			{
				// isFile() is false for directories and for paths that do not exist, and both
				// cases hide the size row.
				if (l_file.isFile())
					textSizeValue.setText(Services.getStringFromLongValue(l_file.length()));
				else
				{
					// not a regular file: hide the size row
					textSizeValue.setVisibility(View.GONE);
					textSizeTitle.setVisibility(View.GONE);
				}
			}
			
			dialogInfoFile.setNeutralButton(p_context.getResources().getString(R.string.close), new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Dismisses through m_tempDialog, which must still hold this dialog when Close
					// is pressed.
					m_tempDialog.dismiss();
				}
			});
			
			m_tempDialog = dialogInfoFile.create();
			m_tempDialog.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}
	
	/**
	 * Limit warning shown before video recording: Services.MAX_VIDEO_LENGHT_CRYPT_SEC and
	 * Services.CRYPT_SIZE_LIMIT. Record sends MSG_SELECT_TAKE_VIDEO_LITE to p_handler, and buy
	 * starts the purchase intent.
	 */
	public static boolean dialogWarningRecordVideoLimit (final Context p_context, final Handler p_handler)
	{
		boolean l_ret = false;
		
		if (p_context != null)
		{
			AlertDialog.Builder dialogWarningRecordVideoLimit = new AlertDialog.Builder(p_context);
			
			// Inflated from p_context itself, so the view gets that context's theme rather than
			// the application's.
			final View tempView = LayoutInflater.from(p_context).inflate(R.layout.dialog_generic_warning, null);
			dialogWarningRecordVideoLimit.setView(tempView);
			
			final TextView warning_message = (TextView) tempView.findViewById(R.id.textMessageGeneralWarning);
			// The message stacks the start text, the maximum length in seconds, the maximum size
			// formatted from CRYPT_SIZE_LIMIT, the end text and the upgrade text, separated by
			// blank lines.
			String l_message = p_context.getResources().getString(R.string.warning_video_limit_lite_start) + "\n\n" +
					p_context.getResources().getString(R.string.max_lenght) + " " + Services.MAX_VIDEO_LENGHT_CRYPT_SEC + " s. " + "\n\n" +
					p_context.getResources().getString(R.string.max_size) + " " + Services.getStringFromLongValue(Services.CRYPT_SIZE_LIMIT) + "\n\n" +
					p_context.getResources().getString(R.string.warning_video_limit_lite_end) + " " + "\n\n" +
					p_context.getResources().getString(R.string.buy_cryptoapp_pro_and_remove_limits_forever);
			warning_message.setText(l_message);
			warning_message.setTextColor(Color.BLACK);
			
			
			dialogWarningRecordVideoLimit.setNegativeButton(p_context.getResources().getString(R.string.buy_cryptoapp), new DialogInterface.OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Buy always closes this warning, but the picker underneath in m_tempDialog is
					// dismissed only when a purchase intent exists; with none the user is back at
					// the picker.
					dialog.dismiss();
					Intent intentBuy = Services.getInstance().getIntentBuy(p_context);
					if (intentBuy != null)
					{
						m_tempDialog.dismiss();
						p_context.startActivity(intentBuy);
					}
				}
			});
			
			dialogWarningRecordVideoLimit.setPositiveButton(p_context.getResources().getString(R.string.record_video), new DialogInterface.OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					// The record choice posts MSG_SELECT_TAKE_VIDEO_LITE to the same handler that
					// received the picker's other messages.
					if (p_handler != null)
					{
						// Closes the selection dialog underneath before the message is sent. With a
						// null handler the selection dialog stays open and nothing is sent.
						m_tempDialog.dismiss();
						p_handler.sendEmptyMessage(CriptFile.MSG_SELECT_TAKE_VIDEO_LITE);
					}
				}
			});
			
			
			// This warning takes the alternative slot so m_tempDialog still points at the picker
			// that the buttons above close.
			m_tempDialog_alternative = dialogWarningRecordVideoLimit.create();
			m_tempDialog_alternative.setOnShowListener(new DialogInterface.OnShowListener()
			{
				
				@Override
				public void onShow(DialogInterface dialogInterface) 
				{
					// The buy action was added as the negative button, so its icon is attached
					// through BUTTON_NEGATIVE once the dialog is shown.
					Button button = m_tempDialog_alternative.getButton(DialogInterface.BUTTON_NEGATIVE);
					Drawable drawable = p_context.getResources().getDrawable(R.drawable.buy_icon);
					// Unlike the size-limit dialog, the buy icon sits at its origin here: bounds
					// from 0,0 to its intrinsic width and height.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					button.setCompoundDrawables(drawable, null, null, null);
					
					Button button_video = m_tempDialog_alternative.getButton(DialogInterface.BUTTON_POSITIVE);
					Drawable drawable_video = p_context.getResources().getDrawable(R.drawable.icon_record_video);
					drawable_video.setBounds(0, 0, 5 + drawable.getIntrinsicWidth(),5 + drawable.getIntrinsicHeight());
					button_video.setCompoundDrawables(drawable_video, null, null, null);
				}
			});
			
			m_tempDialog_alternative.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}
	
	/**
	 * Audio counterpart of dialogWarningRecordVideoLimit. Only the size limit is shown, and record
	 * sends MSG_SELECT_TAKE_AUDIO_LITE.
	 */
	public static boolean dialogWarningRecordAudioLimit (final Context p_context, final Handler p_handler)
	{
		boolean l_ret = false;
		
		if (p_context != null)
		{
			AlertDialog.Builder dialogWarningRecordAudioLimit = new AlertDialog.Builder(p_context);
			
			final View tempView = LayoutInflater.from(p_context).inflate(R.layout.dialog_generic_warning, null);
			dialogWarningRecordAudioLimit.setView(tempView);
			
			final TextView warning_message = (TextView) tempView.findViewById(R.id.textMessageGeneralWarning);
			// The message has the start text, the maximum size formatted from CRYPT_SIZE_LIMIT and
			// the upgrade text, separated by blank lines, with no length limit.
			String l_message = p_context.getResources().getString(R.string.warning_audio_limit_lite_start) + "\n\n" +
					p_context.getResources().getString(R.string.max_size) + " " + Services.getStringFromLongValue(Services.CRYPT_SIZE_LIMIT) + "\n\n" +
					p_context.getResources().getString(R.string.buy_cryptoapp_pro_and_remove_limits_forever);
			warning_message.setText(l_message);
			warning_message.setTextColor(Color.BLACK);
			
			
			dialogWarningRecordAudioLimit.setNegativeButton(p_context.getResources().getString(R.string.buy_cryptoapp), new DialogInterface.OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					Intent intentBuy = Services.getInstance().getIntentBuy(p_context);
					if (intentBuy != null)
					{
						// As in the video warning, the picker in m_tempDialog is closed only when
						// a purchase intent is available.
						m_tempDialog.dismiss();
						p_context.startActivity(intentBuy);
					}
				}
			});
			
			dialogWarningRecordAudioLimit.setPositiveButton(p_context.getResources().getString(R.string.record_audio), new DialogInterface.OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					if (p_handler != null)
					{
						// The picker is closed before MSG_SELECT_TAKE_AUDIO_LITE is posted; with a
						// null handler nothing is sent and the picker stays open.
						m_tempDialog.dismiss();
						p_handler.sendEmptyMessage(CriptFile.MSG_SELECT_TAKE_AUDIO_LITE);
					}
				}
			});
			
			
			m_tempDialog_alternative = dialogWarningRecordAudioLimit.create();
			m_tempDialog_alternative.setOnShowListener(new DialogInterface.OnShowListener()
			{
				
				@Override
				public void onShow(DialogInterface dialogInterface) 
				{
					Button button = m_tempDialog_alternative.getButton(DialogInterface.BUTTON_NEGATIVE);
					Drawable drawable = p_context.getResources().getDrawable(R.drawable.buy_icon);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					button.setCompoundDrawables(drawable, null, null, null);
					
					// The record button is positive, and its microphone icon is attached from the
					// show listener together with the buy icon.
					Button button_audio = m_tempDialog_alternative.getButton(DialogInterface.BUTTON_POSITIVE);
					Drawable drawable_audio = p_context.getResources().getDrawable(R.drawable.icon_microphone);
					drawable_audio.setBounds(0, 0, 5 + drawable.getIntrinsicWidth(),5 + drawable.getIntrinsicHeight());
					button_audio.setCompoundDrawables(drawable_audio, null, null, null);
				}
			});
			
			m_tempDialog_alternative.show();
			
			l_ret = true;
		}
		
		return l_ret;
	}
	
}
