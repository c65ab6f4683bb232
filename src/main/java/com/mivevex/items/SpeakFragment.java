/*
 * Runs one word practice in two phases that alternate. In the reading phase, RecordThread records
 * one take per word into a file named by the word's index. In the judging phase, the word's sound
 * and then its take are played, and the Right/Wrong buttons feed the verdict to mETExerice. Worker
 * threads for recording, playback and a timer never touch views; they post to UIMsgHandler, whose
 * MSG_RECORD_OK moves to the next word to read and whose MSG_PLAY_RECORD_END shows the judge
 * buttons. Progress is saved after every judgment and read back by RestoreAppInWorkingThread, and
 * StopExercise ends a run whether it comes from hiding, pausing, help, onSettingShow or the End
 * button.
 */
package com.mivevex.items;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.sqlite.SQLiteDowordsHelper;
import com.mivevex.util.UtilAppBase;
import com.mivevex.util.UtilDowordsBase;
import com.mivevex.widget.ET_Exerice;
import com.mivevex.widget.SettingFragment;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The speak practice: every word still to judge is read aloud and recorded, then each word's sound
 * and the take are played and the user judges the take right or wrong. Wrong ones are read and
 * judged again one by one; when all are right the next reinforcement round starts.
 */
public class SpeakFragment extends Fragment {

	private final static String LOG_TAG = "SpeakFragment";

	/**
	 * Full scale of the volume bar; a read's peak is mapped onto 0..MAX_VOLUME_SIZE before it is
	 * sent as progress and compared with the mic threshold.
	 */
	private final int MAX_VOLUME_SIZE = 1000;
	/**
	 * RecordThread ends a take once its quiet-read counter, which starts at 1 when speech begins,
	 * exceeds this value.
	 */
	private final int SPEAKING_IDEL = 10;

	/**
	 * Set by ReadCurWord for each word read, and cleared by stopRecording after it has joined the
	 * thread.
	 */
	private RecordThread mRecordThread = null;
	/**
	 * The player of the current take; stopPlaying stops it and clears it.
	 */
	private FollowFragment.PlayAudioThread mPlayAudioThread = null;
	/**
	 * The listener that chains the word's sound to its take. PlayCurWord replaces it and
	 * stopPlaying nulls it, and only the listener still held here may go on to the take.
	 */
	private MediaPlayer.OnCompletionListener mCompletionListener = null;

	private ProgressBar mProgressBar = null;
	private Button mBtnRecord = null;
	private LinearLayout mLinearLayoutCheck = null;
	AnimationDrawable mAnimatoinSound = null;

	private TextView textViewFollowMe;
	private TextView textViewHint;
	private TextView textViewStatus;
	private TextView textViewWordsCount;
	private TextView textViewWordsPassCount;
	private TextView textViewExerciseHint;

	private ImageButton mImgBtnSpell = null;
	private ImageButton mImgBtnPhonic = null;
	private ImageButton mImgBtnMeaning = null;
	private Button mBtnSpellText = null;
	private Button mBtnPhonicText = null;
	private Button mBtnMeaningText = null;

	/**
	 * A Handler built without a looper binds to the thread that builds the fragment, so messages
	 * from the worker threads are handled there.
	 */
	private UIMsgHandler mUIMsgHandler = new UIMsgHandler();
	private ET_Exerice mETExerice = new ET_Exerice();

	/**
	 * True from the Start tap until StopExercise; onClickRecord uses it so that one button both
	 * starts and ends a run.
	 */
	private boolean mStarting = false;
	/**
	 * Cleared when the reinforcement hint is shown and set again by Reset.
	 */
	private boolean mExerciseStatus = true;

	// The words to read before they are judged, and the one being read.
	private List<Integer> mListReadIndex = new ArrayList<Integer>();
	/**
	 * Position in mListReadIndex; MSG_RECORD_OK advances it after each finished take.
	 */
	private int mReadPos = 0;

	/**
	 * Set only by ShowWord: the shown word's index in the selection, its spelling and its row map.
	 * The record file name, the played sound and the learning record all take them from here.
	 */
	private int mCurIndex = 0;
	private String mCurWord;
	private Map<String, String> mMapCurWord = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.v(LOG_TAG, "onCreateView");

