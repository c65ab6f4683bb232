/*
 * Hosts every screen as a fragment declared in the activity_main layout, and lets
 * ContainerFragment's shared FragmentStatusManager decide which one is shown. onCreate hides all
 * of them in one transaction, then starts the asset database manager and the SD-card listener,
 * which onDestroy unregisters. The back key steps back through the status manager, and opens an
 * exit dialog when nothing is left or the manager is locked. While the activity is resumed, a wake
 * lock keeps the screen bright and TCAgent tracks the session. onStop and onDestroy both save the
 * settings fragment's status.
 */
package com.mivevex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;

import com.mivevex.sqlite.AssetsDatabaseManager;
import com.mivevex.util.UtilAppBase;
import com.mivevex.util.UtilEnvBase;
import com.mivevex.widget.FragmentStatusManager;
import com.tendcloud.tenddata.TCAgent;

public class MainActivity extends FragmentActivity
{
	private final static String LOG_TAG = "MainActivity";

	private static final String LOCK_TAG = "MivevexLockTag";
	/**
	 * A new lock replaces this one on each onResume and is released in onPause, so acquire and
	 * release stay paired once per resume. It is null before the first onResume.
	 */
	PowerManager.WakeLock mWakeLock; 

	private boolean mAotoLogin = true;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Log.v(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);
		UtilAppBase.setActivity(this);
		// Must run before setContentView, because Android refuses to change window features once
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		if (Build.VERSION.SDK_INT > 9) 
		{ 
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
            StrictMode.setThreadPolicy(policy); 
        } 
		
		//启动时先隐藏所有子界面
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		Fragment fragment;
		
		fragment = fm.findFragmentById(R.id.fragment_container);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_words);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_meaning);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_follow);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_speak);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_spell);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_words_download_sound);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_words_dict);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_setting);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_widget_loading);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_user_center);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_user_buy);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_user_login);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_user_login_et);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_user_register);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_user_third_bind_email);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_task_user_comment);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_help_words);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_help_follow);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_help_speak);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_help_meaning);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_help_spell);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_help_about_us);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_help_word_dict);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_about_us_feedback);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_third_connect);
		ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_view_full_transparent);
		ft.hide(fragment);
		
		// commit is asynchronous, so the hides take effect on a later pass of the main thread, not
		// at this line.
		ft.commit();
		
		AssetsDatabaseManager.initManager(getApplication());
		// Paired with unregisterSDCardListener in onDestroy.
		UtilEnvBase.registerSDCardListener(this);
		Log.v(LOG_TAG, "Created");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// true marks the key as handled. Only the default branch passes the key to the framework,
		// so the back key never finishes the activity directly.
		boolean result = true;
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_MENU:
			//菜单键不做处理
			break;
		case KeyEvent.KEYCODE_BACK:
		{
			FragmentStatusManager mgr = ContainerFragment.GetStatusMgr();
			// For example, with two screens on an unlocked manager, back calls GoBack and one
			// screen remains. With zero screens, or while the manager is locked whatever its size,
			// the exit dialog appears instead.
			if(mgr.isLocked()==false && mgr.GetSize()>0)
			{
				mgr.GoBack();
			}
			else
			{
				onExitHint();
			}
			break;
		}
		default:
			result = super.onKeyDown(keyCode,event);
			break;
		}
		return result;
	}
	
	/** 
     * Called when the activity is about to become visible. 
     */  
    @Override  
    public void onStart()
    {  
        super.onStart();
    }
    
    /** 
     * Called when the activity is restarted after having been stopped. 
     */  
    @Override  
    public void onRestart() 
    {  
        super.onRestart();  
        Log.i(LOG_TAG,"onStart");
    } 
  
    
    /** 
     * Called when the activity will start interacting with the user. 
     */  
    @Override  
    public void onResume() 
    {
        super.onResume();
        TCAgent.onResume(this);
        
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);   
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness. ON_AFTER_RELEASE keeps
        // the screen on a little longer after the lock is released in onPause.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, LOCK_TAG);
        
        mWakeLock.acquire();
    }
    
    
    /** 
     * Called when the system is about to start resuming a previous activity. 
     */  
    @Override
    protected void onPause()
    {  
    	super.onPause();
    	TCAgent.onPause(this);
        // Guards the case where no lock has been created yet.
        if(mWakeLock != null)
        {
            mWakeLock.release();
        }
    }  
    
    /** 
     * Called when the activity is no longer visible. 
     */  
    @Override  
    public void onStop()
    {  
        super.onStop();
        
        // Status is saved here and again in onDestroy, so a stop followed by a destroy runs the
        // save twice.
        SaveStatus();
    }  
   
    
    /** 
     * Called before the activity is destroyed. 
     */  
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        Log.e(LOG_TAG,"onDestroy!!!");
        
        SaveStatus();
        UtilEnvBase.unregisterSDCardListener();	//注销sd卡状态监听器
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	getMenuInflater().inflate(R.menu.main, menu);
    	return true;
    }
	
	
	private void SaveStatus()
	{
		// Delegates to the settings fragment held by ContainerFragment; the activity keeps no
		// status of its own.
		ContainerFragment.GetSettingFragment().SaveStatus();
	}
	
	
	/**
	 * The confirm button sets RESULT_OK, finishes the activity and then ends the process with
	 * System.exit(0). The cancel button only closes the dialog and leaves the current screen as it
	 * was.
	 */
	private void onExitHint() 
	{ 
		AlertDialog.Builder dialog = new AlertDialog.Builder(this); 
		dialog.setTitle("退出提示"); 
		dialog.setIcon(R.drawable.ic_launcher); 
		dialog.setMessage("您确定要退出吗？"); 
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() 
			{ 
				public void onClick(DialogInterface dialog, int which) 
				{ 
						MainActivity.this.setResult(RESULT_OK); 
						finish(); 
						System.exit(0);
				} 
			}); 
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() 
			{ 
			public void onClick(DialogInterface dialog, int which) 
			{ 
				dialog.cancel(); 
			} 
		}); 
		dialog.create().show(); 
	}
}
