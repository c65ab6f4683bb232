/*
 * Shows the help for the meaning-choice exercise as two styled steps rendered from HTML into a
 * scrollable text view. Pressing back returns through ContainerFragment's shared status manager.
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

public class HelpMeaningFragment extends Fragment 
{
	private final static String LOG_TAG = "HelpMeaningFragment";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		Log.v(LOG_TAG, "onCreateView");

		View view = inflater.inflate(R.layout.help_meaning, container, false); 
		
		// Handles only btnBack; any other id falls to the empty default.
		MyOnClickListener btnClickListener = new MyOnClickListener(); 
		
		Button button = (Button)view.findViewById(R.id.btnBack);
		button.setOnClickListener(btnClickListener);
		
		TextView txtView = (TextView)view.findViewById(R.id.txtHelp);
		// Same markup as the follow help: &nbsp; indents because fromHtml collapses spaces,
		// small/big sizes the lead character, and red marks key terms. The trailing breaks leave
		// space under the last step.
		String strHelp = "<font color='#844200'>" +
						 "<big>" +
						 "第一步:" +
						 "选择释义" +
						 "</big>" +
						 "</font>" +
						 "<br/>" +
						 "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>根</big></font></small>" +
						 "<small>据</small>" +
						 "<font color='red'><small>单词发音</small></font>" +
						 "<small>或</small>" +
						 "<font color='red'><small>拼写</small></font>" +
						 "<small>，从四个选项中选择一个最恰当的释义。</small>" +
						 "<br/>" +
						 "<br/>" +
						 "<font color='#844200'>" +
						 "<big>" +
						 "第二步:" +
						 "纠错" +
						 "</big>" +
						 "</font>" +
						 "<br/>" + 						 
						 "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>当</big></font></small>" +
						 "<small>所有练习完成后，系统会把你前面做错的练习挑选出来，让你一一</small>" +
						 "<font color='red'><small>纠错</small></font>" +
						 "<small>，直到所有的练习正确进入强化状态。</small>" +
						 "<br/>" +
						 "<br/>";

		
		
		// The spans built by fromHtml carry the colours and sizes, and setText keeps them because
		// the result is a Spanned.
		txtView.setText(Html.fromHtml(strHelp)); 
	    // Enables touch scrolling inside the text view, since the help may be taller than its
	    // layout area.
	    txtView.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		return view;
	}
	
	
	class MyOnClickListener implements View.OnClickListener 
	{ 
		
		@Override  
		public void onClick(View v) 
		{ 
			// Any exception from the back step is logged with a fixed message and ignored.
			try 
			{ 
				switch (v.getId()) 
				{ 
				case R.id.btnBack: 
				{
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
