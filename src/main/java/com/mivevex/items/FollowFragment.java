/*
 * Runs a listen-and-repeat drill over the words selected in WordsFragment: it shows the current
 * word, plays its sound file, records the learner from the microphone and plays the take back.
 * Control moves through callbacks. Init and PlayCurWord start a MediaPlayer, and its
 * MyOnCompletionListener starts a RecordThread. That thread detects speech by peak level and,
 * after enough quiet, has UIMsgHandler play the take through PlayAudioThread, whose completion
 * plays the word again with a countdown. If the countdown runs out with no speech, the drill moves
 * to the next word. Threads report hints, progress and next steps as handler messages, share
 * mUserSpeaking, mStarting and mCompletionListener, and StopExercise resets them.
 */
package com.mivevex.items;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.sqlite.SQLiteDowordsHelper;
import com.mivevex.util.UtilDowordsBase;
import com.mivevex.util.UtilEnvBase;
import com.mivevex.util.UtilFileBase;
import com.mivevex.widget.ET_RepeatExerice;
import com.mivevex.widget.SettingFragment;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FollowFragment extends Fragment {

	private  static String mRecordFileName = null;  
	private  final static String LOG_TAG = "FollowFragment";  
	
	/**
	 * Top of the progress bar scale used by RecordThread, and the scale the microphone sensitivity
	 * multiplies to give the speech threshold.
	 */
	private final int MAX_VOLUME_SIZE = 1000;
	/**
	 * Floor of the progress bar once speech is detected, so a speaking take shows between 300 and
	 * 1000.
	 */
	private final int MIN_PROGRESS_VALUE = 300;
	/**
	 * Current floor added to each progress value; RecordThread sets it to 0 when it starts and to
	 * MIN_PROGRESS_VALUE on detecting speech.
	 */
	private int mMinProgressValue = 100;
	
	/**
	 * This first instance is never started, so stopRecording can run before any take; join on an
	 * unstarted thread returns at once.
	 */
	private RecordThread mRecordThread = new RecordThread();
	
	/**
	 * Playback thread for the learner's take; stopPlaying flags it to stop and drops the
	 * reference.
	 */
	private PlayAudioThread mPlayAudioThread = null;
	
	/**
	 * Owned by the running RecordThread, which releases any leftover recorder before making a new
	 * one and releases its own when the loop ends or fails.
	 */
	private AudioRecord mAudioRecord = null;
	
	private MediaPlayer mPlayer = null;
	
	private ProgressBar mProgressBar = null;
	
	private Button mBtnRecord = null;
	/**
	 * True from the start click until StopExercise; it gates the last/next buttons and the replay
	 * of the word after a take is played back.
	 */
	private boolean mStarting = false;
	/**
	 * 0 while waiting for speech; set to 1 when speech is detected, then raised by one for each
	 * quiet block read; above SPEAKING_IDEL the take ends. Written by both the recorder thread and
	 * the UI code.
	 */
	private int mUserSpeaking = 0;
	/**
	 * With detection setting the count to 1, a take ends after ten quiet blocks, which need not be
	 * consecutive.
	 */
	private final int SPEAKING_IDEL = 10;
	
	/**
	 * Listener of the word player currently sounding; it owns the countdown timer, and the
	 * recorder thread cancels and clears it when speech starts.
	 */
	private MyOnCompletionListener mCompletionListener = null;
	
	AnimationDrawable mAnimatoinSound = null;
	
	private TextView textViewFollowMe;
	private TextView textViewHint;
	private TextView textViewStatus;
	private TextView textViewWordsCount;
	private TextView textViewWordsPassCount;
	private TextView textViewExerciseHint;
	
	/**
	 * Created with the fragment, so it runs messages on the looper of the thread that constructs
	 * the fragment; worker and timer threads send their UI updates here.
	 */
	private UIMsgHandler mUIMsgHandler = new UIMsgHandler();

	private ImageButton mImgBtnSpell = null;
	private ImageButton mImgBtnPhonic = null;
	private ImageButton mImgBtnMeaning = null;
	private Button mBtnSpellText = null;
	private Button mBtnPhonicText = null;
	private Button mBtnMeaningText = null;
	private Button mBtnLastWord = null;
	private Button mBtnNextWord = null;
	
	private String mCurWord;
	/**
	 * Holds the exercise position and counters (i_current_index, i_total_number, i_pass_number,
	 * i_current_state) that the screen and record file names are built from.
	 */
	private ET_RepeatExerice mETRepeatExerice = new ET_RepeatExerice();
	
	private boolean mNeedCountDownTimer = false;
	/**
	 * True until the first switch to state 1 shows the reinforcement hint; Reset sets it back so
	 * the hint can show again.
	 */
	private boolean mExerciseStatus = true;
	
	/**
	 * Row of the selected-words list for the current word; Init sets it and RecordThread passes it
	 * to the learning record.
	 */
	private Map<String, String> mMapCurWord = null;

	/**
	 * mRecordFileName is static and rebuilt by each instance. Only startPlaying reads it.
	 */
	public FollowFragment() {
		mRecordFileName = UtilDowordsBase.getDowordsSoundDir();
		mRecordFileName += "/Dowords_AudioFollowRecord.3gp";  
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.v(LOG_TAG, "onCreateView");
		
		View view = inflater.inflate(R.layout.fragment_follow, container, false);
		
		RelativeLayout mainView = (RelativeLayout)view.findViewById(R.id.mainView);
		double sub_ratio = 0.15416;
		
		int screen_width=getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// Bottom padding scales with screen width, e.g. a 720 px wide screen gives 0.15416 × 720 =
		// 110.99, truncated to 110 px.
		int nPadding = (int) (sub_ratio * screen_width);
		
		mainView.setPadding(mainView.getPaddingLeft(), mainView.getPaddingTop(), 
				mainView.getPaddingRight(), nPadding);
		
		TextView feature = (TextView) view.findViewById(R.id.textViewFollow);
		feature.setGravity(Gravity.CENTER);
		
		textViewFollowMe = (TextView) view.findViewById(R.id.textViewFollowFollowMe);
		textViewFollowMe.setGravity(Gravity.CENTER);
		textViewHint = (TextView) view.findViewById(R.id.textViewHint);
		textViewStatus = (TextView) view.findViewById(R.id.textViewFollowStatus);
		textViewWordsCount = (TextView) view.findViewById(R.id.textViewFollowCount);
		textViewWordsPassCount = (TextView) view.findViewById(R.id.textViewFollowPassCount);
		textViewExerciseHint = (TextView) view.findViewById(R.id.textViewExerciseHint);
		
		mBtnSpellText = (Button)view.findViewById(R.id.btnFollowSpellText);
		mBtnPhonicText = (Button)view.findViewById(R.id.btnFollowPhonicText);
		mBtnMeaningText = (Button)view.findViewById(R.id.btnFollowMeanText);
		
		mProgressBar = (ProgressBar)view.findViewById(R.id.progressBarFollowSound);
		
		
		MyOnClickListener btnClickListener = new MyOnClickListener();
		
		mBtnSpellText.setOnClickListener(btnClickListener);
		mBtnPhonicText.setOnClickListener(btnClickListener);
		mBtnMeaningText.setOnClickListener(btnClickListener);
		
		mBtnRecord = (Button)view.findViewById(R.id.btnFollowRecord);
		mBtnRecord.setOnClickListener(btnClickListener);
		
		mImgBtnSpell = (ImageButton)view.findViewById(R.id.imgBtnFollowSpell);
		mImgBtnSpell.setOnClickListener(btnClickListener);
		
		mImgBtnPhonic = (ImageButton)view.findViewById(R.id.imgBtnFollowPhonic);
		mImgBtnPhonic.setOnClickListener(btnClickListener);

		mImgBtnMeaning = (ImageButton)view.findViewById(R.id.imgBtnFollowMeaning);
		mImgBtnMeaning.setOnClickListener(btnClickListener);
		
		Button btnHelp = (Button)view.findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(btnClickListener);
		
		Button btnSetting = (Button)view.findViewById(R.id.btnFollowSetting);
		btnSetting.setOnClickListener(btnClickListener);
		
		mBtnLastWord = (Button)view.findViewById(R.id.btnFollowLastWord);
		mBtnLastWord.setOnClickListener(btnClickListener);
		
		mBtnNextWord = (Button)view.findViewById(R.id.btnFollowNextWord);
		mBtnNextWord.setOnClickListener(btnClickListener);
		
		ImageView imageViewAnimatoinSound = (ImageView)view.findViewById(R.id.imageViewFollowAnimatoinSound);
		imageViewAnimatoinSound.setBackgroundResource(R.drawable.animation_sound);
		imageViewAnimatoinSound.setOnClickListener(btnClickListener);
		// The background set just above is the animation resource, so the cast yields the sound
		// animation restarted on each playback.
		mAnimatoinSound = (AnimationDrawable)imageViewAnimatoinSound.getBackground();
		
		return view;
	}
	
	/**
	 * Sizes the exercise from the selected words; any failure, such as no words fragment yet, is
	 * printed and leaves the counters as they were.
	 */
	public void RestoreApp() {
		try {
			WordsFragment wordsFragment = ContainerFragment.GetWordsFragment();
			List<Map<String,String>> listSelWords = wordsFragment.GetSelWords();
			mETRepeatExerice.init(listSelWords.size());
			textViewWordsCount.setText("总数：" + mETRepeatExerice.i_total_number);
	    } catch (Exception e) {
	    	if (e != null) {
		    	e.printStackTrace();
	    	}
	    }
	}
	
	public void RestoreAppInWorkingThread() {
	}
	
	/**
	 * Hiding the fragment stops any playback, recording and countdown, so no audio continues
	 * behind another screen.
	 */
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			StopExercise();
			Log.v(LOG_TAG, "hidden");
		} else {
			Log.v(LOG_TAG, "show");
		}
	}
	
	/**
	 * Starts the exercise over for the current selection: re-inits the counters and resets the
	 * status, pass count, prompt and hint texts to their first-word values.
	 */
	public void Reset() {
		WordsFragment wordsFragment = ContainerFragment.GetWordsFragment();
		List<Map<String, String>> listSelWords = wordsFragment.GetSelWords();
		mETRepeatExerice.init(listSelWords.size());
		
		mUserSpeaking = 0;
		mNeedCountDownTimer = false;
		
		textViewStatus.setText("状态：练习");
		textViewWordsPassCount.setText("通过：0");
		String chnFollowMe = String.format("请跟读第1个单词");
		textViewFollowMe.setText(chnFollowMe);
		textViewExerciseHint.setText("");
		
		mExerciseStatus = true;
	}
	
	/**
	 * Shows the word at i_current_index and, if playSound, plays it once without the countdown; an
	 * empty list or an index past its end leaves the screen unchanged.
	 */
	public void Init(boolean playSound) {

		WordsFragment wordsFragment = (WordsFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_words);
		List<Map<String, String>> listSelWords = wordsFragment.GetSelWords();
		int listSize = listSelWords.size();
		// The index check keeps get() in range when the selection has shrunk below the saved
		// position.
		if (listSize != 0 && listSize > mETRepeatExerice.i_current_index) {
			textViewWordsCount.setText("总数：" + mETRepeatExerice.i_total_number);

			mMapCurWord = listSelWords.get(mETRepeatExerice.i_current_index);
			String strSpelling = mMapCurWord.get("Spelling");
			String strPhonicUSA = mMapCurWord.get("Phonics_usa");
			String strPhonicENG = mMapCurWord.get("Phonice_eng");
			String strMeaningCH = mMapCurWord.get("ExPlanation_CH");

			String strPhonic = "美式：" + strPhonicUSA;
			// Phonetics default to the USA key; only the ENG language setting switches to the
			// other key and label.
			if (SettingFragment.LANG_TYPE.TYPE_ENG == ContainerFragment.GetSettingFragment().GetLangType()) {
				strPhonic = "英式：" + strPhonicENG;
			}

			// mCurWord names the sound file PlayCurWord opens, so it must be set before any
			// playback of this word.
			mCurWord = strSpelling;

			mBtnSpellText.setText(strSpelling);
			mBtnPhonicText.setText(strPhonic);
			mBtnMeaningText.setText(strMeaningCH);
			
			if (playSound) {
				PlayCurWord(false);
			}
		}
	}
	
	/**
	 * Plays the current word's sound and, through a fresh MyOnCompletionListener, starts recording
	 * when it ends; bNeedTimer also starts the silence countdown after that completion. The hint
	 * message is sent first, and the progress bar is hidden while the word sounds.
	 */
	private void PlayCurWord(boolean bNeedTimer) {
		mNeedCountDownTimer = bNeedTimer;
		Message msg = new Message();
			msg.what = UIMsgHandler.MSG_PLAY_CUR_WORD_AGAIN;
			if (bNeedTimer) {
				msg.what = UIMsgHandler.MSG_PLAY_CUR_WORD;
			} else {
				msg.what = UIMsgHandler.MSG_PLAY_CUR_WORD_AGAIN;
			}
		mUIMsgHandler.sendMessage(msg);
		
		mProgressBar.setVisibility(View.INVISIBLE);
		
		String fileName = "";
		SettingFragment setting = ContainerFragment.GetSettingFragment();
		SettingFragment.LANG_TYPE langType = setting.GetLangType();
		// The file comes from the USA or ENG sound directory per the language setting, named after
		// the spelling, e.g. ".../apple.mp3".
		if (langType == SettingFragment.LANG_TYPE.TYPE_USA) {
			fileName = UtilDowordsBase.getDowordsSoundUsaDir()+"/"+ mCurWord + ".mp3";
		} else if (langType == SettingFragment.LANG_TYPE.TYPE_ENG) {
			fileName = UtilDowordsBase.getDowordsSoundEngDir()+"/"+ mCurWord + ".mp3";
		}
		try {  
			// Releases the previous player and stops any take playback before a new player is
			// made, so two sounds never overlap here.
			onPlay(false);

			// Kept in the field so StopExercise, the word buttons and the recorder can cancel its
			// countdown.
			mCompletionListener = new MyOnCompletionListener(bNeedTimer);
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(mCompletionListener);
			
			// stop before start makes the animation restart from its first frame even if it was
			// still running.
			mAnimatoinSound.stop();
			mAnimatoinSound.start();
			
			float ring_volume = UtilEnvBase.getSysMusicVolume();
			mPlayer.setVolume(ring_volume, ring_volume);
			// The sound file is read through UtilFileBase and handed over as a file descriptor,
			// not a path; the player keeps its own copy of the descriptor.
			FileInputStream fis = UtilFileBase.GetFISFromEncodeFile(fileName);
			mPlayer.setDataSource(fis.getFD());  
			fis.close();
			mPlayer.prepare();  
			mPlayer.start();			
		} catch (Exception e) {  
			Log.e(LOG_TAG, "PlaySound() Exception");
		}  
	}

	public void onSettingShow() {
		StopExercise();
	}
	
	/**
	 * Ends the running exercise and returns the screen to its idle state; the word position is
	 * kept, and Init(false) redraws the current word silently.
	 */
	private void StopExercise()
	{
		Log.v(LOG_TAG, "StopExercise");
		
		// The countdown goes first so it cannot fire GotoNextWord after the stop.
		if (mCompletionListener != null) {
			mCompletionListener.CancelReRecordTimer();
			mCompletionListener = null;
		}
		// stopRecording joins the recorder thread, so when this returns no take is still being
		// written.
		onRecord(false);
		onPlay(false);	

		Init(false);
		mStarting = false;

		mUserSpeaking = 0;
		
		mBtnRecord.setText("开始");
		Drawable draBtnRecordBackground = ContainerFragment.GetDrawable(R.drawable.bg_button_normal);
		mBtnRecord.setBackgroundDrawable(draBtnRecordBackground);
		
		textViewHint.setVisibility(View.INVISIBLE);
		
		mProgressBar.setVisibility(View.INVISIBLE);

		Drawable draLastWordBackground = ContainerFragment.GetDrawable(R.drawable.bg_button_gray);
		mBtnLastWord.setBackgroundDrawable(draLastWordBackground);
		Drawable draNextWordBackground = ContainerFragment.GetDrawable(R.drawable.bg_button_gray);
		mBtnNextWord.setBackgroundDrawable(draNextWordBackground);
	}
	
	/**
	 * One record file per word index, e.g. index 4 gives ".../4.mp3"; RecordThread writes raw
	 * 16-bit samples into it and PlayAudioThread reads them back.
	 */
	private String GetCurWordRecordFullName() {
		String strRecordDir = UtilDowordsBase.getDowordsSoundFollowRecordDir();
		String strRecordFileFullName = strRecordDir+"/"+ mETRepeatExerice.i_current_index + ".mp3";
		return strRecordFileFullName;
	}
	
	/**
	 * Plays the take of the current word on a PlayAudioThread; its completion, from that thread,
	 * leads back into PlayCurWord with the countdown on.
	 */
	private void PlayCurWordRecord() { 
		try {  
			mPlayAudioThread = new PlayAudioThread(GetCurWordRecordFullName());   
			mPlayAudioThread.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer arg0) {
					// After a take is played back, the word plays again with the timer on. The
					// word therefore advances only after a countdown in which no speech is
					// detected. Called on the playback thread, so the word is played from the
					// handler's thread, unless the exercise was stopped meanwhile.
					mUIMsgHandler.post(new Runnable() {
						public void run() {
							if (mStarting) {
								PlayCurWord(true);
							}
						}
					});
				}
			});
			mPlayAudioThread.start();	
			
			mAnimatoinSound.stop();
			mAnimatoinSound.start();
		} catch (Exception e) {  
			Log.e(LOG_TAG, "PlaySound() Exception");
		}  
	}
	
	/**
	 * Moves the screen to the word PreWord has just selected: stops audio and the countdown,
	 * clears the speech state, updates the 1-based prompt and plays the word without countdown.
	 */
	private void GotoLastWord() {
		try {
			onPlay(false);
			onRecord(false);
			
			mNeedCountDownTimer = false;
			
			if (mCompletionListener != null) {
				mCompletionListener.CancelReRecordTimer();
				mCompletionListener = null;
			}
			
			mUserSpeaking = 0;
			
			String chnFollowMe = String.format("请跟读第%d个单词", mETRepeatExerice.i_current_index+1);
			textViewFollowMe.setText(chnFollowMe);
			
			Init(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same reset as GotoLastWord for a word already advanced by NextWord or DoRight, and also
	 * updates the status, pass count and reinforcement hint.
	 */
	private void GotoNextWord() {
		try {
			onPlay(false);
			onRecord(false);
			
			mNeedCountDownTimer = false;
			
			if (mCompletionListener != null) {
				mCompletionListener.CancelReRecordTimer();
				mCompletionListener = null;
			}
			
			// A state above 0 is shown as the reinforcement round number.
			if (mETRepeatExerice.i_current_state > 0) {
				textViewStatus.setText("状态：强化" + mETRepeatExerice.i_current_state);
				
				if (mExerciseStatus && 1 == mETRepeatExerice.i_current_state) {
					mExerciseStatus = false;
					textViewExerciseHint.setText("本组练习已完成，现在进入强化练习！");
					
					// One-shot timer that clears the hint after 3 s; it posts to the handler
					// because TimerTask runs on the timer's own thread, and it cancels its Timer
					// so the thread ends.
					final Timer timerClear = new Timer();
					timerClear.schedule(new TimerTask() {
						
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = UIMsgHandler.MSG_CLEAR_EXERCISE_HINT;
							mUIMsgHandler.sendMessage(msg);
							timerClear.cancel();
						}
					}, 3 * 1000);
				}
			}
			
			// A negative pass count is shown as 0.
			int nPassCount= mETRepeatExerice.i_pass_number;
			if (nPassCount < 0) {
				nPassCount = 0;
			}
			textViewWordsPassCount.setText("通过：" + nPassCount);
			
			mUserSpeaking = 0;
			
			String chnFollowMe = String.format("请跟读第%d个单词", mETRepeatExerice.i_current_index+1);
			textViewFollowMe.setText(chnFollowMe);
			
			Init(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaving the screen stops the exercise; the extra release covers a player still set after
	 * StopExercise.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.v(LOG_TAG, "onPause");
		StopExercise();
		
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.v(LOG_TAG, "onStop");
	}
	
	private void onRecord(boolean start) { 
		if (start) {  
			startRecording();  
		} else {  
			stopRecording();  
		}  
	}
	
	private void onPlay(boolean start) {  
		if (start) {  
			startPlaying();  
		} else {  
			stopPlaying();  
		}  
	}  

	private void startPlaying() { 
		Log.v(LOG_TAG, "startPlaying");
		
		mPlayer = new MediaPlayer();  
		try {  
			float ring_volume = UtilEnvBase.getSysMusicVolume();
			mPlayer.setVolume(ring_volume, ring_volume);
			mPlayer.setDataSource(mRecordFileName);  
			mPlayer.prepare();  
			mPlayer.start();  
		} catch (IOException e) {  
			Log.e(LOG_TAG, "prepare() failed");  
		}  
	}  

	/**
	 * Releases the word player and flags the take playback thread to stop; it does not wait for
	 * that thread, which checks the flag between steps.
	 */
	private void stopPlaying() {
		Log.v(LOG_TAG, "stopPlaying");
		
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		
		if (mPlayAudioThread != null) {
			mPlayAudioThread.stopPlay();
			mPlayAudioThread = null;
		}
	}
	
	/**
	 * A new thread per take; the record file is chosen by the index when the thread runs.
	 */
	private void startRecording() {
		Log.v(LOG_TAG, "startRecording");
		
		mRecordThread = new RecordThread();
		mRecordThread.start();
	}
	
	/**
	 * Flags the thread and waits for it, so the recorder and file are closed on return;
	 * synchronized so that a timer-thread call and a UI-thread call run one at a time.
	 */
	private synchronized void stopRecording() {
		try {
			Log.v("Fllow", "stopRecording");
			mProgressBar.setProgress(0);
			if (mRecordThread != null) {
				mRecordThread.stopRecord();
				mRecordThread.join();
				mRecordThread = null;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "stopRecording exception.");
		}  
	}
	
	/**
	 * Routes each button or image to its action by view id; any exception from an action is logged
	 * and swallowed so a click never crashes the screen.
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			try {
				switch (v.getId()) {
				case R.id.imgBtnFollowSpell:
				case R.id.btnFollowSpellText:
					onClickSpell();
					break;
				case R.id.imgBtnFollowPhonic:
				case R.id.btnFollowPhonicText:
					onClickPhonic();
					break;
				case R.id.imgBtnFollowMeaning:
				case R.id.btnFollowMeanText:
					onClickMeaning();
					break;
				case R.id.btnFollowRecord:
					onClickRecord();
					break;
				case R.id.btnHelp:
					TCAgent.onEvent(FollowFragment.this.getActivity(), "帮助", "跟读练习 帮助");
					StopExercise();
	
					Fragment helpFragment = ContainerFragment.GetHelpFollowFragment();
					ContainerFragment.GetStatusMgr().ShowOnTop(helpFragment);
					break;
				case R.id.btnFollowSetting:
					onClickSetting();
					break;
				case R.id.btnFollowLastWord:
					// break leaves the do-while, so the last/next buttons do nothing until the
					// exercise is started.
					do {
						if (!mStarting) {
							break;
						}
						mETRepeatExerice.PreWord();
						GotoLastWord();
					} while (false);
					break;
				case R.id.btnFollowNextWord:
					do {
						if (!mStarting) {
							break;
						}
						mETRepeatExerice.NextWord();
						GotoNextWord();
					} while (false);
					break;
				case R.id.imageViewFollowAnimatoinSound:
					onClickAnimatoinSound();
					break;
				default:
					break;
				}
			}  catch (Exception e) {
				Log.e(LOG_TAG, "MyOnClickListener_Exception");
			} 
		}

		private void onClickAnimatoinSound() {
		}

		/**
		 * Toggles the settings panel, passing whether it is hidden now.
		 */
		private void onClickSetting() {
			SettingFragment setting = ContainerFragment.GetSettingFragment();
			ContainerFragment.ShowFragment(setting, setting.isHidden());
		}

		private void onClickSpell() {
			SwitchStatus(mImgBtnSpell, R.drawable.switch_spell_off, R.drawable.switch_spell_on, mBtnSpellText);
		}
			
		private void onClickPhonic() {
			SwitchStatus(mImgBtnPhonic, R.drawable.switch_phonic_off, R.drawable.switch_phonic_on, mBtnPhonicText);
		}
			
		private void onClickMeaning() {
			SwitchStatus(mImgBtnMeaning, R.drawable.switch_meaning_off, R.drawable.switch_meaning_on, mBtnMeaningText);
		}

		/**
		 * Toggles a word part between shown and hidden by its text colour: white text switches to
		 * the on drawable and bubble colour and returns false; any other colour switches to the
		 * off drawable and white and returns true.
		 */
		private boolean SwitchStatus(ImageButton imgButton, int nOffDrawableID, int nOnDrawableID, Button btnText) { 
			boolean isOn = true;
			Drawable dwbk = ContainerFragment.GetDrawable(nOffDrawableID);
			int curColor = btnText.getCurrentTextColor();
			int cmpColor = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
			if (cmpColor == curColor) {
				isOn = false;
				dwbk = ContainerFragment.GetDrawable(nOnDrawableID);
				cmpColor = ContainerFragment.GetColor(R.drawable.color_bubble);
			}
			
			btnText.setTextColor(cmpColor);
			imgButton.setBackgroundDrawable(dwbk);
			
			return isOn;
		}
			
		/**
		 * Acts as a start/stop toggle decided by the button's current label: the stop label ends
		 * the exercise, anything else starts it and plays the current word.
		 */
		private void onClickRecord() {
			if (((String)mBtnRecord.getText()) == "结束") {
				StopExercise();
			} else {
				mStarting = true;
				mBtnRecord.setText("结束");
				Drawable draBtnRecordBackground = ContainerFragment.GetDrawable(R.drawable.bg_button_pressed);
				mBtnRecord.setBackgroundDrawable(draBtnRecordBackground);
				

				textViewHint.setText("正在播放原音...");
				textViewHint.setVisibility(View.VISIBLE);

				Drawable draLastWordBackground = ContainerFragment.GetDrawable(R.drawable.bg_button);
				mBtnLastWord.setBackgroundDrawable(draLastWordBackground);
				Drawable draNextWordBackground = ContainerFragment.GetDrawable(R.drawable.bg_button);
				mBtnNextWord.setBackgroundDrawable(draNextWordBackground);

				Init(true);
			}
		}
	}
	
	/**
	 * Completion listener of the word player: it starts a take, and with mNeedTimer also a
	 * countdown that moves on to the next word if no speech cuts it short.
	 */
	private class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {
		private boolean mNeedTimer = false;
		private MyReRecordTimerTask mReRecordTimer = null;
		private Timer mTimer = null;
		
		public MyOnCompletionListener(boolean bNeedTimer) {
			mNeedTimer = bNeedTimer;
		}
		
		/**
		 * Safe to call more than once or when no countdown was made, since the task reference is
		 * checked and cleared.
		 */
		public void CancelReRecordTimer() {
			if (mReRecordTimer != null) {
				mReRecordTimer.cancel();
				mReRecordTimer = null;
				mTimer.cancel();
			}
		}
		
		/**
		 * Sends the recording hint, shows the level bar and starts a RecordThread that waits for
		 * speech.
		 */
		public void onCompletion(MediaPlayer arg0) {
			Message msg = new Message();
			msg.what = UIMsgHandler.MSG_RECORDING;
			mUIMsgHandler.sendMessage(msg);
			
			mProgressBar.setVisibility(View.VISIBLE);
			onRecord(true);
			
			if (mNeedTimer) {
				mReRecordTimer = new MyReRecordTimerTask(); 
				mTimer = new Timer();
				// Runs at once and every 200 ms; tick goes 10 → 9 on the first run, so the hint
				// counts 9 down to 1 and the tenth run, about 1800 ms in, ends the word.
				mTimer.schedule(mReRecordTimer, 0, 200);
			}
		}

	    /**
	     * Counts down on the Timer's thread; the recorder thread's speech detection cancels it
	     * before it reaches zero.
	     */
	    class MyReRecordTimerTask extends TimerTask {
			private int tick = 10;
	
			@Override
			public void run() {
				tick--;
				if (tick <= 0) {
					this.cancel();
					// Stops and joins the recorder from this timer thread; no speech was detected,
					// so no take plays back.
					onRecord(false);
					// DoRight updates the exercise state, then the handler redraws for the new
					// word via GotoNextWord; NextWord is not called on this path.
					mETRepeatExerice.DoRight();
					
					Message msg = new Message();
					msg.what = UIMsgHandler.MSG_GOTO_NEXT_WORD;
					mUIMsgHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = UIMsgHandler.MSG_RE_RECORD_TIMER_TICK;
					msg.arg1 = tick;
					mUIMsgHandler.sendMessage(msg);
				} 
			} 
		}
	}
	
	// Static, so that SpeakFragment plays its takes (the same raw samples) with it too.
	public static class PlayAudioThread extends Thread {

		/**
		 * Path of a file holding big-endian 16-bit mono samples at 11025 Hz, as RecordThread
		 * writes them.
		 */
		private String mAudioPath = null;
		private boolean mIsRun = false;
		private MediaPlayer.OnCompletionListener mOnCompletionListener = null;

		/**
		 * Package-private constructor: only code in this package creates the thread.
		 */
		PlayAudioThread(String audioPath) {
			mAudioPath = audioPath;
		}

		/**
		 * Only sets a flag; run checks it between conversion, start, write and sleep, so a stop
		 * takes effect at the next check.
		 */
		public void stopPlay() {
			mIsRun = false;
		}
		
		public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
			mOnCompletionListener = listener;
		}

		/**
		 * Loads the whole file, converts it to samples, streams them to an AudioTrack, sleeps for
		 * the clip's length and then calls the listener with a null player.
		 */
		public void run() {
			mIsRun = true;

			int musicLength;
			short[] music;
			int i, j;
			int value = 0;
			File file = new File(mAudioPath);

			int file_len = (int) file.length();
			// DataOutputStream writes two bytes per sample, so the file length is even and half of
			// it is the sample count.
			musicLength = (int) (file.length() / 2);
			music = new short[musicLength];
			byte[] buffer = new byte[file_len];
			try {
				InputStream is = new FileInputStream(file);
				is.read(buffer);

				// big-endian 16-bit samples
				j = 0;
				i = 0;
				while (mIsRun && i < buffer.length) {
					// High byte keeps its sign, low byte is masked, e.g. bytes 0xFF,0x38 give
					// 0xFF38 = -200.
					value = (buffer[i] << 8 | (buffer[i + 1] & 0xff));
					music[j] = (short) value;
					j++;
					i = i + 2;
				}
				is.close();

				if (!mIsRun) {
					return;
				}
				
				// Must match the rate RecordThread records at, or the take plays at the wrong
				// speed and pitch.
				int sampleRate = 11025;
				AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						sampleRate, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, musicLength * 2,
				        AudioTrack.MODE_STREAM);   
				audioTrack.play();
				  
				if (!mIsRun) {
					audioTrack.stop();
					audioTrack.release();
					return;
				}
				
				audioTrack.write(music, 0, musicLength); 
				// Clip duration in ms, e.g. 22050 samples / 11025 = 2.0 s → 2000 ms; the listener
				// fires only after this sleep.
				long sleepTime = (long) (((float) music.length / sampleRate) * 1000);
				Thread.sleep(sleepTime);
			    
				if (!mIsRun) {
					audioTrack.stop();
					audioTrack.release();
					return;
				}
				
				// Called from this thread before the track is released, so the listener must hand
				// UI work to a handler.
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(null);
				}
				audioTrack.stop();
				audioTrack.release();
			} catch (Throwable e) {
				Log.e(LOG_TAG, "AudioTrack Playback Failed");
			}
		}
	}
	
	/**
	 * Records one take for the current word: audio is buffered until the peak level crosses the
	 * sensitivity threshold, then written to the record file until enough quiet blocks follow.
	 */
	public class RecordThread extends Thread {
		
		private boolean mIsRun = true; // true from the start: a stop before run() begins holds
		/**
		 * Set only when the take ends by silence; a stopRecord ends the loop without it, and then
		 * no playback follows.
		 */
		private boolean mIsRecordOK = false;
		
		public void stopRecord() {
			mIsRun = false;
		}
		
		public void run() {
			// A previous take of this index is deleted first; if the file cannot be created the
			// thread ends without opening the microphone.
			File file = new File(GetCurWordRecordFullName());
			if (file.exists())
				file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.e(LOG_TAG, "Failed to create " + file.toString());
				return;
			}
			
			try {  
				OutputStream os = new FileOutputStream(file);  
				BufferedOutputStream bos = new BufferedOutputStream(os);  
				DataOutputStream dos = new DataOutputStream(bos);  
				
				// Resets the floor so the bar uses the full 0 to 1000 range while waiting for
				// speech.
				mMinProgressValue = 0;
				int frequency = 11025;
				int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;  
	                       
	            int bufferSize = 0;
	            // Frees a recorder left from an earlier take before creating a new one.
	            if (mAudioRecord != null) {
	            	mAudioRecord.release();
	            	mAudioRecord = null;
	            }
	            
	            int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;  
	            
	            
	            bufferSize = AudioRecord.getMinBufferSize(frequency,  
	            		channelConfiguration, audioEncoding);  
	            
	            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,  
	            		channelConfiguration, audioEncoding, bufferSize);  
	                       
	            // getMinBufferSize is in bytes but is used here as a count of shorts, so each read
	            // asks for up to that many samples.
	            short[] buffer = new short[bufferSize];
	            // ring buffer holding the last two seconds before speech is detected
	            short[] catch_buffer = new short[frequency * 2];
	            // Next write position in catch_buffer; it wraps to 0 at 22050 samples.
	            int catch_index = 0;  
	                           
			    try { 
			    	mAudioRecord.startRecording();
			    } catch(Exception e) {
			    	dos.close();
			    	throw e;
			    }
				boolean bBeginWrite = false;
				// Becomes true once the ring has wrapped, meaning the slots after catch_index also
				// hold recent audio.
				boolean bCatchBufferCircle = false;
				mIsRecordOK = false;
			    while (mIsRun) {
			    	int maxValue = 0;
			    	if (bBeginWrite) {
			    		// flush up to one second of audio captured before speech started
			    		bBeginWrite = false;
			    		// If the ring has wrapped and fewer than 11025 samples lie before
			    		// catch_index, the rest comes from the ring's tail: e.g. catch_index 4000
			    		// writes slots 15025 to 22049, then 0 to 3999, 11025 samples in time
			    		// order.
			    		if (bCatchBufferCircle && catch_index < frequency) {
			    			for (int i = catch_buffer.length - (frequency - catch_index); i < catch_buffer.length; i++) {
						    	dos.writeShort(catch_buffer[i]);
			    			}
			    		}
			    		// With catch_index at or above 11025 the last second is one run, e.g.
			    		// 15000 writes slots 3975 to 14999; without a wrap only slots from 0 are
			    		// written.
			    		int startIndex = catch_index - frequency;
			    		if (startIndex < 0)
			    			startIndex = 0;
			    		for (int i = startIndex; i < catch_index; i++) {
				        	dos.writeShort(catch_buffer[i]);
			    		}
			    	}
			    	// The flush happens before this read, so pre-speech audio lands in the file
			    	// ahead of the first live block; a negative error result makes both loops
			    	// below skip.
			    	int bufferReadResult = mAudioRecord.read(buffer, 0, bufferSize);
			    	// Before speech, samples go only to the ring buffer; after it, straight to the
			    	// file.
			    	if (mUserSpeaking == 0) {
				    	for (int i=0; i<bufferReadResult; i++) {
				    		if (catch_index == catch_buffer.length) {
				    			bCatchBufferCircle = true;
				    			catch_index = 0;
				    		}
				    		catch_buffer[catch_index] = buffer[i];
				    		catch_index++;
				    		
				    		if (Math.abs(buffer[i]) > maxValue) {
				    			maxValue = Math.abs(buffer[i]);
				    		}
				    	}
			    	} else {
				    	for (int i=0; i<bufferReadResult; i++) {
					    	dos.writeShort(buffer[i]);
				    		if (Math.abs(buffer[i]) > maxValue) {
				    			maxValue = Math.abs(buffer[i]);
				    		}
				    	}
			    	}
			    	// Peak level scaled to the bar range, e.g. a peak of 16384 gives 500 before
			    	// speech, and 0.5 × 700 = 350, shown as 650, after it.
			    	double dPrecent = (double) maxValue / 32768;
			    	dPrecent *= (MAX_VOLUME_SIZE - mMinProgressValue);
			    	
			    	Message msg = new Message();
			    	msg.what = UIMsgHandler.MSG_SET_PROGRESS;
			    	msg.arg1 = (int)dPrecent + mMinProgressValue;
			    	mUIMsgHandler.sendMessage(msg);
			    	
			    	float ai_micsensitivity = ContainerFragment.GetSettingFragment().GetMic();
			    	// Speech starts when the scaled peak reaches 1000 × the mic setting, e.g. 0.3
			    	// needs a peak of at least 9831; the check runs only while no speech has been
			    	// seen.
			    	if (mUserSpeaking <= 0 && dPrecent >= MAX_VOLUME_SIZE * ai_micsensitivity) {
			    		mMinProgressValue = MIN_PROGRESS_VALUE;
			    		bBeginWrite = true;
			    		mUserSpeaking = 1;
			    		
			    		// Stops the silence countdown so it cannot end the word while the learner
			    		// speaks; this runs on the recorder thread.
			    		if (mCompletionListener != null) {
			    			mCompletionListener.CancelReRecordTimer();
			    			mCompletionListener = null;
			    		}
			    		
			    		Message msgStartRecord = new Message();
			    		msgStartRecord.what = UIMsgHandler.MSG_START_RECORDING;
						mUIMsgHandler.sendMessage(msgStartRecord);
			    		
						// Recorded once per detected take, followed by a learning update in the
						// container.
						SQLiteDowordsHelper.AddToLearningRecord(mMapCurWord, 1000);
						
						ContainerFragment.self().onLearningUpdate();
			    	} 
			    	
			    	// After detection the scale is 700, so a quiet block is one whose peak is
			    	// under about 1405 (30 × 32768 / 700).
			    	if (mUserSpeaking > 0 && dPrecent < 30) {
			    		mUserSpeaking++;
			    	} 
			    	
			    	if (mUserSpeaking > SPEAKING_IDEL) {
			    		mUserSpeaking = 0;
			    		mIsRun = false;
			    		mIsRecordOK = true;
			    	}
			    }
			    
			    // The recorder is released and the file closed before playback is requested, so
			    // PlayAudioThread reads a complete file.
			    mAudioRecord.stop();
			    mAudioRecord.release();
			    mAudioRecord = null;
			    dos.close();
				
			    if (mIsRecordOK) {
			    	Message msg = new Message();
			    	msg.what = UIMsgHandler.MSG_PLAY_RECORD;
			    	mUIMsgHandler.sendMessage(msg);
			    }
			} catch (Throwable e) {  
				if (mAudioRecord != null) {
					mAudioRecord.release();
					mAudioRecord = null;
				}
				Log.e(LOG_TAG, "RT Recording Failed");
			}
		}
	}
	
	/**
	 * Runs UI updates and the next-word step sent from the player, recorder, timer and countdown
	 * threads; arg1 carries the progress value or countdown tick.
	 */
	private class UIMsgHandler extends Handler {
		
		static final int MSG_PLAY_CUR_WORD = 4661;
		static final int MSG_PLAY_CUR_WORD_AGAIN = 4662;
		static final int MSG_RECORDING = 4663;
		static final int MSG_START_RECORDING = 4664;
		static final int MSG_RE_RECORD_TIMER_TICK = 4665;
		static final int MSG_GOTO_NEXT_WORD = 4666;
		static final int MSG_CLEAR_EXERCISE_HINT = 4667;
		static final int MSG_SET_PROGRESS = 4668;
		static final int MSG_PLAY_RECORD = 4660;
		
		public UIMsgHandler() {
		}
		
		@Override
		public void handleMessage(Message msg) {
			// MSG_GOTO_NEXT_WORD only redraws for the word DoRight set; the other codes set hint
			// texts, the progress bar or playback.
			switch (msg.what) {
			case MSG_PLAY_RECORD:
				onPlayRecord();
				break;
			case MSG_PLAY_CUR_WORD:
				onPlayCurWord();
				break;
			case MSG_PLAY_CUR_WORD_AGAIN:
				onPlayCurWordAgain();
				break;
			case MSG_RECORDING:
				onRecording();
				break;
			case MSG_START_RECORDING:
				onStartRecording();
				break;
			case MSG_RE_RECORD_TIMER_TICK:
				onReRecordTimerTick(msg.arg1);
				break;
			case MSG_GOTO_NEXT_WORD:
				GotoNextWord();
				break;
			case MSG_CLEAR_EXERCISE_HINT:
				onClearExerciseHint();
				break;
			case MSG_SET_PROGRESS:
				onSetProgress(msg.arg1);
				break;
			default:
				break;
			}
		}

		private void onSetProgress(int arg1) {
			mProgressBar.setProgress(arg1);
		}

		private void onClearExerciseHint() {
			textViewExerciseHint.setText("");
		}

		/**
		 * Hides the level bar and plays the take just recorded; its completion plays the word
		 * again with the countdown.
		 */
		private void onPlayRecord() {
			textViewHint.setText("正在播放录音...");
			mProgressBar.setVisibility(View.INVISIBLE);
			
			PlayCurWordRecord();
		}
		
		private void onPlayCurWord(){
			textViewHint.setText("正在播放原音...");
		}
		
		private void onPlayCurWordAgain(){
			textViewHint.setText("正在播放原音...");
		}
		
		private void onRecording() {
			textViewHint.setText("请您录音...");
		}
		
		private void onStartRecording() {
			textViewHint.setText("录音开始...");
		}

		/**
		 * Shows the remaining countdown ticks, 9 down to 1.
		 */
		private void onReRecordTimerTick(int tick) {
			textViewHint.setText("请您录音...倒计时：" + tick);
		}
	}
}
