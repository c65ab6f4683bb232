/*
 * Account login screen. It reads a user name and a password, refuses to go on if either is empty,
 * and passes a Login.php query to the login fragment's doLogin. doLogin runs UserInfo.doLogin on a
 * worker thread and reports to HintLoginCallback on the main thread. The back button pops this
 * screen, and the register link pushes the register screen on top.
 */
package com.mivevex.user;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.util.UtilDowordsBase;
import com.tendcloud.tenddata.TCAgent;

/**
 * 账号登录: 用户名和密码
 */
public class UserLoginETFragment extends Fragment
{
	private static final String LOG_TAG = "UserLoginETFragment";

	/**
	 * Set in onCreateView and read by onClickLogin, so they are null until the view exists.
	 */
	private EditText mEditTextUserName = null;
	private EditText mEditTextPassword = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.v(LOG_TAG, "onCreateView");

		View view = inflater.inflate(R.layout.user_login_et, container, false);

		mEditTextUserName = (EditText) view.findViewById(R.id.editTextUserName);
		mEditTextPassword = (EditText) view.findViewById(R.id.editTextPassword);

		// One listener serves all three views and picks the action by view id.
		MyOnClickListener btnClickListener = new MyOnClickListener();
		Button button = (Button) view.findViewById(R.id.btnBack);
		button.setOnClickListener(btnClickListener);
		button = (Button) view.findViewById(R.id.btnLogin);
		button.setOnClickListener(btnClickListener);
		TextView textViewRegister = (TextView) view.findViewById(R.id.textViewRegister);
		textViewRegister.setOnClickListener(btnClickListener);

		return view;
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
				case R.id.btnBack:
					ContainerFragment.GetStatusMgr().GoBack();
					break;
				case R.id.btnLogin:
					TCAgent.onEvent(getActivity(), "登录", "点击 登录");
					onClickLogin();
					break;
				case R.id.textViewRegister:
					TCAgent.onEvent(getActivity(), "登录", "点击 注册");
					ContainerFragment.GetStatusMgr().ShowOnTop(ContainerFragment.GetUserRegisterFragment());
					break;
				default:
					break;
				}
			}
			catch (Exception e)
			{
				// Only this fixed text is logged; the exception itself is dropped and the screen
				// stays as it is.
				Log.e(LOG_TAG, "MyOnClickListener_Exception");
			}
		}

		private void onClickLogin()
		{
			// Only the name is trimmed; spaces typed in the password are kept and sent.
			String name = mEditTextUserName.getText().toString().trim();
			String password = mEditTextPassword.getText().toString();
			if (name.length() == 0 || password.length() == 0)
			{
				UtilDowordsBase.HintMsg("请输入用户名和密码！");
				return;
			}

			// Uri.encode escapes characters that would break the query; for example "a&b" is sent
			// as "a%26b". The call returns at once, and the result arrives later through the
			// callback.
			ContainerFragment.GetLoginFragment().doLogin("Login.php?username=" + Uri.encode(name)
					+ "&password=" + Uri.encode(password), new UserLoginFragment.HintLoginCallback());
		}
	}
}
