/*
 * Builds a fixed help page: one HTML string, rendered into a scrolling TextView, explains the four
 * steps of choosing a course, selecting words, using the word book and starting a practice. The
 * Back button asks the shared status manager to return.
 */
package com.mivevex.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.widget.FragmentStatusManager;

/**
 * Static help page for the words panel. Its only control is Back.
 */
public class HelpWordsFragment extends Fragment
{
	private final static String LOG_TAG = "HelpWordsFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.v(LOG_TAG, "onCreateView");

		// Not attached here; the fragment returns the view and the framework adds it to the
		// container.
		View view = inflater.inflate(R.layout.help_words, container, false);

		MyOnClickListener btnClickListener = new MyOnClickListener();

		Button button = (Button)view.findViewById(R.id.btnBack);
		button.setOnClickListener(btnClickListener);

		TextView txtView = (TextView)view.findViewById(R.id.txtHelp);
		// Html.fromHtml turns the font colours and big/small tags into spans. The runs of &nbsp;
		// indent each paragraph, since plain spaces would collapse in HTML.
		String strHelp = "<font color='#844200'><big>第一步:选择词库</big></font>" +
						 "<br/>" +
						 "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small>点击右上角的“</small><font color='red'><small>词库</small></font><small>”按钮，在课程树中选择要背的课程；还没选择时显示试用课程。</small>" +
						 "<br/><br/>" +
						 "<font color='#844200'><big>第二步:选择单词</big></font>" +
						 "<br/>" +
						 "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small>每页</small><font color='red'><small>30</small></font><small>个单词，点击上方的页码切换页面；点击单词选中，再点一次取消，最多选择</small><font color='red'><small>30</small></font><small>个。</small>" +
						 "<br/>" +
						 "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small>点击“</small><font color='red'><small>全选</small></font><small>”选中本页的全部单词，再点一次全部取消。</small>" +
						 "<br/><br/>" +
						 "<font color='#844200'><big>第三步:生词本</big></font>" +
						 "<br/>" +
						 "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small>点击“</small><font color='red'><small>添加到生词本</small></font><small>”把选中的单词放进生词本；在词库中选择“我的生词本”后，可以把选中的单词“</small><font color='red'><small>从生词本删除</small></font><small>”。</small>" +
						 "<br/><br/>" +
						 "<font color='#844200'><big>第四步:开始练习</big></font>" +
						 "<br/>" +
						 "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small>选好单词（至少10个，或者整页）后，点击底部的跟读、朗读、词义、拼写开始练习。</small>";

		txtView.setText(Html.fromHtml(strHelp));
		// Lets the TextView scroll its own text without a ScrollView around it.
		txtView.setMovementMethod(ScrollingMovementMethod.getInstance());

		return view;
	}


	class MyOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// An exception from a click is caught and only logged.
			try
			{
				switch (v.getId())
				{
				case R.id.btnBack:
				{
					// Back is handed to the status manager shared through ContainerFragment.
					FragmentStatusManager mgr = ContainerFragment.GetStatusMgr();
					mgr.GoBack();

					break;
				}
				default:
					break;
				}
			}
			catch (Exception ex)
			{
				Log.e(LOG_TAG, "MyOnClickListener_Exception");
			}
		}
	}
}
