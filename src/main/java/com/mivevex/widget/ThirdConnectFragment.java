package com.mivevex.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivevex.R;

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

	public void shareToThird(THIRD_SHARE type)
	{
	}

	public void SendMsgToWxFriend(String text)
	{
	}

	public void SendMsgToWxFriendCircle(String text)
	{
	}

	public void doTask()
	{
	}
}
