/*
 * Keeps the current activity, set through setActivity, and stores small values in a private
 * SharedPreferences file. The preferences are reached through that activity's application context.
 * Every Data* method and both app-info lookups dereference sActivity, so setActivity must run
 * first or they throw NullPointerException. Writes use commit, which completes the disk write
 * before returning on the calling thread. Int arrays are stored as comma-separated strings.
 */
package com.mivevex.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The current activity and the app's small key-value store, kept across restarts.
 */
public class UtilAppBase
{
	private static final String LOG_TAG = "UtilAppBase";
	/**
	 * The preferences file name. Changing it leaves every stored value behind in the old file.
	 */
	private static final String PREFS_NAME = "mivevex";

	/**
	 * Keys into the preferences file. Renaming a key's string makes values stored under the old
	 * name unreadable.
	 */
	public static final String KEY_LAST_ITEM = "last_item";
	/**
	 * UserInfo.doLogin writes the user id here, doLogout writes -1, and
	 * UserLoginFragment.doStartMivevex reads it with -1 as the default.
	 */
	public static final String KEY_LOGIN_USER_ID = "login_user_id";
	public static final String KEY_MEANING_STATE = "meaning_state";
	public static final String KEY_MEANING_WORDS_ORDER_0 = "meaning_words_order_0";
	public static final String KEY_MEANING_WORDS_ORDER_1 = "meaning_words_order_1";
	public static final String KEY_MEANING_WORDS_RANDOM_0 = "meaning_words_random_0";
	public static final String KEY_MEANING_WORDS_RANDOM_1 = "meaning_words_random_1";
	public static final String KEY_SPEAK_STATE = "speak_state";
	public static final String KEY_SPEAK_WORDS_ORDER_0 = "speak_words_order_0";
	public static final String KEY_SPEAK_WORDS_ORDER_1 = "speak_words_order_1";
	public static final String KEY_SPEAK_WORDS_RANDOM_0 = "speak_words_random_0";
	public static final String KEY_SPEAK_WORDS_RANDOM_1 = "speak_words_random_1";
	public static final String KEY_SPELL_STATE = "spell_state";
	public static final String KEY_SPELL_WORDS_ORDER_0 = "spell_words_order_0";
	public static final String KEY_SPELL_WORDS_ORDER_1 = "spell_words_order_1";
	public static final String KEY_SPELL_WORDS_RANDOM_0 = "spell_words_random_0";
	public static final String KEY_SPELL_WORDS_RANDOM_1 = "spell_words_random_1";
	public static final String KEY_SETTING_COURSE_ID = "setting_course_id";
	public static final String KEY_SETTING_COURSE_WORD_COUNT = "setting_course_word_count";
	public static final String KEY_SETTING_LANG_TYPE = "setting_lang_type";
	public static final String KEY_SETTING_MIC_TYPE = "setting_mic_type";
	public static final String KEY_SETTING_MODE_DAY = "setting_mode_day";
	public static final String KEY_SETTING_RAND_WORDS = "setting_rand_words";
	public static final String KEY_SETTING_SOUND_ON = "setting_sound_on";
	public static final String KEY_USER_BUY_NEW_ONE = "user_buy_new_one";
	public static final String KEY_VIEW_WELCOM_FIRST_USE_WORD_DICT = "view_welcom_first_use_word_dict";
	public static final String KEY_WORD_COURSE_NICK_NAME = "word_course_nick_name";
	public static final String KEY_WORD_CUR_PAGE = "word_cur_page";
	public static final String KEY_WORD_DICT_UNPZIP = "word_dict_unzip";
	public static final String KEY_WORD_INDEXS = "word_indexs";
	public static final String KEY_WORD_SEL_ALL = "word_sel_all";

	private static Activity sActivity = null;

	public static void setActivity(Activity activity)
	{
		sActivity = activity;
	}

	public static Activity getActivity()
	{
		return sActivity;
	}

	/**
	 * Fetched on each call rather than cached, so it follows whichever activity was set last.
	 */
	private static SharedPreferences prefs()
	{
		return sActivity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int DataGetInt(String key, int defValue)
	{
		return prefs().getInt(key, defValue);
	}

	public static void DataSetInt(String key, int value)
	{
		// commit blocks until the value is written, so a read right after sees it.
		prefs().edit().putInt(key, value).commit();
	}

	public static boolean DataGetBoolean(String key, boolean defValue)
	{
		return prefs().getBoolean(key, defValue);
	}

	public static void DataSetBoolean(String key, boolean value)
	{
		prefs().edit().putBoolean(key, value).commit();
	}

	public static String DataGetString(String key, String defValue)
	{
		return prefs().getString(key, defValue);
	}

	public static void DataSetString(String key, String value)
	{
		prefs().edit().putString(key, value).commit();
	}

	/**
	 * Stored as comma separated numbers; nothing stored gives an empty array.
	 */
	public static int[] DataGetIntArray(String key)
	{
		// A missing key reads as "", which falls into the empty-array case below.
		String text = prefs().getString(key, "");
		if (text.length() == 0)
		{
			return new int[0];
		}
		// For example "3,7,12" becomes {3, 7, 12}. Text that is not a number throws
		// NumberFormatException out of this method.
		String[] items = text.split(",");
		int[] values = new int[items.length];
		for (int i = 0; i < items.length; i++)
		{
			values[i] = Integer.parseInt(items[i]);
		}
		return values;
	}

	public static void DataSetIntArray(String key, int[] values)
	{
		// Joins values with commas and no trailing comma; {3, 7, 12} is stored as "3,7,12". An
		// empty array stores "", which reads back as an empty array.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < values.length; i++)
		{
			if (i > 0)
			{
				text.append(',');
			}
			text.append(values[i]);
		}
		prefs().edit().putString(key, text.toString()).commit();
	}

	public static String getAppVersion()
	{
		try
		{
			return sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(LOG_TAG, e.toString());
			// Returns an empty string when the package cannot be found.
			return "";
		}
	}

	/**
	 * A meta-data value of the application in the manifest, or null when it has none.
	 */
	public static String getAppMetaData(String key)
	{
		try
		{
			ApplicationInfo info = sActivity.getPackageManager().getApplicationInfo(
					sActivity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// metaData is null when the application declares no meta-data; otherwise getString
			// gives null for an absent key.
			return metaData == null ? null : metaData.getString(key);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(LOG_TAG, e.toString());
			return null;
		}
	}
}
