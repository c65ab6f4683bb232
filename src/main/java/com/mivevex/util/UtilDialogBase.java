/*
 * Wraps a Dialog so that show() displays it and posts a dismiss after 2000 ms, or after the delay
 * given.
 */
package com.mivevex.util;

import android.app.Dialog;
import android.os.Handler;

public class UtilDialogBase
{
	/**
	 * A dialog that closes by itself after a while.
	 */
	public static class AutoCloseDialog
	{
		private static final long DEFAULT_SHOW_MILLIS = 2000;

		private Dialog mDialog;
		/**
		 * Bound to the looper of the thread that constructs the wrapper; the dismiss runs there.
		 */
		private Handler mHandler = new Handler();

		public AutoCloseDialog(Dialog dialog)
		{
			mDialog = dialog;
		}

		public void show()
		{
			show(DEFAULT_SHOW_MILLIS);
		}

		public void show(long millis)
		{
			mDialog.show();
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Skips the dismiss if the dialog was already closed.
					if (mDialog.isShowing())
					{
						mDialog.dismiss();
					}
				}
			}, millis);
		}
	}
}
