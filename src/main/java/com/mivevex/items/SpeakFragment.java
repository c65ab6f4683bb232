package com.mivevex.items;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivevex.R;

public class SpeakFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_speak, container, false);
	}

	public void Init(boolean from_user_click)
	{
	}

	public void Reset()
	{
	}

	public void RestoreApp()
	{
	}

	public void RestoreAppInWorkingThread()
	{
	}

	public void onSettingShow()
	{
	}
}
