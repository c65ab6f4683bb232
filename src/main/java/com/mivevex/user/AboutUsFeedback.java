/*
 * Feedback form: the user picks one of three categories (suggestion, bug, consultation), types
 * text whose length is shown live, and sends it to a server with an HTTP GET. Each category has an
 * image and a label that go to the same handler, which stores the choice in mSelect and repaints
 * the three images so only the chosen one has the selected background. When shown, the fragment
 * focuses the editor and forces the keyboard up; back and send hide it again. onClickSend
 * URL-encodes the category title and the body into the query string and treats only an HTTP 200
 * reply as success.
 */
package com.mivevex.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.util.UtilAppBase;
import com.mivevex.util.UtilDowordsBase;
import com.mivevex.util.UtilEnvBase;
import com.tendcloud.tenddata.TCAgent;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class AboutUsFeedback extends Fragment 
{		
	private static final String LOG_TAG = "AboutUsFeedback";

	/**
	 * Category images indexed 0 to 2, matching the title array in onClickSend and the values of
	 * mSelect.
	 */
	private ImageView[] imageView = new ImageView[3];
	private EditText editText=null;
	private TextView txtCount=null;
	/**
	 * Chosen category index; it starts at 0, so sending without picking a category files the text
	 * under the first title.
	 */
	private int mSelect=0;

	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		Log.v(LOG_TAG, "onCreateView");
		View view =  inflater.inflate(R.layout.about_us_feedback, container,false);

		MyOnClickListener btnClickListener = new MyOnClickListener();
		Button buttonBack=(Button)view.findViewById(R.id.btnBack);
		buttonBack.setOnClickListener(btnClickListener);
		
		Button buttonSend=(Button)view.findViewById(R.id.btnSend);
		buttonSend.setOnClickListener(btnClickListener);

		imageView[0]=(ImageView)view.findViewById(R.id.img1);
		imageView[0].setOnClickListener(btnClickListener);
		imageView[1]=(ImageView)view.findViewById(R.id.img2);
		imageView[1].setOnClickListener(btnClickListener);
		imageView[2]=(ImageView)view.findViewById(R.id.img3);
		imageView[2].setOnClickListener(btnClickListener);
		
		TextView txt1View = (TextView) view.findViewById(R.id.txt1);
		txt1View.setOnClickListener(btnClickListener);
		TextView txt2View = (TextView) view.findViewById(R.id.txt2);
		txt2View.setOnClickListener(btnClickListener);
		TextView txt3View = (TextView) view.findViewById(R.id.txt3);
		txt3View.setOnClickListener(btnClickListener);
		 
		txtCount=(TextView) view.findViewById(R.id.txtCount);
		
		editText=(EditText) view.findViewById(R.id.editText);
		editText.addTextChangedListener(new TextWatcher(){  
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}  
		    public void afterTextChanged(Editable s) {}
		    // Recomputed after every edit from the whole editor text, so deleting all text shows
		    // 0; length counts UTF-16 chars, so a character outside the BMP counts as two.
		    public void onTextChanged(CharSequence s, int start, int before, int count){  
		    	//显示已输入的字数
		    	txtCount.setText(""+editText.getText().length());  
		    }  
		}); 

		return view;
    }
	
	@Override
	 public void onHiddenChanged(boolean hidden) 
     {
		if (hidden)
		{
			Log.v(LOG_TAG, "hidden");
		}
		else
		{
			// Runs on every show, not only at creation, so the keyboard comes back whenever the
			// screen is returned to.
			editText.requestFocus();
			//强制显示键盘 
			UtilEnvBase.showSoftInput(); 
			
			Log.v(LOG_TAG, "show");
		}
	}

	class MyOnClickListener implements View.OnClickListener 
	{  
        public void onClick(View v) 
		{
        	try 
        	{
        		switch(v.getId())
        		{
       	 		// The image and label of a category share one case, so tapping either selects it.
       	 		case R.id.img1: 
       	 		case R.id.txt1:
       	 			onClickSuggestion();
       	 			break;
         		case R.id.img2: 
         		case R.id.txt2:
         			onClickBug();
         			break;
         		case R.id.img3: 
         		case R.id.txt3:
         			onClickConsult();
         			break;
        		// Hides the keyboard opened in onHiddenChanged before going back to the previous
        		// screen.
        		case R.id.btnBack:
        	    {
					//隐藏键盘
        			UtilEnvBase.hideSoftInput(editText);
					ContainerFragment.GetStatusMgr().
            					GoBack();
        			break;
        	     }
        		case R.id.btnSend:
        		{
        			onClickSend();
        			break;
        		}
        		default:
        			break;
        		}		
			} 
        	catch (Exception e) 
			{
				Log.e(LOG_TAG, "MyOnClickListener_Exception");
			}
        }  

		private void onClickSuggestion() 
		{
			SwitchSelectStatus(0);
		}
		
		private void onClickBug() 
		{
			SwitchSelectStatus(1);
		}

		private void onClickConsult() 
		{
			SwitchSelectStatus(2);
		}
        
        private void SwitchSelectStatus(int select) 
		{
        	mSelect=select;
    		
        	// All three images are reset to the unselected drawable first, then the chosen one is
        	// switched, so exactly one is highlighted; e.g. select 1 leaves images 0 and 2
        	// unselected. One Drawable instance is shared by the reset views.
        	Drawable bk=ContainerFragment.GetDrawable(R.drawable.words_unselect);
        	imageView[0].setBackgroundDrawable(bk);
        	imageView[1].setBackgroundDrawable(bk);
        	imageView[2].setBackgroundDrawable(bk);

        	Drawable bkSelected=ContainerFragment.GetDrawable(R.drawable.words_selected);
        	imageView[mSelect].setBackgroundDrawable(bkSelected);
		}

		private void onClickSend()
		{ 
			//强制隐藏键盘 
			UtilEnvBase.hideSoftInput(editText);
			
			// Stays false unless a 200 reply arrives, so any exception or other status leads to
			// the failure hint.
			boolean reportOK=false;
			try
			{	
				//标题
				String[] title={"建议","bug","咨询"};
				// mSelect is set only to 0, 1 or 2 by the handlers, so this index stays inside the
				// three titles.
				String titleSel=title[mSelect];
				
				//主体
				String text=editText.getText().toString();
				assert(mSelect<title.length);
				// Empty text gets a hint and returns early, before any request and before the
				// result hint.
				if(text.length()==0)
				{
					UtilDowordsBase.HintMsg("请您输入反馈信息");
					return;
				}
				// The version suffix is appended before encoding so it is escaped along with the
				// text; UTF-8 URL encoding turns a space into + and each non-ASCII byte into a %XX
				// escape.
				text=URLEncoder.encode(text+"--From android,version:"+
						UtilAppBase.getAppVersion(),"utf-8");
				titleSel = URLEncoder.encode(titleSel,"utf-8");
				
				// Both values are already encoded, so format only splices them into the query.
				String reportURL = String.format("http://www.studyhub.example/ios/sendmail.php?title=%s&body=%s",
						titleSel,text);
				
				//连接超时设定为5秒
				HttpClient client_http = new DefaultHttpClient();
				// The connect timeout comes from ContainerFragment.HTTP_TIMTOUT rather than a
				// literal.
				client_http.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, ContainerFragment.HTTP_TIMTOUT );
				
				HttpGet get = new HttpGet(reportURL);
                HttpResponse response = client_http.execute(get);
                int statecode=response.getStatusLine().getStatusCode();   
                //关闭连接
                client_http.getConnectionManager().shutdown();
                // The connection manager is shut down before the check; only the status code is
                // used and the body is not read.
                if(statecode == HttpStatus.SC_OK)
                {
                	reportOK=true;
        			TCAgent.onEvent(getActivity(), "反馈"); 
                }
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// Reached after success and after any caught exception; only the empty-text return
			// skips it.
			HintReportResult(reportOK);
		}
		
		private void HintReportResult(boolean reportOK)
		{
			if (reportOK)
			{
				UtilDowordsBase.HintMsg("反馈成功");
			}
			else
			{
				UtilDowordsBase.HintMsg("糟糕，与服务器连接中断，反馈失败");
			}
		}			
    }  
}
