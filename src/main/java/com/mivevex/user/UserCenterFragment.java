/*
 * Shows the logged-in user's name, ID and remaining study time, refreshing all three each time the
 * panel is shown. The time is fetched from UserInfo on a named worker thread and handed to
 * UIMsgHandler, which turns it into days and hours, a retry prompt, or a session-ended action. The
 * other buttons go back, open the buy or task panels on top, or confirm logging out in a dialog.
 * Every tap except Back also sends an analytics event.
 */
package com.mivevex.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.util.UtilAppBase;
import com.tendcloud.tenddata.TCAgent;

/**
 * 学员区: 用户名, 学号, 剩余时长, 购买时长, 做任务, 退出账号
 */
public class UserCenterFragment extends Fragment
{
	private static final String LOG_TAG = "UserCenterFragment";

	private TextView mTextViewUserName = null;
	private TextView mTextViewUserID = null;
	private Button mBtnTime = null;
	/**
	 * Built with the fragment, so it handles messages on the looper of the thread that built it.
	 */
	private UIMsgHandler mUIMsgHandler = new UIMsgHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.v(LOG_TAG, "onCreateView");

		View view = inflater.inflate(R.layout.user_center, container, false);

		mTextViewUserName = (TextView) view.findViewById(R.id.textViewUserName);
		mTextViewUserID = (TextView) view.findViewById(R.id.textViewUserID);

		MyOnClickListener btnClickListener = new MyOnClickListener();
		mBtnTime = (Button) view.findViewById(R.id.btnTime);
		// Kept as a field because its label shows the time.
		mBtnTime.setOnClickListener(btnClickListener);
		int[] ids = { R.id.btnBack, R.id.btnRenew, R.id.btnDoTask, R.id.btnLogout };
		for (int id : ids)
		{
			view.findViewById(id).setOnClickListener(btnClickListener);
		}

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
			// Refreshed on every show rather than once in onCreateView.
			mTextViewUserName.setText("用户名：" + UserInfo.self().getNickName());
			mTextViewUserID.setText("学号：" + UserInfo.self().getUserID());
			doUpdateUserTime();

			Log.v(LOG_TAG, "show");
		}
	}

	// 向服务器查询剩余时长
	private void doUpdateUserTime()
	{
		// A placeholder until the answer arrives; tapping the button starts another query.
		mBtnTime.setText("剩余时长：正在更新...");
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				msg.what = UIMsgHandler.MSG_UPDATE_USER_TIME;
				// On an exception msg.obj stays null, which the handler shows as a failure with a
				// retry prompt; the error is also reported to analytics.
				try
				{
					msg.obj = UserInfo.self().queryUserTime();
				}
				catch (Exception e)
				{
					Log.e(LOG_TAG, e.toString());
					TCAgent.onError(UtilAppBase.getActivity(), e);
				}
				mUIMsgHandler.sendMessage(msg);
			}
		}, "剩余时长线程").start();
	}

	public void doLogoutHint()
	{
		// The dialog is built on UtilAppBase's activity rather than this fragment's.
		AlertDialog.Builder dialog = new AlertDialog.Builder(UtilAppBase.getActivity());
		dialog.setTitle("温馨提示");
		dialog.setIcon(R.drawable.ic_launcher);
		dialog.setMessage("您确定要退出当前账号吗？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Only confirming logs out; Cancel has no listener and just closes the dialog.
				UserInfo.self().doLogout();
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.create().show();
	}

	private class UIMsgHandler extends Handler
	{
		public static final int MSG_UPDATE_USER_TIME = 0x1234;

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == MSG_UPDATE_USER_TIME)
			{
				onUpdateUserTime((Long) msg.obj);
			}
		}

		// null: no answer; > 0: seconds left; -2: the session ended elsewhere
		private void onUpdateUserTime(Long time)
		{
			// -1 and 0 are treated like no answer.
			if (time == null || time == -1 || time == 0)
			{
				mBtnTime.setText("剩余时长：获取失败，点击重试");
			}
			else if (time == -2)
			{
				UserInfo.self().doSessionended();
			}
			else if (time > 0)
			{
				// Example: 90000 seconds gives 90000/86400 = 1 day and 3600/3600 = 1 hour; any
				// remainder under an hour is dropped.
				mBtnTime.setText(String.format("剩余时长：%d天%d小时", time / (24 * 3600), time % (24 * 3600) / 3600));
			}
			else
			{
				// Reached only by negative values other than -1 and -2.
				mBtnTime.setText("剩余时长：0天0小时");
			}
		}
	}

	class MyOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				switch (v.getId())
				{
				case R.id.btnBack:
					// Back is the one button that sends no analytics event.
					ContainerFragment.GetStatusMgr().GoBack();
					break;
				case R.id.btnTime:
					TCAgent.onEvent(getActivity(), "学员区", "点击 剩余时长");
					doUpdateUserTime();
					break;
				case R.id.btnRenew:
					TCAgent.onEvent(getActivity(), "学员区", "点击 购买时长");
					ContainerFragment.GetStatusMgr().ShowOnTop(ContainerFragment.GetUserBuyFragment());
					break;
				case R.id.btnDoTask:
					TCAgent.onEvent(getActivity(), "学员区", "点击 做任务");
					ContainerFragment.GetStatusMgr().ShowOnTop(ContainerFragment.GetTaskUserComment());
					break;
				case R.id.btnLogout:
					TCAgent.onEvent(getActivity(), "学员区", "点击 退出当前账号");
					doLogoutHint();
					break;
				default:
					break;
				}
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG, "MyOnClickListener_Exception");
			}
		}
	}
}
