package com.mivevex.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mivevex.ContainerFragment;
import com.mivevex.R;

import com.mivevex.util.UtilAppBase;
import com.mivevex.util.UtilDowordsBase;
import com.mivevex.widget.FragmentStatusManager;
import com.tendcloud.tenddata.TCAgent;

public class UserLoginFragment extends Fragment
{
	private static final String LOG_TAG = "UserLoginFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.v(LOG_TAG, "onCreateView");

		View view = inflater.inflate(R.layout.user_login, container, false);

		MyOnClickListener btnClickListener = new MyOnClickListener();
		Button button = (Button) view.findViewById(R.id.btnMivevex);
		button.setOnClickListener(btnClickListener);
		button = (Button) view.findViewById(R.id.btnQQ);
		button.setOnClickListener(btnClickListener);
		button = (Button) view.findViewById(R.id.btnSina);
		button.setOnClickListener(btnClickListener);

		return view;
	}

	public interface EasyLoginCallback
	{
		void onLoginResult(boolean success);
	}

	/**
	 * The login screens' callback: a success shows the main screen, a refusal tells the server's
	 * reason.
	 */
	public static class HintLoginCallback implements EasyLoginCallback
	{
		@Override
		public void onLoginResult(boolean success)
		{
			if (success)
			{
				ContainerFragment.GetLoginFragment().doLoginSuccess();
			}
			else
			{
				UtilDowordsBase.HintMsg(UserInfo.self().getLastError());
			}
		}
	}

	/**
	 * Logs in again with the stored user id, on a worker thread, and reports the result to the
	 * callback on the main thread.
	 */
	public void doStartMivevex(final EasyLoginCallback callback)
	{
		final int user_id = UtilAppBase.DataGetInt(UtilAppBase.KEY_LOGIN_USER_ID, -1);
		doLogin("LoginByID.php?userid=" + user_id, callback);
	}

	/**
	 * Sends a login request (see UserInfo.doLogin) on a worker thread and reports the result to the
	 * callback on the main thread.
	 */
	public void doLogin(final String pageAndQuery, final EasyLoginCallback callback)
	{
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final boolean success = UserInfo.self().doLogin(pageAndQuery);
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

	/**
	 * After a login from the login screens: closes them and shows the main screen.
	 */
	public void doLoginSuccess()
	{
		FragmentStatusManager mgr = ContainerFragment.GetStatusMgr();
		while (mgr.GetSize() > 0)
		{
			mgr.GoBack();
		}
		ContainerFragment.ShowFragment(this, false);
		ContainerFragment.GetViewWelcome().doLoginSuccess();
	}

	class MyOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				switch (v.getId())
				{
				case R.id.btnMivevex:
					TCAgent.onEvent(getActivity(), "登录", "点击 账号登录");
					ContainerFragment.GetStatusMgr().ShowOnTop(ContainerFragment.GetUserLoginETFragment());
					break;
				case R.id.btnQQ:
					TCAgent.onEvent(getActivity(), "登录", "点击 QQ登录");
					ContainerFragment.GetThirdConnectFragment().doThirdLogin("qq");
					break;
				case R.id.btnSina:
					TCAgent.onEvent(getActivity(), "登录", "点击 新浪微博登录");
					ContainerFragment.GetThirdConnectFragment().doThirdLogin("sina");
					break;
				default:
					break;
				}
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG, "MyOnClickListener_Exception");
			}
		}
	}
}
