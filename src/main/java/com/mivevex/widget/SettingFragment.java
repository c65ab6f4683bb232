/*
 * Holds the app's user settings and shows them as a panel of toggle buttons: microphone level,
 * pronunciation variant, sound on or off, random or ordered word order, day or night mode, plus
 * the current course id and word count. RestoreAppInWorkingThread loads the values from
 * UtilAppBase storage and writes them into the labels and button backgrounds, so the view must
 * already be inflated. Each button click flips one setting, updates its label, background and a
 * short-lived hint, saves the value and passes it through ContainerFragment to the fragments that
 * use it. Day/night changes also go to every registered OnModeChangeListener, and one shared
 * Handler clears the hint after a delay.
 */
package com.mivevex.widget;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.sqlite.SQLiteDowordsHelper;
import com.mivevex.util.UtilAppBase;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SettingFragment extends Fragment{
	private static final String LOG_TAG = "SettingFragment";
	private Button btnSettingMic = null;
	private Button btnSettingWords = null;
	private Button btnSettingSound = null;
	private Button btnSettingMode = null;
	private Button btnSettingAboutUs = null;
	private Button btnSettingLanguage = null;

	private TextView txtSettingMic = null;
	private TextView txtSettingWords = null;
	private TextView txtSettingSound = null;
	private TextView txtSettingMode = null;	
	private TextView txtSettingAboutUs = null;
	private TextView txtSettingLanguage = null;
	
	private TextView textviewHint = null;
	
	/**
	 * Kept in a HashSet, so an instance added twice is stored once and the order of notification
	 * is unspecified.
	 */
	private Set<OnModeChangeListener> mSetModeListener = new HashSet<OnModeChangeListener>();
	/**
	 * These defaults hold until RestoreAppInWorkingThread runs, and they match the defaults passed
	 * to the storage reads there.
	 */
	private boolean mSoundOn = true;
	private boolean mRandWords = false;
	private boolean mModeDay = true;

	// 设置监听
	public interface OnSettingChangeListener {
		void onRandWordsChange(boolean value);
	}

	/**
	 * A class with an empty method rather than an interface, so a subclass overrides onModeChange
	 * only where it needs it.
	 */
	public static class OnModeChangeListener {
        public void onModeChange(boolean bisDayMode) {
       }
	}

	/**
	 * One handler and one runnable serve every click: each click cancels the pending clear and
	 * posts it again, so the hint goes blank RUNNABLE_TIME (2000 ms) after the last click.
	 */
	private Handler mHandler = new Handler();
	private MyRunnable mRunnable = new MyRunnable();
	private final int RUNNABLE_TIME = 2000;
	private Set<OnSettingChangeListener> mSetListener;

	public enum MIC_TYPE{TYPE_MIC_LOW, TYPE_MIC_MID, TYPE_MIC_HIGH};
	public enum LANG_TYPE{TYPE_USA, TYPE_ENG};

	private MIC_TYPE mMicType;
	private LANG_TYPE mLangType;
	
	/**
	 * A higher level gives a lower threshold: LOW 0.35, MID 0.2, HIGH 0.07. The constructor always
	 * sets mMicType, so the starting value 0.35 is returned only for LOW.
	 */
	public float GetMic(){
		// 麦克风门限 0-0.1, 0.1-0.3, 0.3-0.5
		float micValue = 0.35f;
		if (mMicType == MIC_TYPE.TYPE_MIC_MID){
			micValue = 0.2f;
		}else if (mMicType == MIC_TYPE.TYPE_MIC_HIGH){
			micValue = 0.07f;
		}
		return micValue;
	}
	
	public LANG_TYPE GetLangType(){
		return mLangType;
	}
	
	public boolean isSoundOn() {
		return mSoundOn;
	}
	
	public boolean isRandWords() {
		return mRandWords;
	}
	
	public boolean isDayMode(){
		return mModeDay;
	}
	
	public void setDayMode(boolean bDayMode){
		mModeDay = bDayMode;
		// The container is told first, then each mode listener receives the same flag.
		ContainerFragment.ChangeSettingMode(mModeDay);
    	
    	Iterator<OnModeChangeListener> it = mSetModeListener.iterator();
        while(it.hasNext()){
        	OnModeChangeListener litener = it.next();
        	litener.onModeChange(mModeDay);
        }
	}
	
	/**
	 * Stays -1 until a course is chosen or restored.
	 */
	private int mCurCourseID = -1;
	public String GetCurCourseTableName(){
		String courseID = Integer.toString(mCurCourseID);
		return SQLiteDowordsHelper.GetCourseTableName(courseID);
	}
	
	public int getCurCourseID(){
		return mCurCourseID;
	}
	public void setCurCourseID(int courseId){
		// An equal value returns early and skips the storage write; restoring the default -1 onto
		// the initial -1, for example, writes nothing.
		if (mCurCourseID == courseId)
			return;
		
		mCurCourseID = courseId;
		UtilAppBase.DataSetInt(UtilAppBase.KEY_SETTING_COURSE_ID, mCurCourseID);
	}

	private int mCurCourseCount =  -1;
	public int getCurCourseWordCount(){
		return mCurCourseCount;
	}
	public void setCurCourseWordCount(int courseCount){
		// Same early return as setCurCourseID, so an unchanged count is not written again.
		if (mCurCourseCount == courseCount)
			return;
		
		mCurCourseCount = courseCount;
		UtilAppBase.DataSetInt(UtilAppBase.KEY_SETTING_COURSE_WORD_COUNT,
				mCurCourseCount);
	}
	
	/**
	 * MID and USA are the levels that the stored defaults 1 and 0 map to in setMicType and
	 * setLangType.
	 */
	public SettingFragment() {
		mSetListener = new HashSet<OnSettingChangeListener>();
		mMicType = MIC_TYPE.TYPE_MIC_MID;
		mLangType = LANG_TYPE.TYPE_USA;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");
		View viewMain = inflater.inflate(R.layout.fragment_setting, container,
				false);

		txtSettingMic = (TextView) viewMain.findViewById(R.id.txtSettingMic);
		txtSettingWords = (TextView) viewMain.findViewById(R.id.txtSettingWords);
		txtSettingSound = (TextView) viewMain.findViewById(R.id.txtSettingSound);
		txtSettingMode = (TextView) viewMain.findViewById(R.id.txtSettingMode);
		txtSettingAboutUs = (TextView) viewMain.findViewById(R.id.txtSettingAboutUs);
		txtSettingLanguage = (TextView) viewMain.findViewById(R.id.txtSettingLanguage);
		textviewHint = (TextView) viewMain.findViewById(R.id.textviewHint);
		
		MyOnClickListener btnClickListener = new MyOnClickListener();
		Button btnSettingPanel = (Button) viewMain.findViewById(R.id.btnSettingPanel);
		btnSettingPanel.setOnClickListener(btnClickListener);

		btnSettingMic = (Button) viewMain.findViewById(R.id.btnSettingMic);
		btnSettingMic.setOnClickListener(btnClickListener);
		btnSettingWords = (Button) viewMain.findViewById(R.id.btnSettingWords);		
		btnSettingWords.setOnClickListener(btnClickListener);
		btnSettingSound = (Button) viewMain.findViewById(R.id.btnSettingSound);
		btnSettingSound.setOnClickListener(btnClickListener);
		btnSettingMode = (Button) viewMain.findViewById(R.id.btnSettingMode);
		btnSettingMode.setOnClickListener(btnClickListener);
		btnSettingAboutUs = (Button) viewMain.findViewById(R.id.btnSettingAboutUs);
		btnSettingAboutUs.setOnClickListener(btnClickListener);
		btnSettingLanguage = (Button) viewMain.findViewById(R.id.btnSettingLanguage);
		btnSettingLanguage.setOnClickListener(btnClickListener);
		
		viewMain.setFocusable(true);
		// Any touch that reaches the root hides the panel; returning false leaves the event
		// unconsumed.
		viewMain.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ContainerFragment.ShowSettingFragment(false);
				return false;
			}
		});

		return viewMain;
	}

	/**
	 * Must run after onCreateView, because the mic, language, sound, words and mode steps write
	 * into views; an exception from any step is caught below, and every step after it is skipped.
	 */
	public void RestoreAppInWorkingThread() {
		try {
			// 课程信息
	        int iCurCourseID = UtilAppBase.DataGetInt(UtilAppBase.KEY_SETTING_COURSE_ID, -1);
	        setCurCourseID(iCurCourseID);
	        
	        int iWordCount = UtilAppBase.DataGetInt(UtilAppBase.KEY_SETTING_COURSE_WORD_COUNT, 0);
	        setCurCourseWordCount(iWordCount);			
	        
	    	// Stored codes 0, 1 and 2 mean LOW, MID and HIGH, the same codes onClickMic writes.
	    	int iMic = UtilAppBase.DataGetInt(UtilAppBase.KEY_SETTING_MIC_TYPE, 1); // default 1			
			setMicType(iMic);  
			
			int iLang = UtilAppBase.DataGetInt(UtilAppBase.KEY_SETTING_LANG_TYPE, 0); // default 0
			setLangType(iLang);  
			
			boolean bSound = UtilAppBase.DataGetBoolean(UtilAppBase.KEY_SETTING_SOUND_ON, true);
			setSoundOn(bSound);
			
			boolean bRandWords = UtilAppBase.DataGetBoolean(UtilAppBase.KEY_SETTING_RAND_WORDS, false);
			setRandWords(bRandWords);
			
			boolean bModeDay = UtilAppBase.DataGetBoolean(UtilAppBase.KEY_SETTING_MODE_DAY, true);
			// setModeDay also calls setDayMode, so restoring notifies the container and the mode
			// listeners; unlike the click path, it does not write the flag back.
			setModeDay(bModeDay);
			
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}
	}
	
	/**
	 * A code outside 0 to 2 leaves mMicType unchanged and keeps the low-level background.
	 */
	private void setMicType(int iMicType){
		Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_mic_low);
		if (iMicType == 0) {
			mMicType = MIC_TYPE.TYPE_MIC_LOW;
			txtSettingMic.setText("麦克风：低");
		} else if (iMicType == 1) {
			mMicType = MIC_TYPE.TYPE_MIC_MID;
			txtSettingMic.setText("麦克风:中");
			bk = ContainerFragment.GetDrawable(R.drawable.setting_mic_middle);	
		} else if (iMicType == 2) {				
			mMicType = MIC_TYPE.TYPE_MIC_HIGH;
			txtSettingMic.setText("麦克风:高");
			bk = ContainerFragment.GetDrawable(R.drawable.setting_mic_hight);
		}
		btnSettingMic.setBackgroundDrawable(bk);
	}
	
	/**
	 * Code 0 is USA and 1 is ENG, matching what OnSwitchLanguage stores; any other code keeps
	 * mLangType and shows the USA background.
	 */
	private void setLangType(int iLangType){
		Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_language_usa);
		if (iLangType == 0) {
			mLangType = LANG_TYPE.TYPE_USA;
			txtSettingLanguage.setText("发音:美式");
		} else if (iLangType == 1) {
			mLangType = LANG_TYPE.TYPE_ENG;
			txtSettingLanguage.setText("发音:英式");
			bk = ContainerFragment.GetDrawable(R.drawable.setting_language_eng);
		}
		btnSettingLanguage.setBackgroundDrawable(bk);
	}
	
	private void setSoundOn(boolean bSound){
		mSoundOn = bSound;
		Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_sound_on);
		if (mSoundOn) {			
			txtSettingSound.setText("声音：打开");	
		} else {
			txtSettingSound.setText("声音：关闭");
			bk = ContainerFragment.GetDrawable(R.drawable.setting_sound_off);
		}
		btnSettingSound.setBackgroundDrawable(bk);
	}
	
	private void setRandWords(boolean bRandWords){
		mRandWords = bRandWords;
		Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_words_random);
		if (mRandWords) {						
			txtSettingWords.setText("出词：随机");
		} else {
			txtSettingWords.setText("出词：顺序");
			bk = ContainerFragment.GetDrawable(R.drawable.setting_words_order);
		}
		btnSettingWords.setBackgroundDrawable(bk);
	}

	private void setModeDay(boolean bModeDay){
		mModeDay = bModeDay;
		Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_mode_day);

		if (mModeDay){
			txtSettingMode.setText("模式:白天");
		}else{
			txtSettingMode.setText("模式:夜间");
			bk = ContainerFragment.GetDrawable(R.drawable.setting_mode_night);									
		}
		// Goes through setDayMode so that restoring the mode reaches the container and the
		// listeners, just as a click does.
		setDayMode(mModeDay);
		btnSettingMode.setBackgroundDrawable(bk);
	}

	// 在父Fragment里面调用子Fragment, 在使用hide和show时，fragment的生命周期函数并不会执行
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding cancels the pending hint clear; showing blanks any leftover hint and tells the
		// follow and speak fragments that the panel is open.
		if (hidden) {
			mHandler.removeCallbacks(mRunnable);
			Log.v(LOG_TAG, "hidden");
		} else {
			textviewHint.setText("");
			ContainerFragment.GetFollowFragment().onSettingShow();
			ContainerFragment.GetSpeakFragment().onSettingShow();	
			Log.v(LOG_TAG, "show");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v(LOG_TAG, "onPause");
		// Cancels any pending hint clear, as hiding does.
		mHandler.removeCallbacks(mRunnable);
	}

	public void AddListener(OnSettingChangeListener listener) {
		mSetListener.add(listener);
	}

	public void RemoveListener(OnSettingChangeListener listener) {
		mSetListener.remove(listener);
	}

	public void AddModeListener(OnModeChangeListener litener) {
		// Null is ignored here, while AddListener has no such check.
		if (litener != null) {
			mSetModeListener.add(litener);
		}
	}

	public void SaveStatus() {
	}

	class MyRunnable implements Runnable {
		public void run() {
			// Runs from the handler RUNNABLE_TIME after the last click that showed a hint.
			textviewHint.setText("");
		}
	}

	class MyOnClickListener implements View.OnClickListener {
		public void onClick(View view) {
			try {
				// Cancels the previous click's timer so that an older post cannot blank the hint
				// this click is about to set; handlers that show a hint post it again through
				// DoAfterClickImg.
				mHandler.removeCallbacks(mRunnable);
				
				switch (view.getId()) {
				case R.id.btnSettingPanel:
					onClickSettingPanel();
					break;
				case R.id.btnSettingMic:
					onClickMic();
					break;
				case R.id.btnSettingWords:
					onSwitchWords();
					break;
				case R.id.btnSettingSound:
					OnSwitchSound();
					break;
				case R.id.btnSettingMode:
					OnSwitchMode();
					break;
				case R.id.btnSettingAboutUs:
					OnAboutUs();
					break;
				case R.id.btnSettingLanguage:
					OnSwitchLanguage();
					break;
				default:
					break;
				}				
			} catch (Exception e) {
				// An exception from any handler is only logged, and the click ends there.
				Log.e(LOG_TAG, "MyOnClickListener_Exception");
			}
		}

		private void onClickMic() {
		 	TCAgent.onEvent(SettingFragment.this.getActivity(), "设置", "点击 麦克风");			
			// Starts with the low background because the HIGH to LOW branch does not replace it.
			Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_mic_low);
			
			// Cycles LOW to MID to HIGH and back to LOW, storing 1, 2 and 0 in that order.
			if (mMicType == MIC_TYPE.TYPE_MIC_LOW) {
				mMicType = MIC_TYPE.TYPE_MIC_MID;
				txtSettingMic.setText("麦克风:中");
				textviewHint.setText("当前麦克风加强：中");
				bk = ContainerFragment.GetDrawable(R.drawable.setting_mic_middle);
				UtilAppBase.DataSetInt(UtilAppBase.KEY_SETTING_MIC_TYPE, 1);
			} else if (mMicType == MIC_TYPE.TYPE_MIC_MID) {
				mMicType = MIC_TYPE.TYPE_MIC_HIGH;
				txtSettingMic.setText("麦克风:高");
				textviewHint.setText("当前麦克风加强：高");
				bk = ContainerFragment.GetDrawable(R.drawable.setting_mic_hight);
				UtilAppBase.DataSetInt(UtilAppBase.KEY_SETTING_MIC_TYPE, 2);
			} else if (mMicType == MIC_TYPE.TYPE_MIC_HIGH){
				mMicType = MIC_TYPE.TYPE_MIC_LOW;
				txtSettingMic.setText("麦克风:低");
				textviewHint.setText("当前麦克风加强：低");
				UtilAppBase.DataSetInt(UtilAppBase.KEY_SETTING_MIC_TYPE, 0);
			}
			btnSettingMic.setBackgroundDrawable(bk);			
			DoAfterClickImg();			
		}

		private void onSwitchWords() {
		 	TCAgent.onEvent(SettingFragment.this.getActivity(), "设置", "点击 出词顺序");			
			// The value is flipped first, so the branch below tests the new value, which is then
			// stored and passed to the meaning fragment.
			mRandWords = !mRandWords;
			String text = "出词：随机";
			Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_words_random);
			if (!mRandWords) {
				text = "出词：顺序";
				textviewHint.setText("出词方式：顺序");
				bk = ContainerFragment.GetDrawable(R.drawable.setting_words_order);
				UtilAppBase.DataSetBoolean(UtilAppBase.KEY_SETTING_RAND_WORDS, false);
			} else {
				textviewHint.setText("出词方式：随机");
				UtilAppBase.DataSetBoolean(UtilAppBase.KEY_SETTING_RAND_WORDS, true);
			}
			
			ContainerFragment.GetMeaningFragment().SetRandWords(mRandWords);
			txtSettingWords.setText(text);
			btnSettingWords.setBackgroundDrawable(bk);
			DoAfterClickImg();			
		}

		private void OnSwitchSound() {
		 	TCAgent.onEvent(SettingFragment.this.getActivity(), "设置", "点击 声音开关");		
			mSoundOn = !mSoundOn;
			// The off background is the starting value, and only the turn-on branch replaces it.
			Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_sound_off);
			if (mSoundOn) {
				txtSettingSound.setText("声音：打开");
				textviewHint.setText("当前声音状态：打开");
				bk = ContainerFragment.GetDrawable(R.drawable.setting_sound_on);
				UtilAppBase.DataSetBoolean(UtilAppBase.KEY_SETTING_SOUND_ON, true);
			} else {
				txtSettingSound.setText("声音：关闭");
				textviewHint.setText("当前声音状态：关闭");
				UtilAppBase.DataSetBoolean(UtilAppBase.KEY_SETTING_SOUND_ON, false);
			}
			btnSettingSound.setBackgroundDrawable(bk);
			// The meaning and spell fragments both receive the new sound state.
			ContainerFragment.GetMeaningFragment().onSoundStatusChange(mSoundOn);
			ContainerFragment.GetSpellFragment().onSoundStatusChange(mSoundOn);
			DoAfterClickImg();			
		}

		private void OnSwitchMode() {
		 	TCAgent.onEvent(SettingFragment.this.getActivity(), "设置", "点击 白天/夜间 模式");		
			// Label, background and stored flag are updated here; after that, setDayMode notifies
			// the container and the mode listeners.
			mModeDay = !mModeDay;
			Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_mode_day);

			if (mModeDay){
				txtSettingMode.setText("模式:白天");
				textviewHint.setText("模式:白天");
				UtilAppBase.DataSetBoolean(UtilAppBase.KEY_SETTING_MODE_DAY, true);
			}else{
				txtSettingMode.setText("模式:夜间");
				textviewHint.setText("模式:夜间");
				bk = ContainerFragment.GetDrawable(R.drawable.setting_mode_night);	
				UtilAppBase.DataSetBoolean(UtilAppBase.KEY_SETTING_MODE_DAY, false);
			}
			btnSettingMode.setBackgroundDrawable(bk);

			setDayMode(mModeDay);
			DoAfterClickImg();			
		}

		private void OnAboutUs() {
	       	TCAgent.onEvent(SettingFragment.this.getActivity(), "设置", "点击 关于我们");		
			// Closes the panel before putting the help fragment on top; no hint is shown, so
			// nothing is posted.
			ContainerFragment.ShowSettingFragment(false);
			Fragment fragment = ContainerFragment.GetHelpAboutUsFragment();
			ContainerFragment.GetStatusMgr().ShowOnTop(fragment);
		}
		
		private void OnSwitchLanguage() {
		 	TCAgent.onEvent(SettingFragment.this.getActivity(), "设置", "点击 发音方式");		
			// Starts with the ENG background, which the USA to ENG branch keeps.
			Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_language_eng);
			
			if (mLangType == LANG_TYPE.TYPE_USA) {
				mLangType = LANG_TYPE.TYPE_ENG;
				txtSettingLanguage.setText("发音:英式");
				textviewHint.setText("发音:英式");
				UtilAppBase.DataSetInt(UtilAppBase.KEY_SETTING_LANG_TYPE, 1);			
			} else if (mLangType == LANG_TYPE.TYPE_ENG) {
				mLangType = LANG_TYPE.TYPE_USA;
				txtSettingLanguage.setText("发音:美式");
				textviewHint.setText("发音:美式");
				bk = ContainerFragment.GetDrawable(R.drawable.setting_language_usa);
				UtilAppBase.DataSetInt(UtilAppBase.KEY_SETTING_LANG_TYPE, 0);
			}
			btnSettingLanguage.setBackgroundDrawable(bk);
			
			// Runs after every switch, for whichever variant is now selected.
			ContainerFragment.self().DownloadSoundIfNotExist();
			DoAfterClickImg();
		}

		// 延时清除提示文字
		private void DoAfterClickImg() {
			// Posted after each hint update; MyRunnable then blanks the hint.
			mHandler.postDelayed(mRunnable, RUNNABLE_TIME);
		}

		// 点击面板空白处，关闭设置
		private void onClickSettingPanel() {
			CloseSettingView();
		}

		private void CloseSettingView() {
			ContainerFragment.ShowSettingFragment(false);
		}
	}
}
