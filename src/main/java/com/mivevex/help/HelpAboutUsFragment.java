/*
 * Builds the about screen's buttons and sends every click through one listener that switches on
 * the view id. Each share or feedback branch first logs a TCAgent event under the same category.
 * It then either starts a platform intent (SMS or email) or hands off to fragments that
 * ContainerFragment exposes statically: the third-party connect fragment, the feedback fragment
 * and the status manager. Any exception raised inside that switch is logged and dropped, so a
 * failed click leaves the screen unchanged.
 */
package com.mivevex.help;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.user.AboutUsFeedback;
import com.mivevex.widget.FragmentStatusManager;
import com.mivevex.widget.ThirdConnectFragment;
import com.tendcloud.tenddata.TCAgent;

/**
 * About screen that shares MIVEVEX_TEXT by Weibo, WeChat, SMS or email, and opens the feedback
 * screen.
 */
public class HelpAboutUsFragment extends Fragment 
{
	private static final String LOG_TAG = "HelpAboutUsFragment";

	private AboutUsFeedback mFeedback = null;
	
	/**
	 * Used as the message body by the SMS, email and both WeChat options. The Sina and Tencent
	 * buttons pass only a target to shareToThird.
	 */
	public final String MIVEVEX_TEXT = "读我背单词太有意思了， http://www.vocab-app.example/android/index.html";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		Log.v(LOG_TAG, "onCreateView");

		View view = inflater.inflate(R.layout.help_about_us, container, false); 
		
		// A single listener instance serves all seven buttons.
		MyOnClickListener btnClickListener = new MyOnClickListener(); 
		
		Button btnBack = (Button)view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(btnClickListener);
		
		Button btnSinaWeibo = (Button)view.findViewById(R.id.btnSinaWeibo);
		btnSinaWeibo.setOnClickListener(btnClickListener);
		
		Button btnTencentWeibo = (Button)view.findViewById(R.id.btnTencentWeibo);
		btnTencentWeibo.setOnClickListener(btnClickListener);

		Button btnWeixin = (Button)view.findViewById(R.id.btnWeixin);
		btnWeixin.setOnClickListener(btnClickListener);
		
		Button btnSMS = (Button)view.findViewById(R.id.btnSMS);
		btnSMS.setOnClickListener(btnClickListener);

		Button btnEmail = (Button)view.findViewById(R.id.btnEmail);
		btnEmail.setOnClickListener(btnClickListener);

		Button btnFeedback = (Button)view.findViewById(R.id.btnFeedback);
		btnFeedback.setOnClickListener(btnClickListener);
		

		return view;
	}
	
	
	public void SendSMS()
	{
		// smsto: with no number leaves the recipient for the user to fill in, while sms_body
		// prefills the message.
		Uri smsToUri = Uri.parse("smsto:");  
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);  
		intent.putExtra("sms_body", MIVEVEX_TEXT);  
		
		// If no app handles the intent, startActivity throws ActivityNotFoundException, and the
		// click listener's catch absorbs it.
		this.startActivity(intent);
	}
	
	
	public void SendEmail()
	{
	 	Intent email = new Intent(Intent.ACTION_SEND); 
     		email.setType("text/plain"); //设置邮件格式 
     		String [] emailReciver = new String[]{""}; //设置邮件默认地址 
	     	String emailSubject = "读我背单词"; //设置邮件默认标题 
     		email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver); 
     		email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject); 
     		email.putExtra(android.content.Intent.EXTRA_TEXT, MIVEVEX_TEXT); 
	
     		// The chooser asks the user to pick an app every time instead of using a saved
     		// default. Its title is the prompt shown above the list.
     		startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
	}
	
	class MyOnClickListener implements View.OnClickListener 
	{ 
		
		@Override  
		public void onClick(View v) 
		{ 
			// Covers only the direct handlers. The WeChat dialog's listener runs later, outside
			// this try.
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
				case R.id.btnSinaWeibo:
					{
						onClickSinaWeibo();
					}
					break; 
				case R.id.btnTencentWeibo:
					{
						onClickTencentWeibo();
					}
					break; 
					
				case R.id.btnWeixin:
					{
						onClickWeixin();
					}
					break;
					
				case R.id.btnSMS:
				{
					onClickSMS();
				}
				break;
			
				case R.id.btnEmail:
				{
					onClickEmail();
				}
				break;
				
				case R.id.btnFeedback: 
				{
					onClickFeedback();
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
		
		
		
		private void onClickSinaWeibo()
		{
			TCAgent.onEvent( HelpAboutUsFragment.this.getActivity(), "关于我们","点击 新浪微博" ); 

			
			ContainerFragment.GetThirdConnectFragment().shareToThird(ThirdConnectFragment.THIRD_SHARE.SHARE_TO_SINA);
		}
		
		private void onClickTencentWeibo()
		{
			TCAgent.onEvent( HelpAboutUsFragment.this.getActivity(), "关于我们","点击 腾讯微博" ); 

			ContainerFragment.GetThirdConnectFragment().shareToThird(ThirdConnectFragment.THIRD_SHARE.SHARE_TO_QQ);
		}		
		
		private void onClickWeixin()
		{
			TCAgent.onEvent( HelpAboutUsFragment.this.getActivity(), "关于我们","点击 微信分享" ); 
			
			// Item 0 is preselected, but nothing is sent until the user taps an item. The dialog
			// is then dismissed before the share call, and Cancel closes it without sharing.
			new AlertDialog.Builder(HelpAboutUsFragment.this.getActivity())
			.setTitle("请选择微信分享").setIcon(R.drawable.ic_launcher)
			.setSingleChoiceItems(new String[] { "分享到微信好友", "分享到微信朋友圈" }, 0,
			new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					// which is the index of the tapped item: 0 shares to a WeChat friend, 1 to the
					// friend circle.
					switch (which) 
					{
						case 0:
							ContainerFragment.GetThirdConnectFragment().SendMsgToWxFriend(MIVEVEX_TEXT);
							break;
							
						case 1:
							ContainerFragment.GetThirdConnectFragment().SendMsgToWxFriendCircle(MIVEVEX_TEXT);
							break;
						default:
						break;
					}
				}
			}).setNegativeButton("取消", null).show();
		}
		
		private void onClickSMS()
		{
			TCAgent.onEvent( HelpAboutUsFragment.this.getActivity(), "关于我们","点击 短信" ); 
			SendSMS();
		}

		private void onClickEmail()
		{
			TCAgent.onEvent( HelpAboutUsFragment.this.getActivity(), "关于我们","点击 邮件" ); 
			
			SendEmail();
		}
		
		private void onClickFeedback()
		{
			TCAgent.onEvent( HelpAboutUsFragment.this.getActivity(), "关于我们","点击 意见反馈" ); 
			
			Fragment fragment = ContainerFragment.GetAboutUsFeedback();
			FragmentStatusManager mgr = ContainerFragment.GetStatusMgr();
			// Pushes the feedback screen onto the same status manager whose GoBack is used by the
			// back button and the back key.
			mgr.ShowOnTop(fragment);
		}

		private void onClickLogout()
		{
			TCAgent.onEvent( HelpAboutUsFragment.this.getActivity(), "关于我们","点击 退出当前账号" ); 
			ContainerFragment.GetUserCenterFragment().doLogoutHint();
		}
	}
}
