package com.mivevex.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivevex.R;

import com.mivevex.util.UtilAppBase;

public class UserLoginFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.user_login, container, false);
	}

	public interface EasyLoginCallback
	{
		void onLoginResult(boolean success);
	}

	/**
	 * Logs in again with the stored user id, on a worker thread, and reports the result to the
	 * callback on the main thread.
	 */
	public void doStartMivevex(final EasyLoginCallback callback)
	{
		final int user_id = UtilAppBase.DataGetInt(UtilAppBase.KEY_LOGIN_USER_ID, -1);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final boolean success = UserInfo.self().doLogin("LoginByID.php?userid=" + user_id);
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						callback.onLoginResult(success);
					}
				});
			}
		}, "登录线程").start();
	}
}
