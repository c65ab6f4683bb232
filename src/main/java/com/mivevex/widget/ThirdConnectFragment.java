package com.mivevex.widget;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.util.UtilDowordsBase;

public class ThirdConnectFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_third_connect, container, false);
	}

	public enum THIRD_SHARE
	{
		SHARE_TO_SINA, SHARE_TO_QQ
	}

	// 在本页的WebView中打开微博的网页分享页
	public void shareToThird(THIRD_SHARE type)
	{
		String text = Uri.encode(ContainerFragment.GetHelpAboutUsFragment().MIVEVEX_TEXT);
		String url = "http://service.weibo.com/share/share.php?title=" + text;
		if (type == THIRD_SHARE.SHARE_TO_QQ)
		{
			url = "http://share.v.t.qq.com/index.php?c=share&a=index&title=" + text;
		}

		WebView webView = (WebView) getView().findViewById(R.id.webView01);
		webView.loadUrl(url);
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
