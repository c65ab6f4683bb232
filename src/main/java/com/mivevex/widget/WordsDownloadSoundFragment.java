/*
 * A sound-download panel with two looks: progress with a cancel button, or a failure hint with a
 * confirm button. The single button's action is supplied by the owner. setType switches which
 * views show and sets the button label, and SetProgress updates the bar and the percent text. Each
 * button press is logged as an analytics event with the current label before the listener runs.
 */
package com.mivevex.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivevex.R;
import com.tendcloud.tenddata.TCAgent;

// 下载语音面板：下载中（进度、取消）或下载失败（确定）
public class WordsDownloadSoundFragment extends Fragment
{
	private static final String LOG_TAG = "WordsDownloadSoundFragment";

	public enum TYPE
	{
		TYPE_DOWNLOADING, TYPE_DOWNLOAD_FAILURE
	}

	public interface OnOptionListener
	{
		void onOption();
	}

	private TextView textViewTitle = null;
	private TextView textViewDownloadPercent = null;
	private TextView textViewDownloadFailureHint = null;
	private ProgressBar progressBarDownloadSound = null;
	private Button btnDownloadOption = null;
	/**
	 * Must be set before the button can be pressed; a press with no listener throws.
	 */
	private OnOptionListener mOnOptionListener = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.v(LOG_TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_words_download_sound, container, false);
		textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		textViewDownloadPercent = (TextView) view.findViewById(R.id.textViewDownloadPercent);
		textViewDownloadFailureHint = (TextView) view.findViewById(R.id.textViewDownloadFailureHint);
		progressBarDownloadSound = (ProgressBar) view.findViewById(R.id.progressBarDownloadSound);
		btnDownloadOption = (Button) view.findViewById(R.id.btnDownloadOption);
		btnDownloadOption.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The event carries the button text, so it records which of the two labels was
				// pressed.
				TCAgent.onEvent(getActivity(), "下载语音", "点击 " + btnDownloadOption.getText());
				mOnOptionListener.onOption();
			}
		});
		return view;
	}

	/**
	 * Like the other setters it touches views made in onCreateView, so it must run after the view
	 * exists.
	 */
	public void setType(TYPE type)
	{
		// Any type but TYPE_DOWNLOADING shows the failure look.
		boolean downloading = (type == TYPE.TYPE_DOWNLOADING);
		progressBarDownloadSound.setVisibility(downloading ? View.VISIBLE : View.GONE);
		textViewDownloadPercent.setVisibility(downloading ? View.VISIBLE : View.GONE);
		textViewDownloadFailureHint.setVisibility(downloading ? View.GONE : View.VISIBLE);
		btnDownloadOption.setText(downloading ? "取消" : "确定");
	}

	public void setTitle(String title)
	{
		textViewTitle.setText(title);
	}

	/**
	 * For example, 42 sets the bar to 42 and the text to 42%.
	 */
	public void SetProgress(int percent)
	{
		progressBarDownloadSound.setProgress(percent);
		textViewDownloadPercent.setText(percent + "%");
	}

	public void setOnOptionListener(OnOptionListener listener)
	{
		mOnOptionListener = listener;
	}
}
