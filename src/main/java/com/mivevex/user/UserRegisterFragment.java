/*
 * Registration screen. It checks that a name and password were given and that both password fields
 * match, then sends Register.php through the login fragment's doLogin. A success goes through the
 * same path as a login: UserInfo is filled, the id is stored, and HintLoginCallback shows the main
 * screen. Back pops this screen.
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

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.util.UtilDowordsBase;
import com.tendcloud.tenddata.TCAgent;

/**
 * 注册新账号, 注册成功即登录
 */
public class UserRegisterFragment extends Fragment
{
	private static final String LOG_TAG = "UserRegisterFragment";

	private EditText mEditTextUserName = null;
	private EditText mEditTextPassword = null;
	/**
	 * The repeated password, used only for the match check.
	 */
	private EditText mEditTextPassword2 = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.v(LOG_TAG, "onCreateView");

		View view = inflater.inflate(R.layout.user_register, container, false);

		mEditTextUserName = (EditText) view.findViewById(R.id.editTextUserName);
		mEditTextPassword = (EditText) view.findViewById(R.id.editTextPassword);
		mEditTextPassword2 = (EditText) view.findViewById(R.id.editTextPassword2);

		MyOnClickListener btnClickListener = new MyOnClickListener();
		Button button = (Button) view.findViewById(R.id.btnBack);
		button.setOnClickListener(btnClickListener);
		button = (Button) view.findViewById(R.id.btnRegister);
		button.setOnClickListener(btnClickListener);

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
				case R.id.btnRegister:
					TCAgent.onEvent(getActivity(), "登录", "点击 注册新账号");
					onClickRegister();
					break;
				default:
					break;
				}
			}
			catch (Exception e)
			{
				// The exception is swallowed, so a failed click leaves the screen unchanged.
				Log.e(LOG_TAG, "MyOnClickListener_Exception");
			}
		}

		private void onClickRegister()
		{
			String name = mEditTextUserName.getText().toString().trim();
			String password = mEditTextPassword.getText().toString();
			if (name.length() == 0 || password.length() == 0)
			{
				UtilDowordsBase.HintMsg("请输入用户名和密码！");
				return;
			}
			// Both fields are compared untrimmed, so "abc " and "abc" count as different.
			if (!password.equals(mEditTextPassword2.getText().toString()))
			{
				UtilDowordsBase.HintMsg("两次输入的密码不一致！");
				return;
			}

			// The query is built the same way as on the login screen, with both values
			// percent-escaped.
			ContainerFragment.GetLoginFragment().doLogin("Register.php?username=" + Uri.encode(name)
					+ "&password=" + Uri.encode(password), new UserLoginFragment.HintLoginCallback());
		}
	}
}
