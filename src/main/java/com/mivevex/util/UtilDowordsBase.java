package com.mivevex.util;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mivevex.ContainerFragment;
import com.mivevex.view.ViewDialog;
import com.mivevex.widget.SettingFragment;

import java.io.File;
import java.io.FileInputStream;

/**
 * The app's folders for sounds and hints shown through its own dialog.
 */
public class UtilDowordsBase
{
	private static final String LOG_TAG = "UtilDowordsBase";
	private static MediaPlayer sPlayer = null;

	/**
	 * Shows the message in the app's dialog with an OK button. Callable from any thread: the
	 * dialog is always shown on the main thread.
	 */
	public static void HintMsg(final String msg)
	{
		runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				ViewDialog.self().show(msg, true);
			}
		});
	}

	public static void HintMsg(final String msg, final String title)
	{
		runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				ViewDialog.self().show(msg, title, true);
			}
		});
	}

	private static void runOnMainThread(Runnable runnable)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			runnable.run();
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	public static String getDowordsSoundDir()
	{
		return getDir(Environment.getExternalStorageDirectory().getPath() + "/Dowords");
	}

	public static String getDowordsSoundUsaDir()
	{
		return getDir(getDowordsSoundDir() + "/SoundUsa");
	}

	public static String getDowordsSoundEngDir()
	{
		return getDir(getDowordsSoundDir() + "/SoundEng");
	}

	public static String getDowordsSoundPackDir()
	{
		return getDir(getDowordsSoundDir() + "/SoundPack");
	}

	public static String getDowordsSoundFollowRecordDir()
	{
		return getDir(getDowordsSoundDir() + "/FollowRecord");
	}

	public static String getDowordsSoundSpeakRecordDir()
	{
		return getDir(getDowordsSoundDir() + "/SpeakRecord");
	}

	// The folder is made on first use.
	private static String getDir(String path)
	{
		new File(path).mkdirs();
		return path;
	}

	/**
	 * Plays the word's sound for the accent set, releasing the sound played before. A missing
	 * file is only logged.
	 */
	public static void PlaySoundBySettingLang(String word)
	{
		PlaySoundBySettingLang(word, null);
	}

	/**
	 * As above; the listener hears the end of the sound (never when a later sound released it).
	 */
	public static void PlaySoundBySettingLang(String word, MediaPlayer.OnCompletionListener listener)
	{
		String fileName = getDowordsSoundUsaDir() + "/" + word + ".mp3";
		if (ContainerFragment.GetSettingFragment().GetLangType() == SettingFragment.LANG_TYPE.TYPE_ENG)
		{
			fileName = getDowordsSoundEngDir() + "/" + word + ".mp3";
		}
		try
		{
			if (sPlayer != null)
			{
				sPlayer.release();
				sPlayer = null;
			}
			sPlayer = new MediaPlayer();
			sPlayer.setOnCompletionListener(listener);
			float volume = UtilEnvBase.getSysMusicVolume();
			sPlayer.setVolume(volume, volume);
			FileInputStream fis = UtilFileBase.GetFISFromEncodeFile(fileName);
			sPlayer.setDataSource(fis.getFD());
			fis.close();
			sPlayer.prepare();
			sPlayer.start();
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "PlaySoundBySettingLang() Exception: " + fileName);
		}
	}
}
