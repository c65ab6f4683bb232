/*
 * Binds an email to the current account. The email must be non-empty and match the platform's
 * email pattern. A worker thread then sends BindEmail.php with UserInfo's current id and loginnum,
 * and posts the result as a Message to UIMsgHandler. A result of 1 closes the login screens
 * through doLoginSuccess; anything else shows the server's text, or a communication-failure text.
 */
package com.mivevex.user;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.util.UtilAppBase;
import com.mivevex.util.UtilDowordsBase;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

/**
 * 第三方账号首次登录后绑定邮箱, 绑定成功即登录
 */
public class UserThirdBindEmailFragment extends Fragment
{
	private static final String LOG_TAG = "UserThirdBindEmailFragment";

	private EditText mEditTextEmail = null;
	/**
	 * Created when the fragment is constructed, so it is bound to that thread's looper; messages
	 * are handled there.
	 */
	private UIMsgHandler mUIMsgHandler = new UIMsgHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.v(LOG_TAG, "onCreateView");

		View view = inflater.inflate(R.layout.user_third_bind_email, container, false);

		mEditTextEmail = (EditText) view.findViewById(R.id.editText);

		Button button = (Button) view.findViewById(R.id.btnBind);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TCAgent.onEvent(getActivity(), "登录", "点击 绑定邮箱");
				onClickBind();
			}
		});

		return view;
	}

	private void onClickBind()
	{
		final String email = mEditTextEmail.getText().toString().trim();
		if (email.length() == 0)
		{
			UtilDowordsBase.HintMsg("请输入您的邮箱！");
			return;
		}
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
		{
			UtilDowordsBase.HintMsg("邮箱格式不正确，请重新输入！");
			return;
		}

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				// Preset to the failure text, with arg1 left at 0. An exception anywhere before
				// the answer is parsed therefore still produces a message that the handler treats
				// as a failure.
				msg.what = UIMsgHandler.MSG_BIND_RESULT;
				msg.obj = "糟糕，与服务器通信失败！";
				try
				{
					UserInfo user = UserInfo.self();
					// The id and loginnum come from UserInfo.self(), so an earlier doLogin must
					// have filled them; otherwise both are sent as -1.
					JSONObject json = new JSONObject(UserInfo.httpGet(String.format("%sBindEmail.php?userid=%d&loginnum=%d&email=%s",
							UserInfo.SERVER_URL, user.getUserID(), user.getLoginNum(), Uri.encode(email))));
					// getInt throws when "result" is missing, so obj keeps the preset failure
					// text.
					msg.arg1 = json.getInt("result");
					msg.obj = json.optString("info", "绑定失败");
				}
				catch (Exception e)
				{
					Log.e(LOG_TAG, e.toString());
					TCAgent.onError(UtilAppBase.getActivity(), e);
				}
				// Sent on every path, so the user always gets either success or a hint.
				mUIMsgHandler.sendMessage(msg);
			}
		}, "绑定邮箱线程").start();
	}

	private class UIMsgHandler extends Handler
	{
		public static final int MSG_BIND_RESULT = 0x1234;

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == MSG_BIND_RESULT)
			{
				// Only a result of exactly 1 counts as success.
				if (msg.arg1 == 1)
				{
					ContainerFragment.GetLoginFragment().doLoginSuccess();
				}
				else
				{
					UtilDowordsBase.HintMsg((String) msg.obj);
				}
			}
		}
	}
}
