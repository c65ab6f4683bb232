package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the TalkingData analytics service, which can't be reached here: every call is
 * only written to the log.
 */
public class TCAgent
{
	private static final String LOG_TAG = "TCAgent";

	public static void onEvent(Context context, String eventId)
	{
		Log.i(LOG_TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label)
	{
		Log.i(LOG_TAG, "event " + eventId + " / " + label);
	}

	public static void onError(Context context, Throwable e)
	{
		Log.e(LOG_TAG, "error", e);
	}

	public static void onResume(Context context)
	{
		Log.i(LOG_TAG, "resume " + context);
	}

	public static void onPause(Context context)
	{
		Log.i(LOG_TAG, "pause " + context);
	}
}
