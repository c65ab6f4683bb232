/*
 * Reads the music volume, toggles or hides the soft keyboard, reports free bytes on external and
 * internal storage, and hints when external storage goes away. The volume and keyboard methods
 * reach system services through UtilAppBase.getActivity(), so an activity must be set first.
 * registerSDCardListener and unregisterSDCardListener are paired through the two static fields.
 */
package com.mivevex.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The device: music volume, the soft keyboard, free storage and the SD card's state.
 */
public class UtilEnvBase
{
	private static final String LOG_TAG = "UtilEnvBase";

	private static BroadcastReceiver sSDCardReceiver = null;
	/**
	 * The context the receiver was registered on, kept so that unregistering uses the same one.
	 */
	private static Context sSDCardContext = null;

	/**
	 * The music stream's volume, from 0 to 1.
	 */
	public static float getSysMusicVolume()
	{
		AudioManager am = (AudioManager) UtilAppBase.getActivity().getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Guards the division below; a non-positive maximum reads as silent.
		if (max <= 0)
		{
			return 0;
		}
		// For example, volume 5 out of a maximum of 15 gives about 0.33, which
		// PlaySoundBySettingLang passes to MediaPlayer.setVolume.
		return (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
	}

	public static void showSoftInput()
	{
		InputMethodManager imm = (InputMethodManager) UtilAppBase.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the keyboard: it is shown if hidden and hidden if shown.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public static void hideSoftInput(EditText editText)
	{
		InputMethodManager imm = (InputMethodManager) UtilAppBase.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Free bytes on the SD card, 0 when none is mounted.
	 */
	public static long getSDCardAvailableSize()
	{
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			return 0;
		}
		// Free bytes counted for this app on the external storage root.
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}

	public static long getAvailableInternalMemorySize()
	{
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}

	/**
	 * Tells the user when the SD card, which holds the word sounds, goes away.
	 */
	public static void registerSDCardListener(Activity activity)
	{
		sSDCardReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Log.v(LOG_TAG, intent.getAction());
				UtilDowordsBase.HintMsg("SD卡已不可用，单词语音将无法播放和下载。");
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media intents carry a file: URI of the mount point, so the filter needs this scheme to
		// match them.
		filter.addDataScheme("file");
		sSDCardContext = activity.getApplicationContext();
		sSDCardContext.registerReceiver(sSDCardReceiver, filter);
	}

	public static void unregisterSDCardListener()
	{
		// Does nothing if no receiver is registered, so repeated calls are harmless.
		if (sSDCardReceiver != null)
		{
			sSDCardContext.unregisterReceiver(sSDCardReceiver);
			sSDCardReceiver = null;
		}
	}
}
