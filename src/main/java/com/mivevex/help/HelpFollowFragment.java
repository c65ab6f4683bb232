/*
 * Shows the help for the follow-along exercise as styled HTML in a scrollable text view, with a
 * back button that returns through ContainerFragment's shared status manager.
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

public class HelpFollowFragment extends Fragment 
{
	private final static String LOG_TAG = "HelpFollowFragment";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		Log.v(LOG_TAG, "onCreateView");

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.help_follow, container, false); 
		
		// Only btnBack is wired to this listener; its switch ignores any other id.
		MyOnClickListener btnClickListener = new MyOnClickListener(); 
		
		Button button = (Button)view.findViewById(R.id.btnBack);
		button.setOnClickListener(btnClickListener);
		
		TextView txtView = (TextView)view.findViewById(R.id.txtHelp);
		// Html.fromHtml collapses ordinary spaces, so runs of &nbsp; give the indent. Nesting big
		// inside small brings the first character back to about normal size while the rest stays
		// small, so it reads as a lead letter.
		String strHelp = "<font color='#844200'>" +
						 "<big>" +
						 "第一步:" +
						 "仔细聆听系统原音" +
						 "</big>" +
						 "</font>" +
						 "<br/>" +
						 "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>聆</big></font></small>" +
						 "<small>听的关键点：</small>" +
						 "<br/>" +
						 "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='red'><small>1.音节；</small></font>" +
						 "<br/>" +
						 "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='red'><small>2.重音位置；</small></font>" +
						 "<br/>" +
						 "<br/>" +
						 "<font color='#844200'>" +
						 "<big>" +
						 "第二步:" +
						 "大声朗读单词" +
						 "</big>" +
						 "</font>" +
						 "<br/>" + 						 
						 "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>模</big></font></small><small>仿原音</small><font color='red'><small>大声</small></font><small>朗读单词，发音时注意</small><font color='red'><small>重音</small></font><small>。</small>" +
						 "<br/>" +
						 "<br/>" +						
						 "<font color='#844200'>" +
						 "<big>" +
						 "第三步:" +
						 "根据提示进行" +
						 "</big>" +
						 "</font>" +
						 "<br/>" + 						 
						 "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>用</big></font></small><small>户可以使用“</small><font color='red'><small>上一词</small></font><small>”和“</small><font color='red'><small>下一词</small></font><small>”按钮选择自己</small><font color='red'><small>不太熟悉</small></font><small>的单词进行反复的跟读练习。</small>";
		
		// fromHtml turns the font, big, small and br tags into spans, so the colours and sizes
		// render without a WebView.
		txtView.setText(Html.fromHtml(strHelp)); 
	    // Lets the text view scroll its own content by touch when the steps are taller than the
	    // view, with no ScrollView around it.
	    txtView.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		return view;
	}
	
	
	class MyOnClickListener implements View.OnClickListener 
	{ 
		
		@Override  
		public void onClick(View v) 
		{ 
			// Any exception from the back step is logged and ignored, which leaves the help screen
			// shown.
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