		View view = inflater.inflate(R.layout.fragment_speak, container, false);

		RelativeLayout mainView = (RelativeLayout)view.findViewById(R.id.mainView);
		int screen_width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// Bottom padding scales with screen width, as on the other practice panels.
		int nPadding = (int) (0.15416 * screen_width);
		// Left, top and right padding stay as in the layout; only the bottom changes.
		mainView.setPadding(mainView.getPaddingLeft(), mainView.getPaddingTop(),
				mainView.getPaddingRight(), nPadding);

		TextView feature = (TextView) view.findViewById(R.id.textViewSpeak);
		feature.setGravity(Gravity.CENTER);

		textViewFollowMe = (TextView) view.findViewById(R.id.textViewSpeakFollowMe);
		textViewFollowMe.setGravity(Gravity.CENTER);
		textViewHint = (TextView) view.findViewById(R.id.textViewHint);
		textViewStatus = (TextView) view.findViewById(R.id.textViewSpeakStatus);
		textViewWordsCount = (TextView) view.findViewById(R.id.textViewSpeakCount);
		textViewWordsPassCount = (TextView) view.findViewById(R.id.textViewSpeakPassCount);
		textViewExerciseHint = (TextView) view.findViewById(R.id.textViewExerciseHint);

		mProgressBar = (ProgressBar)view.findViewById(R.id.progressBarSpeakSound);
		mLinearLayoutCheck = (LinearLayout)view.findViewById(R.id.linearLayoutSpeakCheck);

		MyOnClickListener btnClickListener = new MyOnClickListener();

		mBtnSpellText = (Button)view.findViewById(R.id.btnSpeakSpellText);
		mBtnSpellText.setOnClickListener(btnClickListener);
		mBtnPhonicText = (Button)view.findViewById(R.id.btnSpeakPhonicText);
		mBtnPhonicText.setOnClickListener(btnClickListener);
		mBtnMeaningText = (Button)view.findViewById(R.id.btnSpeakMeanText);
		mBtnMeaningText.setOnClickListener(btnClickListener);

		mImgBtnSpell = (ImageButton)view.findViewById(R.id.imgBtnSpeakSpell);
		mImgBtnSpell.setOnClickListener(btnClickListener);
		mImgBtnPhonic = (ImageButton)view.findViewById(R.id.imgBtnSpeakPhonic);
		mImgBtnPhonic.setOnClickListener(btnClickListener);
		mImgBtnMeaning = (ImageButton)view.findViewById(R.id.imgBtnSpeakMeaning);
		mImgBtnMeaning.setOnClickListener(btnClickListener);

		mBtnRecord = (Button)view.findViewById(R.id.btnSpeakRecord);
		mBtnRecord.setOnClickListener(btnClickListener);

		// These five buttons need no field, so they are wired in one loop.
		int[] nBtnIDs = {R.id.btnHelp, R.id.btnSpeakSetting, R.id.btnSpeakRight, R.id.btnSpeakWrong, R.id.btnSpeakReplay};
		for (int nID : nBtnIDs) {
			view.findViewById(nID).setOnClickListener(btnClickListener);
		}

		ImageView imageViewAnimatoinSound = (ImageView)view.findViewById(R.id.imageViewSpeakAnimatoinSound);
		imageViewAnimatoinSound.setBackgroundResource(R.drawable.animation_sound);
		// getBackground returns the drawable just set, which the cast expects to be an animation
		// list.
		mAnimatoinSound = (AnimationDrawable)imageViewAnimatoinSound.getBackground();

