package com.mivevex.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.mivevex.view.ViewDialog;

import java.io.File;

/**
 * The app's folders for sounds and hints shown through its own dialog.
 */
public class UtilDowordsBase
{
	private static final String LOG_TAG = "UtilDowordsBase";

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

	// The folder is made on first use.
	private static String getDir(String path)
	{
		new File(path).mkdirs();
		return path;
	}

	public static void PlaySoundBySettingLang(String word)
	{
	}
}
