/*
 * A screen holding a WebView that runs web sign-in with two providers and web sharing, and hands
 * other sharing and app reviews to outside apps. doThirdLogin loads the provider's authorize page
 * with this app's callback address and pushes the screen onto the status manager's stack. The
 * WebView client catches the redirect to that callback, takes the code and the provider type from
 * its query, and logs in through the login fragment. After a successful login, a user whose
 * account has no email goes to the email-binding screen. The share and review methods either load
 * a share page here or start another app's screen, and show a hint when no app can take it.
 */
package com.mivevex.widget;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.user.UserInfo;
import com.mivevex.user.UserLoginFragment;
import com.mivevex.util.UtilDowordsBase;

public class ThirdConnectFragment extends Fragment
{
	private static final String LOG_TAG = "ThirdConnectFragment";

	// 第三方登录: 授权页授权后带着code转到回调地址
	private static final String THIRD_CALLBACK_URL = "http://www.studyhub.example/ios/ThirdCallback.php";
	/**
	 * The redirect_uri value is appended by doThirdLogin, already encoded, because it carries its
	 * own query string.
	 */
	private static final String QQ_AUTHORIZE_URL = "https://graph.qq.example/oauth2.0/authorize?response_type=code&client_id=100000001&redirect_uri=";
	private static final String SINA_AUTHORIZE_URL = "https://api.weibo.example/oauth2/authorize?response_type=code&client_id=2000000001&redirect_uri=";

	private WebView mWebView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.v(LOG_TAG, "onCreateView");

		View view = inflater.inflate(R.layout.fragment_third_connect, container, false);

		view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ContainerFragment.GetStatusMgr().GoBack();
			}
		});

		mWebView = (WebView) view.findViewById(R.id.webView01);
		// Scripts are enabled so the provider pages loaded in this WebView can run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// This client is what catches the callback redirect; without it the login would never
		// start.
		mWebView.setWebViewClient(new ThirdLoginWebViewClient());

		return view;
	}

	/**
	 * Shows the provider's authorize page ("qq" or "sina"); its callback logs in.
	 */
	public void doThirdLogin(String type)
	{
		// Any type other than "qq" uses the second provider's page.
		String authorize_url = "qq".equals(type) ? QQ_AUTHORIZE_URL : SINA_AUTHORIZE_URL;
		// The type rides in the callback so it can be passed on with the code; for example type
		// "qq" gives redirect_uri = encode(callback + "?type=qq").
		mWebView.loadUrl(authorize_url + Uri.encode(THIRD_CALLBACK_URL + "?type=" + type));
		// ShowOnTop also moves this screen to the top if it is already shown.
		ContainerFragment.GetStatusMgr().ShowOnTop(this);
	}

	/**
	 * Catches the callback URL with its code and logs in with it on the server; a first-time user
	 * then binds an email. Every other URL loads as usual.
	 */
	private class ThirdLoginWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (!url.startsWith(THIRD_CALLBACK_URL))
			{
				return false;
			}
			Uri uri = Uri.parse(url);
			String code = uri.getQueryParameter("code");
			// A callback without a code is not handled here and loads as an ordinary page.
			if (code == null)
			{
				return false;
			}

			// Both query values are encoded again before they go into the login request, so
			// reserved characters in the code survive.
			ContainerFragment.GetLoginFragment().doLogin("ThirdLogin.php?type=" + Uri.encode(uri.getQueryParameter("type"))
					+ "&code=" + Uri.encode(code), new UserLoginFragment.EasyLoginCallback()
			{
				@Override
				public void onLoginResult(boolean success)
				{
					if (!success)
					{
						UtilDowordsBase.HintMsg(UserInfo.self().getLastError());
					}
					else if (UserInfo.self().getEmail().length() == 0)
					{
						// 首次登录, 先绑定邮箱
						ContainerFragment.GetStatusMgr().GoBack();
						// GoBack first hides this WebView screen, so the binding screen takes its
						// place on the stack instead of sitting above it.
						ContainerFragment.GetStatusMgr().ShowOnTop(ContainerFragment.GetUserThirdBindEmailFragment());
					}
					else
					{
						ContainerFragment.GetLoginFragment().doLoginSuccess();
					}
				}
			});
			// Returning true keeps the WebView from loading the callback page itself.
			return true;
		}
	}

	public enum THIRD_SHARE
	{
		SHARE_TO_SINA, SHARE_TO_QQ
	}

	// 在本页的WebView中打开微博的网页分享页
	public void shareToThird(THIRD_SHARE type)
	{
		// The share text is encoded once and put in the title parameter; either share page opens
		// in this WebView on top of the stack.
		String text = Uri.encode(ContainerFragment.GetHelpAboutUsFragment().MIVEVEX_TEXT);
		String url = "http://service.weibo.com/share/share.php?title=" + text;
		if (type == THIRD_SHARE.SHARE_TO_QQ)
		{
			url = "http://share.v.t.qq.com/index.php?c=share&a=index&title=" + text;
		}

		mWebView.loadUrl(url);
		ContainerFragment.GetStatusMgr().ShowOnTop(this);
	}

	public void SendMsgToWxFriend(String text)
	{
		SendMsgToWx("com.tencent.mm.ui.tools.ShareImgUI", text);
	}

	public void SendMsgToWxFriendCircle(String text)
	{
		SendMsgToWx("com.tencent.mm.ui.tools.ShareToTimeLineUI", text);
	}

	// 交给微信的分享界面
	private void SendMsgToWx(String className, String text)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The explicit component sends the text straight to one screen of that app; if the app is
		// missing, startActivity throws ActivityNotFoundException and a hint is shown instead.
		intent.setComponent(new ComponentName("com.tencent.mm", className));
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			UtilDowordsBase.HintMsg("您还没有安装微信，无法分享");
		}
	}

	// 打开应用市场中本应用的页面，在那里写评论
	public void doTask()
	{
		// Opens this package's store page through the market scheme; when no app can handle it a
		// hint is shown.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mivevex"));
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			UtilDowordsBase.HintMsg("您的手机上没有应用市场，无法打开评论页面");
		}
	}
}