		return view;
	}

	/**
	 * Saves the state and both rows of the order and random arrays under the speak keys, the same
	 * keys RestoreAppInWorkingThread reads back.
	 */
	private void storeExericeStatus() {
		UtilAppBase.DataSetInt(UtilAppBase.KEY_SPEAK_STATE, mETExerice.i_current_state);
		UtilAppBase.DataSetIntArray(UtilAppBase.KEY_SPEAK_WORDS_ORDER_0, mETExerice.array_words_order[0]);
		UtilAppBase.DataSetIntArray(UtilAppBase.KEY_SPEAK_WORDS_ORDER_1, mETExerice.array_words_order[1]);
		UtilAppBase.DataSetIntArray(UtilAppBase.KEY_SPEAK_WORDS_RANDOM_0, mETExerice.array_words_random[0]);
		UtilAppBase.DataSetIntArray(UtilAppBase.KEY_SPEAK_WORDS_RANDOM_1, mETExerice.array_words_random[1]);
	}

	public void RestoreApp() {
		// Reads only mETExerice, so it shows whatever RestoreAppInWorkingThread or Reset left
		// there.
		textViewWordsCount.setText("总数：" + mETExerice.i_total_number);
		textViewWordsPassCount.setText("通过：" + mETExerice.i_pass_number);
		textViewStatus.setText("状态：练习");
		// State 0 is plain practice; any higher state is shown as reinforcement with its number,
		// so state 2 shows 强化*2.
		if (mETExerice.i_current_state > 0) {
			textViewStatus.setText("状态：强化*" + mETExerice.i_current_state);
		}
	}

	/**
	 * Reads the stored state and arrays back; arrays shorter than the selection start the round
	 * over. Touches no views.
	 */
	public void RestoreAppInWorkingThread() {
		try {
			// The selection's size is the length every stored array must reach.
			int total_number = ContainerFragment.GetWordsFragment().GetSelWords().size();

			int[][] array_words_order = new int[2][0];
			int[][] array_words_random = new int[2][0];
			array_words_order[0] = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_SPEAK_WORDS_ORDER_0);
			array_words_order[1] = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_SPEAK_WORDS_ORDER_1);
			array_words_random[0] = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_SPEAK_WORDS_RANDOM_0);
			array_words_random[1] = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_SPEAK_WORDS_RANDOM_1);
			int i_current_state = UtilAppBase.DataGetInt(UtilAppBase.KEY_SPEAK_STATE, 0);

			// For example, 20 stored entries per array but 25 selected words give fresh arrays
			// whose row 1 holds 0..24 in order and whose row 0 is all zeros. The stored state is
			// still passed on, and arrays with 25 or more entries are kept as stored.
			if (array_words_order[0].length < total_number
				|| array_words_order[1].length < total_number
				|| array_words_random[0].length < total_number
				|| array_words_random[1].length < total_number) {
				array_words_order = new int[2][total_number];
				array_words_random = new int[2][total_number];
				for (int i = 0; i < total_number; ++i) {
					array_words_order[1][i] = i;
					array_words_random[1][i] = i;
				}
			}

			// The random setting is read at restore, so the restored round follows the current
			// setting.
			boolean b_rand = ContainerFragment.GetSettingFragment().isRandWords();
			mETExerice.initFromRecover(array_words_order, array_words_random, total_number, i_current_state, b_rand);
		} catch (Exception e) {
			// On any failure mETExerice is left as it was.
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hiding the fragment ends any running exercise, which releases the mic and players.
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
	 * Starts the round over for the current selection and saves it at once, so a later restore
	 * finds arrays sized to that selection. It also rearms the reinforcement hint.
	 */
	public void Reset() {
		List<Map<String, String>> listSelWords = ContainerFragment.GetWordsFragment().GetSelWords();
		mETExerice.init(listSelWords.size());
		storeExericeStatus();

		textViewStatus.setText("状态：练习");
		textViewWordsPassCount.setText("通过：0");
		textViewExerciseHint.setText("");

		mExerciseStatus = true;
	}

	/**
	 * Shows the next word to judge. bPlaySound starts judging it: its sound, then the take.
	 */
	public void Init(boolean bPlaySound) {
		// Shows the word mETExerice points at; the number shown to the user is the index plus one,
		// so index 0 is word 1.
		ShowWord(mETExerice.i_current_index);
		if (bPlaySound) {
			textViewFollowMe.setText(String.format("请判断第%d个单词", mCurIndex + 1));
			PlayCurWord();
		} else {
			textViewFollowMe.setText(String.format("请朗读第%d个单词", mCurIndex + 1));
		}
	}

	private void ShowWord(int index) {
		List<Map<String, String>> listSelWords = ContainerFragment.GetWordsFragment().GetSelWords();
		// An index past the list's end leaves the word fields as they were.
		if (index >= listSelWords.size()) {
			return;
		}
		textViewWordsCount.setText("总数：" + mETExerice.i_total_number);

		mCurIndex = index;
		mMapCurWord = listSelWords.get(index);
		mCurWord = mMapCurWord.get("Spelling");

		String strPhonic = "美式：" + mMapCurWord.get("Phonics_usa");
		// Only the British setting switches to the "Phonice_eng" column; any other language type
		// shows the American one.
		if (SettingFragment.LANG_TYPE.TYPE_ENG == ContainerFragment.GetSettingFragment().GetLangType()) {
			strPhonic = "英式：" + mMapCurWord.get("Phonice_eng");
		}

		mBtnSpellText.setText(mCurWord);
		mBtnPhonicText.setText(strPhonic);
		mBtnMeaningText.setText(mMapCurWord.get("ExPlanation_CH"));
	}

	public void onSettingShow() {
		StopExercise();
	}

	private void StopExercise() {
		Log.v(LOG_TAG, "StopExercise");

		mStarting = false;
		// stopRecording joins the record thread first, so nothing more can be posted once the
		// handler queue is cleared below. In the other order, a late MSG_RECORD_OK could restart
		// reading.
		stopRecording();
		stopPlaying();
		// Drops what the record thread posted before it ended.
		mUIMsgHandler.removeCallbacksAndMessages(null);

		// Back to showing the next word to judge, with the read prompt and no sound.
		Init(false);

		// The button goes back to Start with the normal background.
		mBtnRecord.setText("开始");
		Drawable draBtnRecordBackground = ContainerFragment.GetDrawable(R.drawable.bg_button_normal);
		mBtnRecord.setBackgroundDrawable(draBtnRecordBackground);

		textViewHint.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.INVISIBLE);
		mLinearLayoutCheck.setVisibility(View.INVISIBLE);
	}

	/**
	 * The words still to judge are read first: all those not judged yet in this round, or in the
	 * wrong circle only the wrong one that comes next.
	 */
	private void StartReading() {
		// The list is rebuilt each time reading starts, and mReadPos restarts at its head.
		mListReadIndex.clear();
		if (mETExerice.b_wrong_circle) {
			mListReadIndex.add(mETExerice.i_current_index);
		} else {
			// Example: row 0 {1,0,0} and row 1 {2,0,1} give the read list {0,1}, the word indexes
			// in row 1 whose row 0 entry is 0, in that order; b_rand picks which pair of rows is
			// used.
			int[][] words = mETExerice.b_rand ? mETExerice.array_words_random : mETExerice.array_words_order;
			for (int i = 0; i < words[1].length; ++i) {
				if (words[0][i] == 0) {
					mListReadIndex.add(words[1][i]);
				}
			}
		}
		// An empty read list makes ReadCurWord go straight to judging.
		mReadPos = 0;
		ReadCurWord();
	}

	private void ReadCurWord() {
		mLinearLayoutCheck.setVisibility(View.INVISIBLE);
		// Past the last word, or on an empty list, reading is over and judging starts with the
		// sound played.
		if (mReadPos >= mListReadIndex.size()) {
			mProgressBar.setVisibility(View.INVISIBLE);
			Init(true);
			return;
		}

		ShowWord(mListReadIndex.get(mReadPos));
		textViewFollowMe.setText(String.format("请朗读第%d个单词", mCurIndex + 1));
		textViewHint.setText("请您朗读...");
		mProgressBar.setVisibility(View.VISIBLE);

		// The file name depends only on the index, so a new take overwrites that word's earlier
		// one.
		mRecordThread = new RecordThread(GetWordRecordFullName(mCurIndex), mMapCurWord);
		mRecordThread.start();
	}

	private String GetWordRecordFullName(int index) {
		// For example, index 3 gives "<speak record dir>/3.mp3".
		return UtilDowordsBase.getDowordsSoundSpeakRecordDir() + "/" + index + ".mp3";
	}

	/**
	 * Plays the word's sound, then the take; a stop or a replay in between drops the listener.
	 */
	private void PlayCurWord() {
		// Stops a take still playing, as on Replay, before the sound starts again.
		stopPlaying();
		mLinearLayoutCheck.setVisibility(View.INVISIBLE);
		textViewHint.setText("正在播放原音...");

		// Stop then start restarts the animation from its first frame.
		mAnimatoinSound.stop();
		mAnimatoinSound.start();

		mCompletionListener = new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				if (mCompletionListener == this) {
					PlayCurWordRecord();
				}
			}
		};
		UtilDowordsBase.PlaySoundBySettingLang(mCurWord, mCompletionListener);
	}

	/**
	 * Second half of judging; when the take ends, MSG_PLAY_RECORD_END shows the Right/Wrong
	 * buttons.
	 */
	private void PlayCurWordRecord() {
		textViewHint.setText("正在播放录音...");

		mPlayAudioThread = new FollowFragment.PlayAudioThread(GetWordRecordFullName(mCurIndex));
		mPlayAudioThread.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				// Called on the playback thread.
				Message msg = new Message();
				msg.what = UIMsgHandler.MSG_PLAY_RECORD_END;
				mUIMsgHandler.sendMessage(msg);
			}
		});
		mPlayAudioThread.start();

		mAnimatoinSound.stop();
		mAnimatoinSound.start();
	}

	private void onCheck(boolean bRight) {
		// Kept to tell whether this judgment moved mETExerice into a new state.
		int nState = mETExerice.i_current_state;
		// The random setting is read on each judgment, so a change made in the setting panel
		// applies from the next one.
		mETExerice.b_rand = ContainerFragment.GetSettingFragment().isRandWords();
		// mETExerice.Dosel takes the verdict, and the state is saved right after so a restore
		// resumes from this point.
		mETExerice.Dosel(bRight);
		storeExericeStatus();

		textViewWordsPassCount.setText("通过：" + mETExerice.i_pass_number);
		textViewExerciseHint.setText(mETExerice.b_wrong_circle ? "错误纠正" : "");

		// Three outcomes. A new state starts reading afresh. Still in the wrong circle, the next
		// wrong word is read again before it is judged. Otherwise the next word is judged at once
		// from the take already recorded.
		if (nState != mETExerice.i_current_state) {
			textViewStatus.setText("状态：强化*" + mETExerice.i_current_state);
			// The reinforcement hint is shown once per Reset, on first entering state 1.
			if (mExerciseStatus && 1 == mETExerice.i_current_state) {
				mExerciseStatus = false;
				textViewExerciseHint.setText("本组练习已完成，现在进入强化练习！");

				// One-shot timer: after 3000 ms it posts the hint clear to the handler and cancels
				// itself, which ends the timer's thread.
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
			StartReading();
		} else if (mETExerice.b_wrong_circle) {
			StartReading();
		} else {
			Init(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v(LOG_TAG, "onPause");
		// Pausing ends a run just as hiding does.
		StopExercise();
	}

	private void stopPlaying() {
		// Nulling the listener first makes a sound still playing ignore its completion.
		mCompletionListener = null;
		if (mPlayAudioThread != null) {
			mPlayAudioThread.stopPlay();
			mPlayAudioThread = null;
		}
	}

	private void stopRecording() {
		try {
			// The bar is reset even when nothing is recording.
			mProgressBar.setProgress(0);
			if (mRecordThread != null) {
				mRecordThread.stopRecord();
				// join makes the main thread wait until run has left its loop, which can take one
				// more blocking read, and has released the recorder.
				mRecordThread.join();
				mRecordThread = null;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "stopRecording exception.");
		}
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// Each switch has an image button and a text button that share one case.
				switch (v.getId()) {
				case R.id.imgBtnSpeakSpell:
				case R.id.btnSpeakSpellText:
					SwitchStatus(mImgBtnSpell, R.drawable.switch_spell_off, R.drawable.switch_spell_on, mBtnSpellText);
					break;
				case R.id.imgBtnSpeakPhonic:
				case R.id.btnSpeakPhonicText:
					SwitchStatus(mImgBtnPhonic, R.drawable.switch_phonic_off, R.drawable.switch_phonic_on, mBtnPhonicText);
					break;
				case R.id.imgBtnSpeakMeaning:
				case R.id.btnSpeakMeanText:
					SwitchStatus(mImgBtnMeaning, R.drawable.switch_meaning_off, R.drawable.switch_meaning_on, mBtnMeaningText);
					break;
				case R.id.btnSpeakRecord:
					onClickRecord();
					break;
				case R.id.btnHelp:
					TCAgent.onEvent(SpeakFragment.this.getActivity(), "帮助", "朗读练习 帮助");
					// The run is stopped before help covers the panel.
					StopExercise();

					Fragment helpFragment = ContainerFragment.GetHelpSpeakFragment();
					ContainerFragment.GetStatusMgr().ShowOnTop(helpFragment);
					break;
				case R.id.btnSpeakSetting:
					SettingFragment setting = ContainerFragment.GetSettingFragment();
					// Passes the setting panel and its current hidden flag to ShowFragment.
					ContainerFragment.ShowFragment(setting, setting.isHidden());
					break;
				case R.id.btnSpeakRight:
					onCheck(true);
					break;
				case R.id.btnSpeakWrong:
					onCheck(false);
					break;
				case R.id.btnSpeakReplay:
					// Replay plays the word's sound and then the take again from the start.
					PlayCurWord();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Any exception in a click is logged, and the click does nothing more.
				Log.e(LOG_TAG, "MyOnClickListener_Exception");
			}
		}

		/**
		 * As in the follow practice: white text switches to the on drawable and the bubble
		 * colour, which hides the text; any other colour shows it again.
		 */
		private void SwitchStatus(ImageButton imgButton, int nOffDrawableID, int nOnDrawableID, Button btnText) {
			Drawable dwbk = ContainerFragment.GetDrawable(nOffDrawableID);
			int cmpColor = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
			if (cmpColor == btnText.getCurrentTextColor()) {
				dwbk = ContainerFragment.GetDrawable(nOnDrawableID);
				cmpColor = ContainerFragment.GetColor(R.drawable.color_bubble);
			}
			btnText.setTextColor(cmpColor);
			imgButton.setBackgroundDrawable(dwbk);
		}

		private void onClickRecord() {
			// A second tap ends the run.
			if (mStarting) {
				StopExercise();
			} else {
				mStarting = true;
				mBtnRecord.setText("结束");
				Drawable draBtnRecordBackground = ContainerFragment.GetDrawable(R.drawable.bg_button_pressed);
				mBtnRecord.setBackgroundDrawable(draBtnRecordBackground);
				textViewHint.setVisibility(View.VISIBLE);

				// A run always starts with the reading phase.
				StartReading();
			}
		}
	}

	/**
	 * Records one take into fileName until the user has spoken and then fallen quiet. The file
	 * holds raw big-endian 16-bit samples at 11025 Hz, as FollowFragment.PlayAudioThread plays
	 * them.
	 */
	private class RecordThread extends Thread {

		/**
		 * Written by stopRecord on the main thread and read by the loop, hence volatile.
		 */
		private volatile boolean mIsRun = true;
		private String mFileName = null;
		/**
		 * The row of the word being read, marked in the learning record once speech starts.
		 */
		private Map<String, String> mMapWord = null;

		RecordThread(String fileName, Map<String, String> mapWord) {
			mFileName = fileName;
			mMapWord = mapWord;
		}

		public void stopRecord() {
			mIsRun = false;
		}

		public void run() {
			AudioRecord audioRecord = null;
			try {
				// Opening the file truncates the word's earlier take before the mic starts.
				DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mFileName)));

				int frequency = 11025;
				int bufferSize = AudioRecord.getMinBufferSize(frequency,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				// Each read asks for bufferSize samples, and the peak is taken only over the
				// samples actually returned.
				short[] buffer = new short[bufferSize];
				audioRecord.startRecording();

				// 0 until the user speaks, then 1 plus the quiet reads since.
				int nSpeaking = 0;
				boolean bRecordOK = false;
				while (mIsRun && !bRecordOK) {
					int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
					// Math.abs works on the int the short is widened to, so -32768 gives 32768 and
					// a volume of 1000; a peak of 16384 gives 16384*1000/32768 = 500.
					int maxValue = 0;
					for (int i = 0; i < bufferReadResult; i++) {
						maxValue = Math.max(maxValue, Math.abs(buffer[i]));
					}
					// The read's peak on the bar's scale of 0 to 1000.
					int nVolume = maxValue * MAX_VOLUME_SIZE / 32768;

					Message msg = new Message();
					msg.what = UIMsgHandler.MSG_SET_PROGRESS;
					msg.arg1 = nVolume;
					mUIMsgHandler.sendMessage(msg);

					// Speech starts when the peak reaches the mic setting times 1000.
					if (nSpeaking == 0 && nVolume >= MAX_VOLUME_SIZE * ContainerFragment.GetSettingFragment().GetMic()) {
						// This happens once per take: the hint changes, and on this thread the
						// word gets the speak digit (100) in the learning record.
						nSpeaking = 1;

						Message msgStartRecord = new Message();
						msgStartRecord.what = UIMsgHandler.MSG_START_RECORDING;
						mUIMsgHandler.sendMessage(msgStartRecord);

						SQLiteDowordsHelper.AddToLearningRecord(mMapWord, 100);
						ContainerFragment.self().onLearningUpdate();
					}

					// The read that crossed the threshold is the first one written; reads before
					// it are dropped.
					if (nSpeaking > 0) {
						for (int i = 0; i < bufferReadResult; i++) {
							dos.writeShort(buffer[i]);
						}
						// Only quiet reads count up, and loud reads do not reset the counter, so 1
						// plus ten quiet reads gives 11, which exceeds 10.
						if (nVolume < 30) {
							nSpeaking++;
						}
						// The take ends on the tenth quiet read after speech started.
						bRecordOK = nSpeaking > SPEAKING_IDEL;
					}
				}

				// Reached both on stopRecord and on a finished take, but only a finished take
				// posts MSG_RECORD_OK, so a stopped take never moves on.
				audioRecord.stop();
				dos.close();

				if (bRecordOK) {
					Message msg = new Message();
					msg.what = UIMsgHandler.MSG_RECORD_OK;
					mUIMsgHandler.sendMessage(msg);
				}
			} catch (Throwable e) {
				// Any failure, including opening the file or the mic, is only logged.
				Log.e(LOG_TAG, "RT Recording Failed");
			}
			// Released whether or not recording failed.
			if (audioRecord != null) {
				audioRecord.release();
			}
		}
	}

	/**
	 * The record, playback and timer threads post here so that views are changed on the main
	 * thread.
	 */
	private class UIMsgHandler extends Handler {

		/**
		 * Distinct codes, compared only in handleMessage.
		 */
		static final int MSG_RECORD_OK = 4670;
		static final int MSG_START_RECORDING = 4671;
		static final int MSG_SET_PROGRESS = 4672;
		static final int MSG_PLAY_RECORD_END = 4673;
		static final int MSG_CLEAR_EXERCISE_HINT = 4674;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECORD_OK:
				// The take is kept; on to the next word.
				mReadPos++;
				ReadCurWord();
				break;
			case MSG_START_RECORDING:
				textViewHint.setText("录音开始...");
				break;
			case MSG_SET_PROGRESS:
				mProgressBar.setProgress(msg.arg1);
				break;
			case MSG_PLAY_RECORD_END:
				// The judge buttons appear only after the take has played.
				textViewHint.setText("请判断您的朗读是否正确");
				mLinearLayoutCheck.setVisibility(View.VISIBLE);
				break;
			case MSG_CLEAR_EXERCISE_HINT:
				textViewExerciseHint.setText("");
				break;
			default:
				break;
			}
		}
	}
}
