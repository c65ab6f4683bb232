package com.mivevex.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivevex.R;

public class WordsDownloadSoundFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_words_download_sound, container, false);
	}

	public enum TYPE
	{
		TYPE_DOWNLOADING, TYPE_DOWNLOAD_FAILURE
	}

	public interface OnOptionListener
	{
		void onOption();
	}

	public void setType(TYPE type)
	{
	}

	public void setTitle(String title)
	{
	}

	public void SetProgress(int percent)
	{
	}

	public void setOnOptionListener(OnOptionListener listener)
	{
	}
}
