/*
 * Shows a task screen whose scrollable rich-text help explains how to earn usage time by posting a
 * review with one's student number, and shows that number each time the fragment becomes visible.
 * onCreateView inflates the layout, wires both buttons to one shared listener and fills the help
 * text. onHiddenChanged then refreshes the number from UserInfo, so it relies on onCreateView
 * having set the field first. The listener sends the back button to the container's status manager
 * and the task button to the third-connect fragment's doTask, logging a TCAgent event first.
 */
package com.mivevex.task;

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
import com.mivevex.user.UserInfo;
import com.tendcloud.tenddata.TCAgent;

/***
 * 写用户评论 赚个时长 
 * */
public class TaskUserComment extends Fragment 
{		
	/**
	 * Event category passed to TCAgent.onEvent when the task button is clicked.
	 */
	private static final String TD_TAG="任务";
	private static final String LOG_TAG = "TaskUserComment";

	/**
	 * Null until onCreateView runs; onHiddenChanged writes into it, so the view must exist before
	 * the fragment is shown.
	 */
	private TextView mTextViewStuNum=null;
	
	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		Log.v(LOG_TAG, "onCreateView");
		
		View view =  inflater.inflate(R.layout.task_user_comment, container,false);
		
		//学号
		mTextViewStuNum=(TextView)view.findViewById(R.id.textViewStuNum);
		
		//设置按钮
		MyOnClickListener btnClickListener = new MyOnClickListener();
		Button buttonBack=(Button)view.findViewById(R.id.btnBack);
		buttonBack.setOnClickListener(btnClickListener);
		
		Button buttonDoTask=(Button)view.findViewById(R.id.btnDoTask);
		buttonDoTask.setOnClickListener(btnClickListener);
				

		//可滚动的任务说明
		TextView txtView = (TextView) view.findViewById(R.id.txtHelp);
		
		// Markup for Html.fromHtml, which turns the font color, big and small tags into spans; the
		// &nbsp; entities give the leading indent.
		String strHelp = "<font color='#844200'><big>任务A:写评论~拿时长！</big></font><br/><br/>"
						+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small>参与方式:依次点击</small></big></font></small><small><font color='#000000'><big>给我评价</big></font></small><small>-</small><small><font color='#000000'><big>用户评价</big></font></small>"
						+"<small>，登录您的360账号之后，在</small><small><font color='#000000'><big>评论</big></font></small><small>处留下您的</small><small><font color='#000000'><big>学号</big></font></small>"
						+"<small>(不要填用户名)，写下您的意见或建议，点击</small><small>-</small><small><font color='#000000'><big>发表评论</big></font></small><small>。</small><br/><br/>"
						+"<small>*我们的客服人员会在您的评论显示出来后1-3个工作日内,送您使用时长作为奖励!"
						+"如果您觉得\"读我背单词\"还不错,请给好评鼓励下我们,我们会送您更多奖励时长!</small><br/><br/>"
						+"<small>*每次版本更新后,您可以继续评分,我们将为您追加奖励时长!"
						+"如您有任何疑问,请发邮件到客服邮箱:support@helpdesk.example, 或致电000-00000000 (工作日,周一到周五,10:00-18:00), 或加官方QQ群:100000000, 找群管理员。</small><br/><br/>"
						+"<small>*以上活动解释权归</small><small><font color='#844200'><big>"
				        +"示例机构"
						+"</big></font></small><small>所有</small>";
		
		// Spans keep the colours and sizes, and the scrolling movement method set next lets the
		// TextView scroll its own text.
		txtView.setText(Html.fromHtml(strHelp));
		//设置可以滚动   
		txtView.setMovementMethod(ScrollingMovementMethod.getInstance());  				
				
		return view;
    }
	
	@Override  
	public void onHiddenChanged(boolean hidden) 
    {
		// The number is re-read on every show rather than once at creation, so a change made while
		// hidden appears; it is concatenated to a String because setText(int) would treat an int
		// as a resource id.
		if (hidden)
		{
			Log.v(LOG_TAG, "hidden");		
		}
		else
		{			
			//显示学号
			mTextViewStuNum.setText(""+UserInfo.self().getUserID());
			
			Log.v(LOG_TAG, "show");
		}
		
	}	
	
	class MyOnClickListener implements View.OnClickListener 
	{  
        public void onClick(View v) 
		{
        	// Any exception from a handler is caught and only logged, so a failed navigation
        	// leaves the screen as it is.
        	try 
        	{
        		switch(v.getId())
        		{
        		case R.id.btnBack:
        			onClickBack();
        			break;
        		case R.id.btnDoTask:
             	{
        			// The event is logged before doTask, so the click is recorded even if doTask
        			// then throws.
        			TCAgent.onEvent(getActivity(), TD_TAG, "点击 开始做任务"); 
        			onClicDoTask();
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

		//点击“立即做任务
		private void onClicDoTask() 
		{
			ContainerFragment.GetThirdConnectFragment().
			    doTask();	
		}
		
		//点击返回
		private void onClickBack() 
		{
			ContainerFragment.GetStatusMgr().GoBack();
		}      
    }  
}
