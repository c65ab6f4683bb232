/*
 * Welcome screen that stays up for a minimum time while app state is restored on a worker thread,
 * then logs in or shows the login screen. A Timer ticking every 500 ms animates dots and, after
 * enough ticks, sends a start message; the init thread sends the same message when restoring ends.
 * Both messages reach doStartMivevex through UIMsgHandler, which proceeds only after both have
 * happened.
 */
package com.mivevex.view;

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
import android.widget.TextView;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.user.UserInfo;
import com.mivevex.user.UserLoginFragment;
import com.mivevex.util.UtilAppBase;

import java.util.Timer;
import java.util.TimerTask;

// 欢迎页面
public class ViewWelcome extends Fragment {
	private static final String LOG_TAG = "ViewWelcome";

	/**
	 * Ticks run at 0, 500 and 1000 ms; mTimes first reaches 2 at the third tick, so the timer's
	 * start message goes out about 1000 ms after onStart.
	 */
	private static final int MIN_STAY_TIMES = 2; // 欢迎页面停留的最少定时次数(每次500毫秒)

	private Timer mTimer = null;
	private boolean mStartedMivevex = false;
	private boolean mTimerGone = false;
	private boolean mInited = false;

	private int mTimes = 0;
	private boolean mIsRunning = false;

	private TextView textViewDot = null; // 显示点点

	private UIMsgHandler mUIMsgHandler = new UIMsgHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");
		View view = inflater.inflate(R.layout.view_welcome, container, false);

		textViewDot = (TextView) view.findViewById(R.id.textViewDot);

		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			Log.v(LOG_TAG, "hidden");
		} else {
			Log.v(LOG_TAG, "show");
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// mIsRunning is never cleared, so only the first onStart starts the timer and init thread;
		// a later onStart just reshows the last clicked panel.
		if (mIsRunning) {
			// 显示上次点击的Panel
			ContainerFragment.self().ShowLastClickPanel(false);
		} else {
			mIsRunning = true;

			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// mTimerGone makes the timer send its start message once; ticks keep coming to
					// animate dots until doStartMivevex cancels the timer.
					if (!mTimerGone && mTimes >= MIN_STAY_TIMES) {
						mTimerGone = true;
						Message msg = new Message();
						msg.what = UIMsgHandler.MSG_START_MIVEVEX;
						mUIMsgHandler.sendMessage(msg);
					}

					++mTimes;
					
					Message msgDot = new Message();
					msgDot.what = UIMsgHandler.MSG_DOT;
					msgDot.arg1 = mTimes;
					mUIMsgHandler.sendMessage(msgDot);
				}

			}, 0, 500);

			new Thread(new InitRunnable(), "初始化线程").start();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// 实现InitRunnable
	private class InitRunnable implements Runnable {
		private boolean running = true;

		public void Cancel() {
			running = false;
		}

		@Override
		public void run() {
			try {
				ContainerFragment.self().RestoreAppInWorkingThread();
			} catch (Exception e) {
				if (e != null) {
					e.printStackTrace();
				}
			} finally {
				// In finally, so a failed restore still marks init done and sends the start
				// message; the welcome screen moves on either way.
				mInited = true;
				Message msg = new Message();
				msg.what = UIMsgHandler.MSG_START_MIVEVEX;
				mUIMsgHandler.sendMessage(msg);
			}
		}
	}

	private synchronized void doStartMivevex() {
		// The timer and the init thread both send MSG_START_MIVEVEX. Only a message that arrives
		// when both flags are true gets past this check, and mStartedMivevex makes the start run
		// once.
		if (mStartedMivevex || !mTimerGone || !mInited) {
			return;
		}

		// Stops the dot messages; mStartedMivevex is set before the rest so any later start
		// message returns early.
		mTimer.cancel();
		mStartedMivevex = true;

		// 恢复应用程序(在UI线程中运行的部分)
		ContainerFragment.self().RestoreAppInMainThread();

		// 测试包强制登陆, 不弹登陆框
		boolean is_test_package = UserInfo.self().isTestPackage();
		if (is_test_package) {
			doLoginSuccess();
		} else {
			// 检测本地是否保存登陆记录
			int user_id = UtilAppBase.DataGetInt(UtilAppBase.KEY_LOGIN_USER_ID, -1);
			// -1 is the default returned when no user id is stored.
			if (user_id == -1) {
				// 本地没有保存登陆记录, 显示登陆界面
				ContainerFragment.ShowFragment(ContainerFragment.GetViewWelcome(), false);
				ContainerFragment.ShowFragment(ContainerFragment.GetLoginFragment(), true);
			} else {
				// 本地已经保存有登陆记录
				doStartMivevexLogin();
			}
		}
	}

	// 执行登陆操作
	private void doStartMivevexLogin() {
		ContainerFragment.GetLoginFragment().doStartMivevex(new UserLoginFragment.EasyLoginCallback() {
			@Override
			public void onLoginResult(boolean success) {
				if (success) {
					doLoginSuccess();
				} else {
					// 登陆失败
					AlertDialog.Builder dialog = new AlertDialog.Builder(UtilAppBase.getActivity());
					dialog.setTitle("温馨提示");
					dialog.setIcon(R.drawable.ic_launcher);
					dialog.setMessage("与服务器通信失败，请检查您的网络状态，然后重试！");
					dialog.setPositiveButton("重试", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry runs the whole auto-login again, so each failure shows a new
							// non-cancelable dialog until login succeeds or the user exits.
							doStartMivevexLogin();
						}
					});
					dialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
							System.exit(0);
						}
					});
					dialog.setCancelable(false);
					dialog.create().show();
				}
			}
		});
	}

	// 登陆成功回调
	public void doLoginSuccess() {
		// Used by both the test-package path and a successful auto-login: hides the welcome
		// fragment and shows ContainerFragment's main instance.
		ContainerFragment.ShowFragment(ContainerFragment.GetViewWelcome(), false);
		ContainerFragment.ShowFragment(ContainerFragment.self(), true);
	}

	// 实现UIMsgHandler
	private class UIMsgHandler extends Handler {
		static final int MSG_START_MIVEVEX = 0x1234;
		static final int MSG_DOT = 0x1235;

		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread whose Looper this handler was created with, so doStartMivevex and
			// the dot text update run there, not on the Timer or init thread.
			switch (msg.what) {
			case MSG_START_MIVEVEX:
				onStartMivevex();
				break;
			case MSG_DOT:
				onDot(msg.arg1);
				break;
			}
		}

		private void onDot(int count) {
			String dot = "";
			// Draws count % 7 dots, cycling from 0 to 6; for example count 9 gives 2 dots.
			for (int i = 1; i <= count % 7; ++i) {
				dot += ".";
			}
			textViewDot.setText(dot);
		}

		private void onStartMivevex() {
			doStartMivevex();
		}
	}
}
