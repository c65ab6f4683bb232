/*
 * Runs a spelling drill: it shows the current word's phonetics and Chinese meaning, collects
 * letters from an on-screen keyboard into an edit field, and on Return checks the input against
 * the word's spelling. Progress lives in the ET_Exerice object. CheckInput feeds each result to
 * Dosel and saves the new state through UtilAppBase. RestoreAppInWorkingThread and then RestoreApp
 * rebuild that state and its labels. Init loads the word at the exercise's current index from
 * WordsFragment's selected list. The phonic and meaning toggles keep their on/off state only in
 * their buttons' text colour.
 */
package com.mivevex.items;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.sqlite.SQLiteDowordsHelper;
import com.mivevex.util.UtilAppBase;
import com.mivevex.util.UtilDowordsBase;
import com.mivevex.widget.ET_Exerice;
import com.mivevex.widget.SettingFragment;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SpellFragment extends Fragment {
	final private String LOG_TAG = "SpellFragment";
	/**
	 * Caps the typed input for both the letter keys and the special keys; once it is reached, only
	 * Backspace, Return and Shift still act.
	 */
	final private int WORD_MAX_LEN = 20 ;
	
	private ImageButton mImgBtnPhonic = null;
	private ImageButton mImgBtnMeaning = null;
	private Button mBtnPhonicText =  null;
	private Button mBtnMeaningText = null;
	private TextView textViewStatus = null;
	private TextView textViewWordsCount = null;
	private TextView textViewWordsPassCount = null;
	private Button mBtnKeyShift = null;
	/**
	 * Holds the exercise progress (current index, state, pass and total counts, order arrays); it
	 * is built with the fragment, so the restore and reset methods can fill it.
	 */
	private ET_Exerice mETExerice = new ET_Exerice();
	private TextView textViewExerciseHint = null;	
	/**
	 * When true, the letter keys insert uppercase characters.
	 */
	private boolean mShift = false;
	private EditText editTextSpellInput = null;
	/**
	 * Set only by Init; CheckInput writes it to the learning record, and it stays null until Init
	 * has loaded a word.
	 */
	private Map<String, String> mMapCurWord = null;
	/**
	 * Stays true until the reinforcement hint has been shown once; Reset sets it back to true.
	 */
	private boolean mExerciseStatus = true;
	AnimationDrawable mAnimatoinSound = null;
		
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_spell, container, false);
		
		RelativeLayout mainView = (RelativeLayout)rootView.findViewById(R.id.mainView);
		// Bottom padding is 15.416% of the screen width, truncated by the int cast; a 720 px wide
		// display gives 110.99, so 110.
		int btm_padding = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth()*0.15416);
		mainView.setPadding(mainView.getPaddingLeft(), mainView.getPaddingTop(), mainView.getPaddingRight(), btm_padding);
		
		TextView textViewSpell = (TextView) rootView.findViewById(R.id.textViewSpell);
		textViewSpell.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		textViewStatus = (TextView) rootView.findViewById(R.id.textViewSpellStatus);
		textViewWordsCount = (TextView) rootView.findViewById(R.id.textViewSpellCount);
		textViewWordsPassCount = (TextView) rootView.findViewById(R.id.textViewSpellPassCount);
		textViewExerciseHint = (TextView) rootView.findViewById(R.id.textViewExerciseHint);
		
		editTextSpellInput = (EditText) rootView.findViewById(R.id.editTextSpellInput);
		mBtnPhonicText = (Button)rootView.findViewById(R.id.btnSpellPhonicText);
		mBtnMeaningText = (Button)rootView.findViewById(R.id.btnSpellMeanText);
		
		// The key listeners read editTextSpellInput and mBtnKeyShift only when clicked, so it does
		// not matter that mBtnKeyShift is assigned further down.
		SetKeybordListener(rootView);
		
		MyOnClickListener btnClickListener = new MyOnClickListener();
		mBtnPhonicText.setOnClickListener(btnClickListener);
		mBtnMeaningText.setOnClickListener(btnClickListener);
		
		mImgBtnPhonic = (ImageButton)rootView.findViewById(R.id.imgBtnSpellPhonic);
		mImgBtnPhonic.setOnClickListener(btnClickListener);
		mImgBtnMeaning = (ImageButton)rootView.findViewById(R.id.imgBtnSpellMeaning);
		mImgBtnMeaning.setOnClickListener(btnClickListener);
		
		Button btnHelp =  (Button) rootView.findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(btnClickListener) ;
		
		Button btnSpellSetting = (Button) rootView.findViewById(R.id.btnSpellSetting);
		btnSpellSetting.setOnClickListener(btnClickListener);
		
		mBtnKeyShift = (Button) rootView.findViewById(R.id.btnShift);
		
		//帧动画
		ImageView btnAnimatoinSound = (ImageView) rootView.findViewById(R.id.imageViewSpellAnimatoinSound);
		btnAnimatoinSound.setBackgroundResource(R.drawable.animation_sound);
		btnAnimatoinSound.setOnClickListener(btnClickListener);
		
		// The cast needs animation_sound to be a frame animation resource; the drawable is kept so
		// the sound handlers can restart it.
		mAnimatoinSound = (AnimationDrawable) btnAnimatoinSound.getBackground();
		
		return rootView;
	}
	
	private void SetKeybordListener(View view){
	      //letter
	      int []idArray = {
	    		  R.id.btnA,
	    		  R.id.btnB,
	    		  R.id.btnC,
	    		  R.id.btnD,
	    		  R.id.btnE,
	    		  R.id.btnF,
	    		  R.id.btnG,
	    		  R.id.btnH,	    		  
	    		  R.id.btnI,
	    		  R.id.btnJ,
	    		  R.id.btnK,
	    		  R.id.btnL,
	    		  R.id.btnM,
	    		  R.id.btnN,
	    		  R.id.btnO,
	    		  R.id.btnP,
	    		  R.id.btnQ,
	    		  R.id.btnR,	    		  
	    		  R.id.btnS,
	    		  R.id.btnT,
	    		  R.id.btnU,
	    		  R.id.btnV,
	    		  R.id.btnW,
	    		  R.id.btnX,
	    		  R.id.btnY,
	    		  R.id.btnZ,
	      };
	      
	      //a-z
	      final  Map<Integer, Integer> mapArray= new HashMap<Integer, Integer>();
	      // Each key id maps to a lowercase character code by its position, so idArray must stay
	      // in A to Z order: index 0 gives 97 ('a') and index 25 gives 122 ('z').
	      for(int i=0; i<idArray.length; ++i){
	    	  int ch = i+97;
	    	  mapArray.put(idArray[i], ch);
	    	  
	    	  Button keyButton = (Button) view.findViewById(idArray[i]);
	    	  keyButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String input = editTextSpellInput.getText().toString();
						if (input.length() < WORD_MAX_LEN ) {
							Integer ch = mapArray.get(v.getId());
							if (mShift) {
								// Subtracting 32 turns an ASCII lowercase code into its uppercase
								// one; 97 ('a') becomes 65 ('A').
								ch = ch - 32 ;
							}
							
							// %c formats the boxed Integer as a character, and the letter is
							// appended to the end of the current text.
							String str = String.format("%c", ch);
							editTextSpellInput.setText(input + str);
						}else {
							String text = "很抱歉，限制了单词最大长度为" + WORD_MAX_LEN;
							ContainerFragment.ShowHint(text);
						}							
					}
				});
	      }
	      
	      //special
	      View.OnClickListener listener = new MyKBOnClickListener();
	      
	      Button btnShift = (Button)view.findViewById(R.id.btnShift);
	      btnShift.setOnClickListener(listener);
	      
	      Button btnBackspace = (Button)view.findViewById(R.id.btnBackspace);
	      btnBackspace.setOnClickListener(listener);
	      
	      Button btnDot = (Button) view.findViewById(R.id.btnDot);
	      btnDot.setOnClickListener(listener);
	      
	      Button btnQuote = (Button) view.findViewById(R.id.btnQuote);
	      btnQuote.setOnClickListener(listener);

	      Button btnSmallLine = (Button)view.findViewById(R.id.btnSmallLine);
	      btnSmallLine.setOnClickListener(listener);

	      Button btnSpace = (Button)view.findViewById(R.id.btnSpace);
	      btnSpace.setOnClickListener(listener);
	      
	      Button btnReturn = (Button)view.findViewById(R.id.btnReturn);
	      btnReturn.setOnClickListener(listener);
	}
	
	private class MyKBOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			 int id = v.getId();
			 String input = editTextSpellInput.getText().toString();
			 // At the length cap, any key other than Backspace, Return or Shift is refused with a
			 // toast, so the caller never sees text longer than WORD_MAX_LEN.
			 if (input.length() >= WORD_MAX_LEN
					 && id != R.id.btnBackspace
					 && id != R.id.btnReturn
					 && id != R.id.btnShift){
				 String text = "很抱歉，限制了单词最大长度为" + WORD_MAX_LEN;
				 Toast.makeText(getActivity() , text, Toast.LENGTH_LONG).show();
				 return;
			 }
			
			 switch(id){
			 case R.id.btnBackspace: 
				 // Backspace on empty input is ignored; otherwise it drops the last character.
				 if (input.length() > 0 ) {
					 input = input.substring(0, input.length()-1);
				     editTextSpellInput.setText(input);
				 }
	                break;
	         case R.id.btnShift: 
	        	 // Shift toggles and stays set until pressed again; its text colour switches
	        	 // between black and the main colour to show the state.
	        	 mShift = !mShift;
	        	 int color = ContainerFragment.GetColor(android.R.color.black);
	        	 if (mShift){
	        		 color = ContainerFragment.GetColor(R.drawable.color_argb_dowords_main_color);
	        	 }
	        	 mBtnKeyShift.setTextColor(color);
	                break;
	         case R.id.btnReturn: 	        	 
	        	 // Return submits whatever has been typed, even an empty string.
	        	 CheckInput();
	                break;
	         case R.id.btnQuote: 	        	 
	        	 editTextSpellInput.setText(input + "'");
	                break;
	         case R.id.btnDot: 
	        	 editTextSpellInput.setText(input + ".");
	                break;
	         case R.id.btnSmallLine: 
	        	 editTextSpellInput.setText(input + "-");
	                break;
	         case R.id.btnSpace: 
	        	 editTextSpellInput.setText(input + " ");
	                break;
			 }
		}
	}
	
	//发音关闭时，如释义文字不是白色则切换释义显示状态
	public void onSoundStatusChange(boolean onOff) {
		// Acts only when sound is being turned off; the white test keeps the meaning toggle from
		// being flipped back if it is already white.
		if(!onOff) {
			int textColor = mBtnMeaningText.getCurrentTextColor();
			int colorWhite = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
			if (textColor != colorWhite) {
				doSwitchMeaning();
			}
		}
	}
	
	private void doSwitchMeaning() {
		SwitchStatus(
    			   mImgBtnMeaning,
    			   R.drawable.switch_meaning_off,
    			   R.drawable.switch_meaning_on,
    			   mBtnMeaningText);
	}

	/**
	 * Uses the button's text colour as the toggle state. If the text is white, it sets
	 * color_bubble and the drawable passed as idOff and returns false; otherwise it sets white and
	 * the idOn drawable and returns true. Callers pass the *_off drawable as idOn.
	 */
	private boolean SwitchStatus(ImageButton imgButton, int idOn, int idOff, Button button) {
		boolean bOn = true;
		Drawable bk = ContainerFragment.GetDrawable(idOn);		
		int curColor = button.getCurrentTextColor();
		int nextCorlor = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
		if ( nextCorlor == curColor) {
			bOn = false;
			bk = ContainerFragment.GetDrawable(idOff);
			nextCorlor = ContainerFragment.GetColor(R.drawable.color_bubble);
		}
		button.setTextColor(nextCorlor);
		imgButton.setBackgroundDrawable(bk);		
		return bOn;
	}
		
	/**
	 * Writes a learning record for mMapCurWord before checking, so every Return counts whether
	 * right or wrong. The expected word is read again from WordsFragment at the current index.
	 */
	private void CheckInput() {
		boolean bRight = true;

		//add to learn records
		SQLiteDowordsHelper.AddToLearningRecord(mMapCurWord, 1);
		ContainerFragment.self().onLearningUpdate();
		
		WordsFragment wordsFragment = ContainerFragment.GetWordsFragment();
		Map<String, String> mapCurWord = wordsFragment.GetSelWordAt(mETExerice.i_current_index);
		
		String inputString = editTextSpellInput.getText().toString();		
		String curWord = mapCurWord.get("Spelling");
		// compareTo must return exactly zero, so case and spaces count: "Apple" against "apple" is
		// scored wrong.
		if (inputString.compareTo(curWord) != 0) {
			bRight = false;
		}
		
		//读取当前的排列方式
		mETExerice.b_rand = ContainerFragment.GetSettingFragment().isRandWords();
		mETExerice.Dosel(bRight);
		// Saves the state only after Dosel has moved it on, so a restart resumes at the next word.
		storeExericeStatus();
		
		// The input is cleared before GotoNextWord calls Init for the new word.
		editTextSpellInput.setText("");
		GotoNextWord();
		
		//拼错时显示3s正确的拼写
		if (!bRight) {
			// The correct spelling appears only for a wrong answer and stays for 3000 ms.
			int durationMs = 3000;
			ContainerFragment.ShowHint("正确的拼写：" + curWord, durationMs);
		}
	}
	
	/**
	 * Persists the state and both rows of the order and random arrays under keys that
	 * RestoreAppInWorkingThread reads back.
	 */
	private void storeExericeStatus() {
		UtilAppBase.DataSetInt(UtilAppBase.KEY_SPELL_STATE, mETExerice.i_current_state);
		UtilAppBase.DataSetIntArray(UtilAppBase.KEY_SPELL_WORDS_ORDER_0, mETExerice.array_words_order[0]);
		UtilAppBase.DataSetIntArray(UtilAppBase.KEY_SPELL_WORDS_ORDER_1, mETExerice.array_words_order[1]);
		UtilAppBase.DataSetIntArray(UtilAppBase.KEY_SPELL_WORDS_RANDOM_0, mETExerice.array_words_random[0]);
		UtilAppBase.DataSetIntArray(UtilAppBase.KEY_SPELL_WORDS_RANDOM_1, mETExerice.array_words_random[1]);
	}
	
    /**
     * Only copies the counts and state onto the labels, so it needs the views from onCreateView; a
     * state above zero shows as reinforcement level n.
     */
    public void RestoreApp() {
    	textViewWordsCount.setText("总数：" + mETExerice.i_total_number);
		textViewStatus.setText("状态：练习");
		textViewWordsPassCount.setText("通过：" + mETExerice.i_pass_number );
		if (mETExerice.i_current_state > 0) {
			textViewStatus.setText("状态：强化*"+mETExerice.i_current_state);
    	}
    }
    
    /**
     * Rebuilds the exercise from stored arrays: each two-row array is allocated and then its rows
     * are replaced by the stored ones. Any exception is printed and swallowed, which leaves
     * mETExerice unchanged.
     */
    public void RestoreAppInWorkingThread() {
    	try{
    		WordsFragment wordsFragment = ContainerFragment.GetWordsFragment();
    		List<Map<String, String>> listSelWords = wordsFragment.GetSelWords();
    		int cntSelWords = listSelWords.size();
    		int []elems = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_SPELL_WORDS_ORDER_0);
    		int [][] words_order = new int [2][elems.length];
    		words_order[0] = elems;
    		words_order[1] = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_SPELL_WORDS_ORDER_1);
    		
    		elems = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_SPELL_WORDS_RANDOM_0);
    		int [][] words_random = new int [2][elems.length];
    		words_random[0] = elems;
    		words_random[1] = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_SPELL_WORDS_RANDOM_1);
    		
    		// The state defaults to 0 when nothing is stored.
    		int curState = UtilAppBase.DataGetInt(UtilAppBase.KEY_SPELL_STATE, 0);    		
    		boolean rand_words = ContainerFragment.GetSettingFragment().isRandWords();
    		// Stored arrays shorter than the selected list are replaced by new ones whose row 1 is
    		// the identity order and whose row 0 is all zeros; with 3 words and a stored length of
    		// 2, row 1 becomes {0,1,2}.
    		if (words_order[0].length < cntSelWords 
    				|| words_order[1].length < cntSelWords
    				|| words_order[0].length < cntSelWords 
    				|| words_order[1].length < cntSelWords ) {
    			//stored order is shorter than the word list, rebuild it
    			words_order = new int[2][cntSelWords];
    			words_random = new int[2][cntSelWords];

    			for(int i=0; i<cntSelWords; ++i){
                     words_order[1][i] = i;
                     words_random[1][i] = i;
    			}
	    	}
    		
    		mETExerice.initFromRecover(words_order, words_random, cntSelWords, curState, rand_words);
    	}catch(Exception ex){
            if (ex != null) {
                    ex.printStackTrace();
            }
        }
    }
    
	/**
	 * Hiding the fragment calls StopExercise, which only logs; showing it just logs.
	 */
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			StopExercise();
			Log.v(LOG_TAG, "hidden");
		}
        else {
        	Log.v(LOG_TAG, "show");
        }
	}
	
    /**
     * Restarts the drill over the current selection and saves it at once, so a restart cannot
     * bring back the old progress; mExerciseStatus is re-armed so the reinforcement hint can show
     * again.
     */
    public void Reset() {	
		WordsFragment wordsFragment = ContainerFragment.GetWordsFragment();
		int wordCount = wordsFragment.GetSelWordCount();	    	
    	mETExerice.init(wordCount);    	
		storeExericeStatus();
    		
    	textViewStatus.setText("状态：练习");
		textViewWordsPassCount.setText("通过：0");
		textViewExerciseHint.setText("");
		textViewWordsCount.setText("总数：" + wordCount);
		editTextSpellInput.setText("");
		
		mExerciseStatus = true;
	}
    
    private void StopExercise() {
        Log.v(LOG_TAG, "StopExercise");
	}
    
    public void Init(boolean onPlaySound) {
		WordsFragment wordsFragment = ContainerFragment.GetWordsFragment();    	
    	List<Map<String, String>> listSelWords = wordsFragment.GetSelWords();    	
    	int curIndex = mETExerice.i_current_index;
    	// Returns without changes when the list is empty or the index is past its end; with 5
    	// words and index 5 nothing is loaded, and mMapCurWord keeps its previous word.
    	if(listSelWords.size() <= curIndex || listSelWords.size() <=0 || listSelWords.size() < curIndex+1)return;
    	
    	mMapCurWord = listSelWords.get(curIndex);
    	String Spelling = mMapCurWord.get("Spelling");
    	String Phonics_usa = mMapCurWord.get("Phonics_usa");
   	    String Phonice_eng = mMapCurWord.get("Phonice_eng");
   	    String ExPlanation_CH = mMapCurWord.get("ExPlanation_CH");
   	    
   	    String Phonics = "美式：" + Phonics_usa;
   	    // American phonetics are the default; the British field is shown only when the language
   	    // setting is TYPE_ENG.
   	    if (SettingFragment.LANG_TYPE.TYPE_ENG == ContainerFragment.GetSettingFragment().GetLangType()) {
   	    	Phonics = "英式：" + Phonice_eng;
   	    }
   	    mBtnPhonicText.setText(Phonics);
   	    mBtnMeaningText.setText(ExPlanation_CH);  
   	    
   	    // Sound plays only when the caller asks and the setting is on; stopping before starting
   	    // makes the animation restart from its first frame.
   	    if (onPlaySound && ContainerFragment.GetSettingFragment().isSoundOn()) {
   	    	UtilDowordsBase.PlaySoundBySettingLang(Spelling);
   	    	//set playing animation
   	    	mAnimatoinSound.stop();
   	    	mAnimatoinSound.start();
   	    }
	}
    
	private void GotoNextWord() {
		// A set b_wrong_circle marks the error-correction pass and labels the hint.
		if(mETExerice.b_wrong_circle) {
			textViewExerciseHint.setText("错误纠正");
		}else {
			textViewExerciseHint.setText("");
		}
		
		if (mETExerice.i_current_state > 0) {
			textViewStatus.setText("状态：强化*"+mETExerice.i_current_state);
			
			//show qianghua hint
			if (mExerciseStatus && mETExerice.i_current_state == 1) {
				mExerciseStatus = false;
				textViewExerciseHint.setText("本组练习已完成，现在进入强化练习！");
				// Each hint gets a new Timer, and the task cancels that timer after it fires.
				mNotifyTip = new Timer();
				mNotifyTip.schedule(new DoExericeStatus(), MILLISEC_QIANGHUA);
			}
		}
		
		// A negative pass count is shown as 0.
		int pass_num = mETExerice.i_pass_number<0?0:mETExerice.i_pass_number;
		textViewWordsPassCount.setText("通过：" + pass_num);
		Init(true);
	}
	
	private final int MILLISEC_QIANGHUA = 3000;
	private Timer mNotifyTip = null;
	/**
	 * Runs on the Timer's thread, so it clears the hint by posting a message to mUIMsgHandler
	 * instead of touching the view, then cancels the timer so its thread ends.
	 */
	private class DoExericeStatus extends TimerTask{
		static final int MSG_CLEAR_EXERCISE_HINT = 4667;
		
		@Override
		public void run() {
        	Message msg = new Message();
        	msg.what = MSG_CLEAR_EXERCISE_HINT;
        	mUIMsgHandler.sendMessage(msg);
        	mNotifyTip.cancel();
        }
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs the fragment, and handleMessage runs on that thread.
	 */
	private class UIMsgHandler extends Handler {
		
		@Override
        public void handleMessage(Message msg) {
			switch(msg.what) {
			case DoExericeStatus.MSG_CLEAR_EXERCISE_HINT:
				onClearExerciseHint();
				break;
			}
		}
		
		private void onClearExerciseHint() {
			textViewExerciseHint.setText("");
		}
	};	
	private UIMsgHandler mUIMsgHandler = new UIMsgHandler();
	/**
	 * Any exception thrown by a handler is caught and logged under LOG_TAG, so a failing click
	 * does not propagate.
	 */
	class MyOnClickListener implements View.OnClickListener {
		 @Override
		 public void onClick(View v) {
			 try {
				 switch(v.getId()){
					 case R.id.btnHelp:
						 onClickHelp();
						 break;
					 case R.id.btnSpellSetting:
						 onClickSetting();
						 break;
					 case R.id.imgBtnSpellPhonic:
					 case R.id.btnSpellPhonicText:
						 onClickPhonic();
						 break;
					 case R.id.imgBtnSpellMeaning:
					 case R.id.btnSpellMeanText:
						 onClickMeaning();
						 break;
					 case R.id.imageViewSpellAnimatoinSound:
						 onClickAnimatoinSound();
						 break;
				 }
			 }catch(Exception ex) {
				 Log.e(LOG_TAG, "MyOnClickListener_Exception");
			 }
		 }
		 
		 private void onClickHelp(){
			// Records an analytics event before stopping the drill and showing the help fragment
			// on top.
			TCAgent.onEvent(getActivity(), "帮助", "拼写练习 帮助" );
			
			StopExercise();
			Fragment helpFragment = ContainerFragment.GetHelpSpellFragment();
			ContainerFragment.GetStatusMgr().ShowOnTop(helpFragment);
		 }	

		 /**
		  * Plays the word at the exercise's current index, read again from WordsFragment rather
		  * than taken from mMapCurWord.
		  */
		 private void onClickAnimatoinSound() {
			WordsFragment wordsFragment = ContainerFragment.GetWordsFragment();
			Map<String, String> mapOneWord = wordsFragment.GetSelWordAt(mETExerice.i_current_index);
			String word = mapOneWord.get("Spelling");
	    	UtilDowordsBase.PlaySoundBySettingLang(word);
	    	
	    	//set animation
	    	mAnimatoinSound.stop();
	    	mAnimatoinSound.start();
		}
		 
		private void  onClickSetting() {
			SettingFragment settingFragment = ContainerFragment.GetSettingFragment();
			// Passes the settings fragment's current hidden state to ShowFragment.
			ContainerFragment.ShowFragment(settingFragment, settingFragment.isHidden());
		}
		
		/**
		 * Unlike the meaning toggle, the phonic toggle has no condition and always switches.
		 */
		private void onClickPhonic() {
			SwitchStatus(
	    			   mImgBtnPhonic,
	    			   R.drawable.switch_phonic_off,
	    			   R.drawable.switch_phonic_on,
	    			   mBtnPhonicText);
		}
		
		 private void onClickMeaning() {
			int textColor = mBtnMeaningText.getCurrentTextColor();
  			int colorWhite = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
  			
  			//发音开启时，或释义文字不是白色时，才可以切换
  			if (textColor != colorWhite || ContainerFragment.GetSettingFragment().isSoundOn()) {
  				doSwitchMeaning();
  			}
		}
	}
}
