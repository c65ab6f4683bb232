/*
 * Runs a multiple-choice quiz on the user's selected words: it shows one word's spelling and
 * phonetic, then offers four ExPlanation_CH meanings, one of them right and the rest drawn from a
 * pool of random database rows. onCreateView binds every button to one listener, and Init fills in
 * the current word. onClickCheck scores the tap through mETExerice, saves progress, marks the
 * answers and posts mSelectionRunnable, which calls GotoNextWord and so Init again. While
 * mSelectionRunnable is non-null, another answer is waiting to advance, and StopExercise cancels
 * it. Progress is written through UtilAppBase after each answer and on Reset, and
 * RestoreAppInWorkingThread reads it back.
 */
package com.mivevex.items;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.sqlite.AssetsDatabaseManager;
import com.mivevex.sqlite.SQLiteDowordsHelper;
import com.mivevex.util.UtilAppBase;
import com.mivevex.util.UtilDowordsBase;
import com.mivevex.widget.ET_Exerice;
import com.mivevex.widget.SettingFragment;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MeaningFragment extends Fragment {
	private static final String LOG_TAG = "MeaningFragment";
	/**
	 * Size of the wrong-answer pool: initRandWords only queries while the pool holds fewer than
	 * this, and the query is limited to this many rows.
	 */
	private static final int RAND_WORD_COUNT = 100;
	/**
	 * Number of answer slots; textViewN, mImageViewN and the A to D buttons all map to indexes 0
	 * to 3.
	 */
	private final int MAX_SEL_COUNT = 4;
	private ImageButton mImgBtnSpell		= null;
	private ImageButton mImgBtnPhonic		= null;
	private Button mBtnSpellText			= null;
	private Button mBtnPhonicText			= null;
	private TextView[] textViewN			= null;
	private ImageView[] mImageViewN			= null;
	/**
	 * -1 means no answer has been chosen for the current word; Init and Reset put it back to -1.
	 */
	private int mUserSelection				= -1;
	/**
	 * Slot, 0 to 3, where Init placed the right meaning.
	 */
	private int mCurWordRightSelection		= 0;
	/**
	 * Row for the word on screen, set by Init and passed to the learning record on every answer
	 * tap; it stays null until Init finds a word.
	 */
	private Map<String, String> mMapCurWord = null;
	/**
	 * Pool of random meanings used as wrong answers; in this class it is only added to.
	 */
	private List<String> mRandWords 		= new ArrayList<String>();
	private TextView textViewStatus;
	private TextView textViewWordsCount;
	private TextView textViewWordsPassCount;
	private TextView textViewExerciseHint;
	/**
	 * Holds the exercise progress (current index, state, pass count, word orders), which this
	 * fragment reads and persists.
	 */
	private ET_Exerice mETExerice = new ET_Exerice();
	AnimationDrawable mAnimatoinSound = null;
	/**
	 * Created along with the fragment, so its messages are handled on that thread's looper; the
	 * Timer in GotoNextWord uses it to reach the views.
	 */
	private UIMsgHandler mUIMsgHandler = new UIMsgHandler();
	private Handler mHandler = new Handler();
	/**
	 * Non-null while a delayed move to the next word is pending; onClickCheck uses it to ignore
	 * taps, and the runnable itself or StopExercise clears it.
	 */
	private Runnable mSelectionRunnable = null;
	
	public MeaningFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_meaning, container, false);
		
		RelativeLayout mainView = (RelativeLayout) view.findViewById(R.id.mainView);
		int screen_w = getActivity().getWindowManager()
										.getDefaultDisplay().getWidth();
		// Bottom padding is 15.416% of screen width, truncated, so a 720 px wide screen gives 720
		// * 0.15416 = 110.99, which becomes 110 px.
		int nPadding = (int) (screen_w * 0.15416);
		mainView.setPadding(mainView.getPaddingLeft(), mainView.getPaddingTop(), 
							mainView.getPaddingRight(), nPadding);
		
		
		TextView textViewMeaning = (TextView) view.findViewById(R.id.textViewMeaning);
		textViewMeaning.setGravity(Gravity.CENTER);
		
		mBtnSpellText = (Button) view.findViewById(R.id.btnMeaningSpellText);
		mBtnPhonicText = (Button) view.findViewById(R.id.btnMeaningPhonicText);
		
		// Order A, B, C, D must match the indexes that onClickCheck receives from the matching
		// buttons.
		textViewN = new TextView[MAX_SEL_COUNT];
		textViewN[0] = (TextView) view.findViewById(R.id.textViewA);
		textViewN[1] = (TextView) view.findViewById(R.id.textViewB);
		textViewN[2] = (TextView) view.findViewById(R.id.textViewC);
		textViewN[3] = (TextView) view.findViewById(R.id.textViewD);
		
		mImageViewN = new ImageView[MAX_SEL_COUNT];
		mImageViewN[0] = (ImageView) view.findViewById(R.id.imageButtonSelectA);
		mImageViewN[1] = (ImageView) view.findViewById(R.id.imageButtonSelectB);
		mImageViewN[2] = (ImageView) view.findViewById(R.id.imageButtonSelectC);
		mImageViewN[3] = (ImageView) view.findViewById(R.id.imageButtonSelectD);
		
		textViewStatus 			= (TextView) view.findViewById(R.id.textViewWordsStatus);
		textViewWordsCount 		= (TextView) view.findViewById(R.id.textViewWordsCount);
		textViewWordsPassCount 	= (TextView) view.findViewById(R.id.textViewWordsPassCount);
		textViewExerciseHint	= (TextView) view.findViewById(R.id.textViewExerciseHint);

		MyOnClickListener btnClickListener = new MyOnClickListener();
		mBtnSpellText.setOnClickListener(btnClickListener);
		mBtnPhonicText.setOnClickListener(btnClickListener);
		
		Button btnHelp = (Button) view.findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(btnClickListener);
		
		mImgBtnSpell = (ImageButton) view.findViewById(R.id.imgBtnMeaningSpell);
		mImgBtnSpell.setOnClickListener(btnClickListener);
		
		mImgBtnPhonic = (ImageButton) view.findViewById(R.id.imgBtnMeaningPhonic);
		mImgBtnPhonic.setOnClickListener(btnClickListener);
		
		Button btnSetting = (Button) view.findViewById(R.id.btnMeaningSetting);
		btnSetting.setOnClickListener(btnClickListener);
		
		Button btnMeaningA = (Button) view.findViewById(R.id.btnMeaningA);
		btnMeaningA.setOnClickListener(btnClickListener);
		
		Button btnMeaningB = (Button) view.findViewById(R.id.btnMeaningB);
		btnMeaningB.setOnClickListener(btnClickListener);
		
		Button btnMeaningC = (Button) view.findViewById(R.id.btnMeaningC);
		btnMeaningC.setOnClickListener(btnClickListener);
		
		Button btnMeaningD = (Button) view.findViewById(R.id.btnMeaningD);
		btnMeaningD.setOnClickListener(btnClickListener);
		
		ImageView imageAnimatoinSound = (ImageView) view.findViewById(R.id.imageViewMeaningAnimatoinSound);
		// The background is set first so getBackground returns the animation drawable; the cast
		// assumes that resource is an animation.
		imageAnimatoinSound.setBackgroundResource(R.drawable.animation_sound);
		imageAnimatoinSound.setOnClickListener(btnClickListener);
		mAnimatoinSound = (AnimationDrawable) imageAnimatoinSound.getBackground();
		
		return view;
	}

	/**
	 * When sound is turned off and the spelling text is not white, it is toggled back to white;
	 * onClickSpell then refuses to leave the white state while sound stays off.
	 */
	public void onSoundStatusChange(boolean bOn){
		if (!bOn){
			int sel_color_on_btn_word = mBtnSpellText.getCurrentTextColor();
			int sel_color_on = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
			if (sel_color_on_btn_word != sel_color_on){
				this.doSwitchSpell();
			}
		}
	}
	
	private void doSwitchSpell(){
		SwitchStatus(mImgBtnSpell, R.drawable.switch_spell_off, R.drawable.switch_spell_on, mBtnSpellText);
	}
	
	/**
	 * Toggles by text color: white text becomes the bubble color with the third argument's
	 * drawable and returns false; any other color becomes white with the second argument's
	 * drawable and returns true. doSwitchSpell passes the off drawable as the second argument, so
	 * go by the colors, not the parameter names.
	 */
	private boolean SwitchStatus(ImageButton imgButton, int switch_on_id, int switch_off_id, Button btnText){
		boolean bOff_On = true;
		Drawable d = ContainerFragment.GetDrawable(switch_on_id);
		int sel_color = btnText.getCurrentTextColor();
		int sel_color_on = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
		
		if (sel_color_on == sel_color){
			//On->Off
			bOff_On = false;
			
			d = ContainerFragment.GetDrawable(switch_off_id);
			sel_color_on = ContainerFragment.GetColor(R.drawable.color_bubble);
		}
		
		btnText.setTextColor(sel_color_on);
		imgButton.setBackgroundDrawable(d);
		return bOff_On;
	}

	/**
	 * Writes the state and all four order arrays under the keys that RestoreAppInWorkingThread
	 * reads back. It runs after every answer and on Reset, so a restart resumes at the last
	 * answered word.
	 */
	private void storeExericeStatus(){
		UtilAppBase.DataSetInt(UtilAppBase.KEY_MEANING_STATE, mETExerice.i_current_state);
		UtilAppBase.DataSetIntArray(UtilAppBase.KEY_MEANING_WORDS_ORDER_0, mETExerice.array_words_order[0]);
		UtilAppBase.DataSetIntArray(UtilAppBase.KEY_MEANING_WORDS_ORDER_1, mETExerice.array_words_order[1]);
		UtilAppBase.DataSetIntArray(UtilAppBase.KEY_MEANING_WORDS_RANDOM_0, mETExerice.array_words_random[0]);
		UtilAppBase.DataSetIntArray(UtilAppBase.KEY_MEANING_WORDS_RANDOM_1, mETExerice.array_words_random[1]);
	}

	/**
	 * Only sets labels from mETExerice fields, so it has to run on the UI thread.
	 * RestoreAppInWorkingThread touches no views.
	 */
	public void RestoreApp(){
		textViewWordsCount.setText("总数：" + mETExerice.i_total_number);
		textViewStatus.setText("状态：练习");
		textViewWordsPassCount.setText("通过：" + mETExerice.i_pass_number);
		if (mETExerice.i_current_state > 0){
			textViewStatus.setText("状态：强化*" + mETExerice.i_current_state);
		}
	}

	/**
	 * Loads the meaning pool and the saved progress without touching any view; any exception is
	 * printed and leaves mETExerice as it was.
	 */
	public void RestoreAppInWorkingThread(){
		try{
			this.initRandWords();
			WordsFragment wordsFragment = ContainerFragment.GetWordsFragment();
			List<Map<String, String>> mSelWordList = wordsFragment.GetSelWords();
			int total_number = mSelWordList.size();
			
			int[][] array_words_random = new int[2][0];
			int[][] array_words_order = new int[2][0];
			array_words_order[0] = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_MEANING_WORDS_ORDER_0);
			array_words_order[1] = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_MEANING_WORDS_ORDER_1);
			array_words_random[0] = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_MEANING_WORDS_RANDOM_0);
			array_words_random[1] = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_MEANING_WORDS_RANDOM_1);
			int i_current_state = UtilAppBase.DataGetInt(UtilAppBase.KEY_MEANING_STATE, 0);
			
			boolean b_rand = ContainerFragment.GetSettingFragment().isRandWords();
			
			// If any saved array is shorter than the current selection, for example because none
			// was saved yet or more words were selected since, all four are rebuilt. Saving 3
			// words and then selecting 5 gives order rows [0,0,0,0,0] and [0,1,2,3,4]. The saved
			// state is still passed on, but longer arrays are kept as they are.
			if (array_words_order[0].length < total_number
				|| array_words_order[1].length < total_number
				|| array_words_random[0].length < total_number
				|| array_words_random[1].length < total_number){
				array_words_order = new int[2][total_number];
				array_words_random = new int[2][total_number];
				for (int i = 0; i < total_number; ++i){
					array_words_order[1][i] = i;
					array_words_random[1][i] = i;
				}
			}
			
			mETExerice.initFromRecover(array_words_order, array_words_random, total_number, i_current_state, b_rand);
		}catch(Exception ex){
			if (ex != null){
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden){
		if (hidden){
			Log.v(LOG_TAG, "hidden");
			StopExercise();
		}else{
			Log.v(LOG_TAG, "show");
		}
	}

	/**
	 * Restarts with the current selection size and persists at once. It re-arms mExerciseStatus so
	 * the hint about moving to the next stage can appear again.
	 */
	public void Reset(){
		WordsFragment wordsFragment = ContainerFragment.GetWordsFragment();
		List<Map<String, String>> mSelWordList = wordsFragment.GetSelWords();
		mETExerice.init(mSelWordList.size());
		this.storeExericeStatus();
		this.mUserSelection = -1;
		textViewStatus.setText("状态：练习");
		textViewWordsPassCount.setText("通过：0");
		textViewExerciseHint.setText("");
		
		this.mExerciseStatus = true;
		
		this.initRandWords();
	}
	
	/**
	 * Appends up to 100 random meanings picked by SQLite RANDOM(). It runs only while the pool is
	 * below 100, so a table with fewer rows is queried again on each call, and the pool can then
	 * hold the same meaning more than once. A failure is logged and leaves the pool unchanged.
	 */
	public void initRandWords(){
		if (mRandWords.size() < MeaningFragment.RAND_WORD_COUNT){
			try {
		       	AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
		        SQLiteDatabase db = mg.getDatabase("Dow1.sql");
	        	
				String table_name = "db_table";
				String sql_init = String.format("select ExPlanation_CH from %s order by RANDOM() limit %d;", 
												table_name, MeaningFragment.RAND_WORD_COUNT);
				Cursor c = db.rawQuery(sql_init, null);
				while(c.moveToNext()){
					String ExPlanation_CH = c.getString(c.getColumnIndex("ExPlanation_CH"));
					mRandWords.add(ExPlanation_CH);
				}
				
				c.close();
				return;
			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception in Meaning, SQLite rand");
			}
		}
	}

	/**
	 * Removes the pending advance and hides every mark; GotoNextWord is then not called for the
	 * word already answered.
	 */
	private void StopExercise(){
		Log.v(LOG_TAG, "StopExercise");
		if (this.mSelectionRunnable != null){
			mHandler.removeCallbacks(this.mSelectionRunnable);
			this.mSelectionRunnable = null;
		}
		for (int index = 0; index < this.mImageViewN.length; ++index){
			this.mImageViewN[index].setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Applies the random-order setting to mETExerice straight away; onClickCheck reads the setting
	 * again before each answer as well.
	 */
	public void SetRandWords(boolean bRand){
		this.mETExerice.b_rand = bRand;
		this.mETExerice.UpdateInfo();
	}
	
	public void Init(boolean bPlaySound){
		WordsFragment wordsFragment = ContainerFragment.GetWordsFragment();
		List<Map<String, String>> mSelWordList = wordsFragment.GetSelWords();
		// Returns without changing the screen once the current index is past the end of the
		// selection, for example after the selection shrank.
		if (mSelWordList.size() <= mETExerice.i_current_index){
			return;
		}
		
		if (mETExerice.i_current_index == 0){
			textViewWordsCount.setText("总数：" + wordsFragment.GetSelWordCount());
		}

		String ExPlanation_CH = null;
		if (mSelWordList.size() > 0 && mSelWordList.size() >= (mETExerice.i_current_index + 1)){
			mMapCurWord = mSelWordList.get(mETExerice.i_current_index);
			String Spelling = mMapCurWord.get("Spelling");
			String Phonics_usa = mMapCurWord.get("Phonics_usa");
			String Phonice_eng = mMapCurWord.get("Phonice_eng");
			ExPlanation_CH = mMapCurWord.get("ExPlanation_CH");
			
			String phonic = "美式：" + Phonics_usa;
			// US phonetic by default, and the Phonice_eng field when the language setting is
			// TYPE_ENG.
			if (SettingFragment.LANG_TYPE.TYPE_ENG == ContainerFragment.GetSettingFragment().GetLangType()){
				//english
				phonic = "英式：" + Phonice_eng;
			}
			
			mBtnSpellText.setText(Spelling);
			mBtnPhonicText.setText(phonic);
			
			// Sound plays only when the caller asks and the setting is on. stop() before start()
			// restarts the animation from its first frame.
			if (bPlaySound && ContainerFragment.GetSettingFragment().isSoundOn()){
				UtilDowordsBase.PlaySoundBySettingLang(Spelling);
	            
				this.mAnimatoinSound.stop();
				this.mAnimatoinSound.start();
			}
		}

		String[] randWord = new String[MAX_SEL_COUNT];
		// Copies the pool so mRandWords is not changed; removeAll with a singleton drops every
		// entry equal to the right meaning, not just the first.
		List<String> wrongWords = new ArrayList<String>(mRandWords);
		wrongWords.removeAll(Collections.singleton(ExPlanation_CH));
		for (int i = 0; i < MAX_SEL_COUNT; ++i){
			// Wrong choices are drawn with replacement from the meanings other than the right one,
			// so two wrong options can repeat. This throws if there are none, for example when the
			// random query failed.
			int location = new Random().nextInt(wrongWords.size());
			randWord[i] = wrongWords.get(location);
		}
		
		this.mUserSelection = -1;
		// Random slot 0 to 3 that overwrites one of the four wrong picks; 2, for example, puts the
		// right meaning on button C.
		this.mCurWordRightSelection = new Random().nextInt(MAX_SEL_COUNT);
		randWord[this.mCurWordRightSelection] = ExPlanation_CH;
		
		for (int i = 0; i < MAX_SEL_COUNT; ++i){
			this.textViewN[i].setText(randWord[i]);
		}
	}

	/**
	 * One-shot flag: the hint about moving to the next stage shows only the first time the state
	 * is seen at 1, until Reset sets it again.
	 */
	private boolean mExerciseStatus = true;
	/**
	 * Called from the pending runnable after the marks have been shown; it updates the hint and
	 * labels, then loads the next word with sound.
	 */
	private void GotoNextWord(){
		if (mETExerice.b_wrong_circle){
			textViewExerciseHint.setText("错误纠正");
		}else{
			textViewExerciseHint.setText("");
		}
		
		if (mETExerice.i_current_state > 0){
			textViewStatus.setText("状态：强化*" + mETExerice.i_current_state);
			if (this.mExerciseStatus && mETExerice.i_current_state == 1){
				this.mExerciseStatus = false;
				textViewExerciseHint.setText("本组练习已完成，现在进入强化练习！");
				// TimerTask runs on the timer's own thread, so it posts a message to mUIMsgHandler
				// to clear the hint after 3000 ms instead of touching the view. It then cancels
				// the timer so the timer's thread ends.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask(){
					public void run() {
						Message msg = new Message();
						msg.what = UIMsgHandler.MSG_CLEAR_EXERCISE_HINT;
						mUIMsgHandler.sendMessage(msg);
						timer.cancel();
					}
				}, 3000);
			}
		}
		
		int pass_number = mETExerice.i_pass_number;
		// Negative pass counts are shown as 0.
		if (pass_number < 0){
			pass_number = 0;
		}
		textViewWordsPassCount.setText("通过：" + pass_number);
		this.Init(true);
	}
	
    /**
     * One listener for every control, dispatching on view id.
     */
    private class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.btnHelp:{
				TCAgent.onEvent(MeaningFragment.this.getActivity(), "帮助", "词义练习 帮助");
				MeaningFragment.this.StopExercise();
				Fragment helpFragment = ContainerFragment.GetHelpMeaningFragment();
				ContainerFragment.GetStatusMgr().ShowOnTop(helpFragment);
			}break;
			case R.id.btnMeaningSetting:{
				this.onClickSetting();
			}break;
			case R.id.imgBtnMeaningSpell:
			case R.id.btnMeaningSpellText:{
				this.onClickSpell();
			}break;
			case R.id.imgBtnMeaningPhonic:
			case R.id.btnMeaningPhonicText:{
				this.onClickPhonic();
			}break;
			case R.id.btnMeaningA:{
				this.onClickCheck(0);
			}break;
			case R.id.btnMeaningB:{
				this.onClickCheck(1);
			}break;
			case R.id.btnMeaningC:{
				this.onClickCheck(2);
			}break;
			case R.id.btnMeaningD:{
				this.onClickCheck(3);
			}break;
			case R.id.imageViewMeaningAnimatoinSound:{
				this.onClickAnimatoinSound();
			}break;
			default:
				break;
			}
		}

		/**
		 * Replays the word through WordsFragment at the current index rather than mMapCurWord;
		 * both come from the same index unless the selection changed after Init.
		 */
		private void onClickAnimatoinSound(){
			WordsFragment wordsFragment = ContainerFragment.GetWordsFragment();
			Map<String, String> mapSelWord = wordsFragment.GetSelWordAt(mETExerice.i_current_index);
			String curWord = mapSelWord.get("Spelling");
			UtilDowordsBase.PlaySoundBySettingLang(curWord);
            
			mAnimatoinSound.stop();
			mAnimatoinSound.start();
		}
		
		private void onClickSetting(){
			SettingFragment settingFragment = ContainerFragment.GetSettingFragment();
			ContainerFragment.ShowFragment(settingFragment, settingFragment.isHidden());
		}
		/**
		 * Only the white-text state with sound off is locked; every other click toggles the
		 * spelling display.
		 */
		private void onClickSpell(){
			int sel_color_on_btn_word = mBtnSpellText.getCurrentTextColor();
			int sel_color_on = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
			if (sel_color_on_btn_word == sel_color_on && !ContainerFragment.GetSettingFragment().isSoundOn()){
				//If sound is off, ignore
			}else{
				doSwitchSpell();
			}
			
		}
		private void onClickPhonic(){
			SwitchStatus(mImgBtnPhonic, R.drawable.switch_phonic_off, R.drawable.switch_phonic_on, 
						 mBtnPhonicText);
		}
		
		/**
		 * The learning record and update run before the guards, so taps during the feedback delay
		 * still add to the record.
		 */
		private void onClickCheck(int selection){
			SQLiteDowordsHelper.AddToLearningRecord(mMapCurWord, 10);
			ContainerFragment.self().onLearningUpdate();
			
			// Any tap while an advance is pending returns here, whether or not the last answer was
			// right.
			if (mSelectionRunnable != null && mUserSelection == mCurWordRightSelection){
				//Ignore click
				return;
			}
			if (mSelectionRunnable != null){
				return;
			}
			
			mUserSelection = selection;
			boolean bRightSel = false;
			if (MeaningFragment.this.mUserSelection == MeaningFragment.this.mCurWordRightSelection){
				bRightSel = true;
			}
			
			// The random-order setting is read again here so Dosel uses the current value.
			mETExerice.b_rand = ContainerFragment.GetSettingFragment().isRandWords();
			mETExerice.Dosel(bRightSel);
			// Saved after every answer so progress survives a restart even if the advance never
			// runs.
			storeExericeStatus();
			
			int pass_number = mETExerice.i_pass_number;
			if (pass_number < 0){
				pass_number = 0;
			}
			textViewWordsPassCount.setText("通过：" + pass_number);
			
			// All marks are hidden first, then the right slot is always marked; a wrong pick also
			// marks the chosen slot and holds the marks for 3000 ms instead of 1000 ms.
			for (int index = 0; index < MeaningFragment.this.mImageViewN.length; ++index){
				MeaningFragment.this.mImageViewN[index].setVisibility(View.INVISIBLE);
			}
			Drawable draw_right = ContainerFragment.GetDrawable(R.drawable.meaning_right);
			MeaningFragment.this.mImageViewN[MeaningFragment.this.mCurWordRightSelection].setBackgroundDrawable(draw_right);
			MeaningFragment.this.mImageViewN[MeaningFragment.this.mCurWordRightSelection].setVisibility(View.VISIBLE);
			
			int ms_delay = 1000;
			if (MeaningFragment.this.mUserSelection != MeaningFragment.this.mCurWordRightSelection){
				//Wrong
				ms_delay = 3000;
				Drawable draw_wrong = ContainerFragment.GetDrawable(R.drawable.meaning_wrong);
				MeaningFragment.this.mImageViewN[MeaningFragment.this.mUserSelection].setBackgroundDrawable(draw_wrong);
				MeaningFragment.this.mImageViewN[MeaningFragment.this.mUserSelection].setVisibility(View.VISIBLE);
			}
			
			// Created fresh for each accepted answer because the field is null by now. At run time
			// it hides both marks, advances, and only then clears the field so taps are accepted
			// again.
			if (mSelectionRunnable == null){
				mSelectionRunnable = new Runnable(){
					@Override
					public void run() {
						mImageViewN[mUserSelection]
									.setVisibility(View.INVISIBLE);
						mImageViewN[mCurWordRightSelection]
									.setVisibility(View.INVISIBLE);
				    	
						GotoNextWord();
						mSelectionRunnable = null;
					}
				};
			}
			mHandler.postDelayed(mSelectionRunnable, ms_delay);
		}
	}
    
    /**
     * Runs view updates from other threads on the handler's looper; MSG_CLEAR_EXERCISE_HINT is the
     * only message it acts on, and other codes are ignored.
     */
    private class UIMsgHandler extends Handler {
    	static final int MSG_CLEAR_EXERCISE_HINT = 4667;
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_CLEAR_EXERCISE_HINT:
                this.onClearExerciseHint();
                break;
            default:break;
            }
        }
        
        private void onClearExerciseHint(){
        	textViewExerciseHint.setText("");
        }
    }

}
