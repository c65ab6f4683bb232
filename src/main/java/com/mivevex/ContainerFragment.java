/*
 * Runs the bottom navigation bar that switches between a word-selection panel and four practice
 * panels, all of them fragments found by id in the activity's fragment manager. A tap must pass a
 * usage check and a minimum-selection check before ShowLastClickPanel hides the old panel, shows
 * the new one and stores its item code for the next launch. After the word panel has been reset,
 * the first move to a practice panel resets the practice fragments. If any selected word has no
 * local mp3, it first downloads those files on a background thread, which reports progress and
 * results back through a Handler. The static getters cache fragments looked up through the
 * activity saved in onCreateView, so they work only after that call has run.
 */
package com.mivevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivevex.help.HelpAboutUsFragment;
import com.mivevex.help.HelpFollowFragment;
import com.mivevex.help.HelpMeaningFragment;
import com.mivevex.help.HelpSpeakFragment;
import com.mivevex.help.HelpSpellFragment;
import com.mivevex.help.HelpWordDictFragment;
import com.mivevex.help.HelpWordsFragment;
import com.mivevex.items.FollowFragment;
import com.mivevex.items.MeaningFragment;
import com.mivevex.items.SpeakFragment;
import com.mivevex.items.SpellFragment;
import com.mivevex.items.WordsFragment;
import com.mivevex.task.TaskUserComment;
import com.mivevex.user.AboutUsFeedback;
import com.mivevex.user.UserBuyFragment;
import com.mivevex.user.UserCenterFragment;
import com.mivevex.user.UserInfo;
import com.mivevex.user.UserLoginETFragment;
import com.mivevex.user.UserLoginFragment;
import com.mivevex.user.UserRegisterFragment;
import com.mivevex.user.UserThirdBindEmailFragment;
import com.mivevex.util.UtilAppBase;
import com.mivevex.util.UtilDialogBase;
import com.mivevex.util.UtilDowordsBase;
import com.mivevex.util.UtilHttpDownload;
import com.mivevex.view.ViewFullTransparent;
import com.mivevex.view.ViewWelcome;
import com.mivevex.widget.FragmentStatusManager;
import com.mivevex.widget.SettingFragment;
import com.mivevex.widget.SettingModeFragment;
import com.mivevex.widget.ThirdConnectFragment;
import com.mivevex.widget.WidgetLoadingFragment;
import com.mivevex.widget.WordsDictFragment;
import com.mivevex.widget.WordsDownloadSoundFragment;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContainerFragment extends Fragment
{
	/**
	 * Item codes stored under UtilAppBase.KEY_LAST_ITEM by ShowLastClickPanel and mapped back to
	 * button ids by checkLastPanelID. ITEM_NULL matches no case there, so it falls through to the
	 * words defaults.
	 */
	public static final int ITEM_NULL = 0;
	public static final int ITEM_WORDS = 1;
	public static final int ITEM_FOLLOW = 2;
	public static final int ITEM_SPEAK = 3;
	public static final int ITEM_MEANING = 4;
	public static final int ITEM_SPELL = 5;

	/**
	 * Leaving the words panel is blocked only when the selection is smaller than both the current
	 * page and this minimum. With 8 words on the page and all 8 selected, 8 < 8 fails and the move
	 * is allowed. With 20 on the page and 5 selected, it is blocked.
	 */
	public static final int MIN_SEL_WORD_COUNT = 10;

	static Toast mToast = null;
	static AlertDialog.Builder mDialog = null;

	public static final int HTTP_TIMTOUT = 5000;

	private static final String LOG_TAG = "ContainerFragment";

	public static final boolean DEBUG = false;
	public static final boolean DEBUG_HIDE_SOUND_DIR = false;
	public static final boolean DEBUG_DOWNLOAD_EVERYTIME = false;

	/**
	 * Each download URL is this prefix, then "SoundUsa/" or "SoundEng/" for the accent setting,
	 * then the word and ".mp3". For "apple" with the US accent, it ends in "SoundUsa/apple.mp3".
	 */
	public static final String SOUND_URL_PRE = "http://media.example/mobile/";

	/**
	 * Built with the no-argument Handler constructor, so it runs messages on the looper of the
	 * thread that constructs this fragment. The download thread posts here to reach that thread.
	 */
	private UIMsgHandler mUIMsgHandler = new UIMsgHandler();

	/**
	 * Set in onCreateView. Every static getter below dereferences it, so calling one before the
	 * first onCreateView throws a NullPointerException.
	 */
	private static FragmentActivity activity = null;
	/**
	 * These caches are filled lazily by the matching getters and are never cleared in this class.
	 * They keep pointing at the first instance found.
	 */
	private static UserLoginFragment sLoginFragment = null;
	private static UserLoginETFragment sLoginETFragment = null;
	private static UserRegisterFragment sRegisterFragment = null;
	private static UserBuyFragment sUserBuyFragment = null;
	private static UserCenterFragment sUserCenterFragment = null;
	private static UserThirdBindEmailFragment sUserThirdBindEmailFragment = null;
	private static TaskUserComment sTaskUserComment = null;
	private static ViewWelcome sViewWelcome = null;
	private static ContainerFragment sContainerFragment = null;
	private static WordsFragment sWordsFragment = null;
	private static MeaningFragment sMeaningFragment = null;
	private static FollowFragment sFollowFragment = null;
	private static SpeakFragment sSpeakFragment = null;
	private static SpellFragment sSpellFragment = null;
	private static SettingFragment sSettingFragment = null;
	private static HelpWordsFragment sHelpWordsFragment = null;
	private static HelpFollowFragment sHelpFollowFragment = null;
	private static HelpSpeakFragment sHelpSpeakFragment = null;
	private static HelpMeaningFragment sHelpMeaningFragment = null;
	private static HelpSpellFragment sHelpSpellFragment = null;
	private static HelpAboutUsFragment sHelpAboutUsFragment = null;
	private static HelpWordDictFragment sHelpWordDictFragment = null;
	private static AboutUsFeedback sAboutUsFeedback = null;
	private static WordsDownloadSoundFragment sWordsDownloadSoundFragment = null;
	private static WordsDictFragment sWordsDictFragment = null;
	private static ThirdConnectFragment sThirdConnectFragment = null;

	private static FragmentStatusManager sStatusMgr = null;

	private static WidgetLoadingFragment sWidgetLoadingFragment = null;
	private static ViewFullTransparent sViewFullTransparent = null;

	/**
	 * Its background switches to the nav drawable of the panel being shown, which marks the active
	 * tab.
	 */
	private ImageView mViewStatus;
	/**
	 * Panel shown by the last ShowLastClickPanel call. That method hides it again before showing
	 * the next one.
	 */
	private Fragment mDisplayFragment = null;
	/**
	 * True while the word panel holds a fresh selection. The next move to a practice panel then
	 * resets the four practice fragments and checks for sound files instead of just showing the
	 * panel. It also suppresses the warning dialog on the words button.
	 */
	private boolean mNeedReset = false;

	/**
	 * Button id of the panel the user is on or is moving to. ShowLastClickPanel switches on it,
	 * and onClick compares taps against it.
	 */
	private int mUserClickPanelID = R.id.btnWords;
	private Thread mDownloadThread = null;
	private DownloadRunnable mDownloadRunnable = null;

	private boolean mItemRestore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Log.v(LOG_TAG, "onCreateView");

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_container,
				container, false);

		RelativeLayout bottomLayout = (RelativeLayout) view.findViewById(R.id.layoutBottom);
		int winWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// The bottom bar height scales with screen width. A 720 px wide window gives (int)(720 ×
		// 0.15416) = (int)110.99 = 110 px.
		int bottomHeight = (int) (0.15416 * winWidth);
		LinearLayout.LayoutParams bottomLayoutParam = new LinearLayout.LayoutParams(
				winWidth, bottomHeight);
		bottomLayout.setLayoutParams(bottomLayoutParam);

		// Stored before any static getter can be used. Those getters all resolve fragments through
		// this activity.
		activity = getActivity();

		mViewStatus = (ImageView)view.findViewById(R.id.imageViewStatus);

		Log.v(LOG_TAG, "inflate");

		// Each of the five buttons gets its own listener instance, but all of them run the same
		// onClick logic keyed on the view id.
		Button btnWords = (Button)view.findViewById(R.id.btnWords);   
		btnWords.setOnClickListener(new MyOnClickListener());
		Button btnMeaning = (Button)view.findViewById(R.id.btnMeaning); 
		btnMeaning.setOnClickListener(new MyOnClickListener());
		Button btnFollow = (Button)view.findViewById(R.id.btnFollow); 
		btnFollow.setOnClickListener(new MyOnClickListener());
		Button btnSpeak = (Button)view.findViewById(R.id.btnSpeak); 
		btnSpeak.setOnClickListener(new MyOnClickListener());
		Button btnSpell = (Button)view.findViewById(R.id.btnSpell); 
		btnSpell.setOnClickListener(new MyOnClickListener());

		Log.v(LOG_TAG, "setOnClickListener");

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
			Log.v(LOG_TAG, "show");
		}
	}

	/**
	 * Each panel restores its state, then the panel stored from the last session is shown without
	 * the user-click flag. The two try blocks are separate so that a failure in one fragment's
	 * restore still lets the last panel appear.
	 */
	public void RestoreAppInMainThread()
	{
		try
		{
			GetWordsFragment().RestoreApp();
			GetFollowFragment().RestoreApp();
			GetSpeakFragment().RestoreApp();
			GetMeaningFragment().RestoreApp();
			GetSpellFragment().RestoreApp();
			GetWordsDictFragment().RestoreApp();
		}
		catch (Exception e)
		{
			if (e != null)
			{
				e.printStackTrace();
			}
		}

		try
		{
			// checkLastPanelID also sets mNeedReset when the stored item is the word panel, so the
			// first move away after a restart resets the practice panels and checks sound files.
			mUserClickPanelID = checkLastPanelID();
			ShowLastClickPanel(false);
		}
		catch (Exception e)
		{
			if (e != null)
			{
				e.printStackTrace();
			}
		}
	}

	public void RestoreAppInWorkingThread()
	{
		// Settings are restored before the panels. This method has no try block, so an exception
		// from any restore goes to the caller.
		GetSettingFragment().RestoreAppInWorkingThread();

		GetWordsFragment().RestoreAppInWorkingThread();
		GetFollowFragment().RestoreAppInWorkingThread();
		GetSpeakFragment().RestoreAppInWorkingThread();
		GetMeaningFragment().RestoreAppInWorkingThread();
		GetSpellFragment().RestoreAppInWorkingThread();
		GetWordsDictFragment().RestoreAppInWorkingThread();
	}

	/**
	 * Only raises flags on the two fragments; the refresh itself is left to them.
	 */
	public void onLearningUpdate()
	{
		// 词典面板更新树型结构
		GetWordsDictFragment().setNeedUpdateTreeUICtrl(true);

		// 原来选择单词面板中更新当前页面
		GetWordsFragment().setNeedToUpdateCurPageOnShow(true);
	}

	private int getStatusItemId()
	{
		int id = R.id.fragment_words;
		if (mItemRestore)
		{
			mItemRestore = false;
			id = getLastFragmentID();
		}

		return id;
	}

	private int getLastFragmentID()
	{
		int id = R.id.fragment_words;
		int ret = UtilAppBase.DataGetInt(UtilAppBase.KEY_LAST_ITEM, ITEM_WORDS);
		switch (ret)
		{
		case ITEM_WORDS:
			id = R.id.fragment_words;
			break;
		case ITEM_FOLLOW:
			id = R.id.fragment_follow;
			break;
		case ITEM_SPEAK:
			id = R.id.fragment_speak;
			break;
		case ITEM_MEANING:
			id = R.id.fragment_meaning;
			break;
		case ITEM_SPELL:
			id = R.id.fragment_spell;
			break;
		default:
			break;
		}

		return id;
	}

	/**
	 * Maps the stored item code to a navigation button id. An unknown or ITEM_NULL value gives
	 * btnWords but leaves mNeedReset unchanged, unlike a stored ITEM_WORDS.
	 */
	private int checkLastPanelID()
	{
		int id = R.id.btnWords;
		int ret = UtilAppBase.DataGetInt(UtilAppBase.KEY_LAST_ITEM, ITEM_WORDS);
		switch (ret)
		{
		case ITEM_WORDS:
			mNeedReset = true;
			id = R.id.btnWords;
			break;
		case ITEM_FOLLOW:
			id = R.id.btnFollow;
			break;
		case ITEM_SPEAK:
			id = R.id.btnSpeak;
			break;
		case ITEM_MEANING:
			id = R.id.btnMeaning;
			break;
		case ITEM_SPELL:
			id = R.id.btnSpell;
			break;
		default:
			break;
		}

		return id;
	}

	/**
	 * Sends an analytics event through TCAgent with the bottom-nav category and a label naming the
	 * tapped panel. Unknown ids are labelled with the fallback name.
	 */
	private void onClickPanelBtn(int id)
	{
		String strNavigate = "未知";
		if (id == R.id.btnWords)
		{
			strNavigate = "单词选择";
		}
		else if (id == R.id.btnFollow)
		{
			strNavigate = "跟读练习";
		}
		else if (id == R.id.btnSpeak)
		{
			strNavigate = "朗读练习";
		}
		else if (id == R.id.btnMeaning)
		{
			strNavigate = "词义练习";
		}
		else if (id == R.id.btnSpell)
		{
			strNavigate = "拼写练习";
		}

		TCAgent.onEvent(getActivity(),"底部导航", "点击 " + strNavigate);
	}

	/**
	 * Handles every navigation tap. Leaving the word panel runs the usage and selection checks,
	 * and returning to it asks for confirmation because the study state is cleared.
	 */
	class MyOnClickListener implements View.OnClickListener  
	{   
		//在MyOnClickListener中对每个按钮的点击事件进行处理   
		@Override  
		public void onClick(View v) 
		{   
			// Any navigation tap first hides the settings overlay, even a tap on the current
			// panel.
			ShowSettingFragment(false);

			int clickID = v.getId();

			// The analytics event is sent before any check, so blocked taps and taps on the
			// current panel are counted too.
			onClickPanelBtn(clickID);

			if (clickID != mUserClickPanelID)
			{
				// The usage-period check runs only when moving off the word panel, and never for a
				// test package. A failed check returns without changing mUserClickPanelID.
				if (mUserClickPanelID == R.id.btnWords
						&& clickID != R.id.btnWords)
				{
					boolean is_test_package = UserInfo.self().isTestPackage();
					if (!is_test_package)
					{
						// 使用期检查
						boolean bUserCheckPass = checkUserTime();
						if (!bUserCheckPass)
						{
							return;
						}
					}
				}

				if (clickID == R.id.btnWords)
				{
					// 返回单词界面前提示会清空学习状态
					if (!mNeedReset)
					{
						// Nothing changes until the positive button is pressed. That button marks
						// mNeedReset, resets the words fragment through the cached static
						// reference, and shows the word panel. When mNeedReset is already true, a
						// tap on the words button does nothing here.
						AlertDialog.Builder dialog = new AlertDialog.Builder(UtilAppBase.getActivity());
						dialog.setTitle("警告");
						dialog.setIcon(R.drawable.ic_launcher);
						dialog.setMessage("进入词汇选择界面会清空当前学习状态，是否继续？");  
						dialog.setNegativeButton("取消",   				
								new DialogInterface.OnClickListener()
						{         
							public void onClick(DialogInterface dialog, int which)
							{   
								return;
							}   
						}); 

						dialog.setPositiveButton("继续",    
								new DialogInterface.OnClickListener()
						{   
							public void onClick(DialogInterface dialog, int which)
							{
								mNeedReset = true;
								sWordsFragment.Reset();

								mUserClickPanelID = R.id.btnWords;
								ShowLastClickPanel(true);
							}   
						});

						// 显示提示 
						dialog.create().show();
					}
				}
				else
				{
					WordsFragment wordsFragment = GetWordsFragment();
					int curPageWordCount = wordsFragment.GetCurPageWordCount();
					int selWordCount = wordsFragment.GetSelWordCount();
					// With no words selected, the hint asks the user to choose words. With 1 to 9
					// selected on a larger page, it asks for at least 10. Either way the tap is
					// dropped before mUserClickPanelID changes.
					if (selWordCount < curPageWordCount && selWordCount < MIN_SEL_WORD_COUNT)
					{
						String limitHint = "请您选择练习的词汇";
						if (selWordCount > 0)
						{
							limitHint = "选择的词汇不少于";
							limitHint = limitHint + Integer.toString(MIN_SEL_WORD_COUNT);
							limitHint = limitHint + "个";
						}
						
						ShowHint(limitHint);
						return;
					}
					
					// Set before the download path, so a later MSG_SHOW_CLICKED_PANEL or the
					// direct ShowLastClickPanel call opens the tapped panel.
					mUserClickPanelID = clickID;

					if (mNeedReset)
					{
						// Cleared before the download starts. CancelDownloadWords sets it back so
						// the next attempt repeats the reset and the download check.
						mNeedReset = false;

						sMeaningFragment.Reset();
						sFollowFragment.Reset();
						sSpeakFragment.Reset();
						sSpellFragment.Reset();

						// Either shows the panel at once, when every sound file is present, or
						// shows the download fragment and shows the panel later from the handler.
						DownloadSoundIfNotExist();
					}
					else
					{
						ShowLastClickPanel(true);
					}
				}
			}
		}

		/**
		 * Only CHECK_RESULT_VALID returns true. A network timeout shows a hint, an ended session
		 * and an invalid account are handed to UserInfo, and any other result returns false
		 * silently. result1 is local and starts at CHECK_RESULT_NON, so its comparisons never
		 * exclude one of the listed results.
		 */
		private boolean checkUserTime()
		{
			boolean result = false;

			UserInfo.CHECK_RESULT checkResult = UserInfo.self().checkUserTime();
			UserInfo.CHECK_RESULT result1 = UserInfo.CHECK_RESULT.CHECK_RESULT_NON;

			if (checkResult == UserInfo.CHECK_RESULT.CHECK_RESULT_NETWORK_OUTTIME
					&& result1 != checkResult)
			{
				result1 = checkResult;
				UtilDowordsBase.HintMsg("糟糕，与服务器通信失败！");
			}
			else if (checkResult == UserInfo.CHECK_RESULT.CHECK_RESULT_END_SESSION
					&& result1 != checkResult)
			{
				result1 = checkResult;
				UserInfo.self().doSessionended();
			}
			else if (checkResult == UserInfo.CHECK_RESULT.CHECK_RESULT_INVALID
					&& result1 != checkResult)
			{
				result1 = checkResult;
				UserInfo.self().hintBuyAndExit();
			}
			else if (checkResult == UserInfo.CHECK_RESULT.CHECK_RESULT_VALID
					&& result1 != checkResult)
			{
				result1 = checkResult;
				result = true;
			}

			return result;
		}
	}

	/**
	 * Collects the selected words, read from the "Spelling" key, that have no mp3 in the sound
	 * directory for the current accent. Null or empty spellings are skipped. If "apple" and "book"
	 * are selected and only apple.mp3 exists, the download list is just "book". Returns true on
	 * both paths.
	 */
	public boolean DownloadSoundIfNotExist()
	{
		String soundDirPre = null;
		SettingFragment setting = GetSettingFragment();
		SettingFragment.LANG_TYPE langType = setting.GetLangType();
		if (langType == SettingFragment.LANG_TYPE.TYPE_USA)
		{
			soundDirPre = UtilDowordsBase.getDowordsSoundUsaDir();
		}
		else if (langType == SettingFragment.LANG_TYPE.TYPE_ENG)
		{
			soundDirPre = UtilDowordsBase.getDowordsSoundEngDir();
		}

		List<Map<String, String>> listSelWords = GetWordsFragment().GetSelWords();
		List<String> listWordsNeedDown = new ArrayList<String>();
		for (int i = 0; i < listSelWords.size(); i++)
		{
			String word = listSelWords.get(i).get("Spelling");
			if (word == null || word.length() == 0)
			{
				continue;
			}

			// 用户需要但本地没有发音文件的单词
			String localFullName = soundDirPre + "/" + word + ".mp3";
			File file = new File(localFullName);
			if (!file.exists())
			{
				listWordsNeedDown.add(word);
			}
		}

		// 没有需要下载的，显示上次单击的界面
		if (listWordsNeedDown.size() == 0)
		{
			ShowLastClickPanel(true);
			return true;
		}

		// 显示下载的页面
		WordsDownloadSoundFragment fragment = GetWordsDownloadSoundFragment();
		fragment.setType(WordsDownloadSoundFragment.TYPE.TYPE_DOWNLOADING);
		fragment.setTitle("正在下载您所选单词的语音，推荐使用wifi下载！");
		fragment.SetProgress(0);
		// The option button on the download fragment hides it and cancels. The cancel sends the
		// user back to the word panel state.
		fragment.setOnOptionListener(
				new WordsDownloadSoundFragment.OnOptionListener()
				{
					@Override
					public void onOption()
					{
						ShowDownloadFragment(false);
						CancelDownloadWords();
					}});
		// The download fragment is shown before the thread starts, so the first progress message
		// already has a visible target.
		ShowFragment(fragment, true);

		// 开始下载单词
		mDownloadRunnable = new DownloadRunnable(listWordsNeedDown);
		mDownloadThread = new Thread(mDownloadRunnable, "下载线程");
		mDownloadThread.start();

		return true;
	}

	public void CancelDownloadWords()
	{
		// Leaving mNeedReset set makes the next move off the words panel reset the practice panels
		// and try the sound download again. The user stays on the words panel, so the next tap on a
		// practice button runs the usage check and the download again.
		mNeedReset = true;
		mUserClickPanelID = R.id.btnWords;
		
		// Cancel only clears a flag. The download thread sees it on its next poll, stops the
		// current file and ends without reporting success.
		if (mDownloadRunnable != null)
		{
			mDownloadRunnable.Cancel();
			mDownloadRunnable = null;
		}
	}

	public void SetDownloadProgress()
	{
	}

	/**
	 * Switches straight to the word panel. It shows no warning dialog, resets nothing and runs no
	 * usage check.
	 */
	public void ShowWordsPanel()
	{
		mUserClickPanelID = R.id.btnWords;
		ShowLastClickPanel(false);
	}
	
	/**
	 * Builds a single transaction that hides the previous panel, shows the one for
	 * mUserClickPanelID and keeps the container visible. from_user_click reaches only the meaning
	 * and spell panels; follow and speak always get Init(false). For an id outside the switch,
	 * mDisplayFragment keeps its old value, so it is hidden and shown again and stays visible.
	 */
	public void ShowLastClickPanel(boolean from_user_click)
	{
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// 隐藏当前显示的Fragment
		if (mDisplayFragment != null)
		{
			ft.hide(mDisplayFragment);
		}

		switch (mUserClickPanelID)
		{
		case R.id.btnWords:
			// The item code is saved immediately, before the transaction commits, so
			// checkLastPanelID reopens this panel on the next launch.
			UtilAppBase.DataSetInt(UtilAppBase.KEY_LAST_ITEM, ITEM_WORDS);
			mDisplayFragment = fm.findFragmentById(R.id.fragment_words);		
			mViewStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_words));
			Log.v(LOG_TAG, "fragment_words");

			break;
		case R.id.btnFollow:
			UtilAppBase.DataSetInt(UtilAppBase.KEY_LAST_ITEM, ITEM_FOLLOW);
			mDisplayFragment = fm.findFragmentById(R.id.fragment_follow);		
			GetFollowFragment().Init(false);
			mViewStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_follow));
			Log.v(LOG_TAG, "fragment_follow");

			break;
		case R.id.btnSpeak:
			UtilAppBase.DataSetInt(UtilAppBase.KEY_LAST_ITEM, ITEM_SPEAK);
			mDisplayFragment = fm.findFragmentById(R.id.fragment_speak);		
			GetSpeakFragment().Init(false);
			mViewStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_speak));
			Log.v(LOG_TAG, "fragment_speak");

			break;
		case R.id.btnMeaning:
			UtilAppBase.DataSetInt(UtilAppBase.KEY_LAST_ITEM, ITEM_MEANING);
			mDisplayFragment = fm.findFragmentById(R.id.fragment_meaning);		
			GetMeaningFragment().Init(from_user_click);
			mViewStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_meaning));
			Log.v(LOG_TAG, "fragment_meaning");

			break;
		case R.id.btnSpell:
			UtilAppBase.DataSetInt(UtilAppBase.KEY_LAST_ITEM, ITEM_SPELL);
			mDisplayFragment = fm.findFragmentById(R.id.fragment_spell);		
			GetSpellFragment().Init(from_user_click);
			mViewStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_spell));
			Log.v(LOG_TAG, "fragment_spell");

			break;
		default:
			break;
		}

		if (mDisplayFragment != null)
		{
			ft.show(mDisplayFragment);
		}

		// 显示所有的按钮部分
		ft.show(fm.findFragmentById(R.id.fragment_container));

		// 执行
		ft.commit();
	}

	/**
	 * 
	 * 下载单词语音文件线程
	 * 
	 *
	 */
	private class DownloadRunnable implements Runnable
	{
		/**
		 * Volatile because Cancel writes it from another thread while run polls it. run also
		 * clears it itself after a download error.
		 */
		private volatile boolean running = true;
		private List<String> mListWordsNeedDown;
		
		public DownloadRunnable(List<String> listWordsNeedDown)
		{
			mListWordsNeedDown = listWordsNeedDown;
		}
		
		public void Cancel()
		{
			running = false;
		}

		@Override
		public void run()
		{
			int i = 0;
			String soundType = null;
			String soundDirPre = null;
			SettingFragment setting = GetSettingFragment();
			SettingFragment.LANG_TYPE langType = setting.GetLangType();
			if (langType == SettingFragment.LANG_TYPE.TYPE_USA)
			{
				soundType = "SoundUsa/";
				soundDirPre = UtilDowordsBase.getDowordsSoundUsaDir();
			}
			else if (langType == SettingFragment.LANG_TYPE.TYPE_ENG)
			{
				soundType = "SoundEng/";
				soundDirPre = UtilDowordsBase.getDowordsSoundEngDir();
			}

			// The caller starts this runnable only with a non-empty list, so the divisor is at
			// least 1. With 4 words, each word is worth 25 percent.
			float per_word_percent = 100.f / mListWordsNeedDown.size();
			wordLoop:
			while (running && i < mListWordsNeedDown.size())
			{
				String wordFileName = mListWordsNeedDown.get(i) + ".mp3";
				String url = SOUND_URL_PRE + soundType + wordFileName;
				String localFullName = soundDirPre + "/" + wordFileName;
				try
				{
					UtilHttpDownload download = new UtilHttpDownload(
							new URL(url), localFullName);
					download.setBufferSize(64);
					// UtilHttpDownload.run executes on a separate thread so this loop can keep
					// reading getStatus and getProgress while the file transfers.
					new Thread(new DownloadWordThread(download)).start();
					// Percentage for the words already finished. For the third of four words (i =
					// 2) this is 50.
					int downloadedWordsPercent = (int) (i * per_word_percent);

					while (running)
					{
						int status = download.getStatus();
						// 下载出错
						if (status == UtilHttpDownload.ERROR)
						{
							running = false;
							Log.e(LOG_TAG, "Download error");

							File file = new File(localFullName);
							if (file.exists())
							{
								file.delete();
							}

							DownloadFailure();
							continue wordLoop;
						}
						// 正在下载，更新进度
						else if (status == UtilHttpDownload.DOWNLOADING)
						{
							// Scales the current file's percentage into its share of the total. At
							// 40 percent of the third of four words, this gives 10, and the bar
							// shows 50 + 10 = 60.
							int curWordDownloadedPercent = (int) (download.getProgress()
									* per_word_percent / 100.f);
							int downloadPercent = downloadedWordsPercent
									+ curWordDownloadedPercent;

							Message message = new Message();
							message.what = UIMsgHandler.MSG_SET_DOWNLOAD_PROGRESS;
							message.arg1 = downloadPercent;
							// A new message is posted on every poll while the status stays
							// DOWNLOADING.
							mUIMsgHandler.sendMessage(message);
						}
						// 当前单词下载结束，继续下一个
						else if (status == UtilHttpDownload.COMPLETE
								|| status == UtilHttpDownload.CANCELLED)
						{
							i++;
							continue wordLoop;
						}
					}

					// 下载被取消
					download.cancel();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.e(LOG_TAG, e.toString());
					DownloadFailure();
					break;
				}
			}

			// True only when every word advanced i. The full bar is posted, kept on screen for one
			// second, and then the success path runs.
			if (i >= mListWordsNeedDown.size())
			{
				Message message = new Message();
				message.what = UIMsgHandler.MSG_SET_DOWNLOAD_PROGRESS;
				message.arg1 = 100;
				mUIMsgHandler.sendMessage(message);

				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				DownloadSuccessful();
			}
		}

		/**
		 * Runs on the download thread. It hides the download fragment directly and leaves the
		 * panel switch to the handler.
		 */
		private void DownloadSuccessful()
		{
			Log.v(LOG_TAG, "DownloadSuccessful");

			ShowDownloadFragment(false);

			Message message = new Message();
			message.what = UIMsgHandler.MSG_SHOW_CLICKED_PANEL;
			mUIMsgHandler.sendMessage(message);
		}

		/**
		 * Resets mUserClickPanelID to the word panel from the download thread. mNeedReset stays
		 * false, so the next practice tap repeats the usage and selection checks and then shows
		 * the panel without a new download.
		 */
		private void DownloadFailure()
		{
			mUserClickPanelID = R.id.btnWords;
			Log.e(LOG_TAG, "DownloadFailure");

			Message message = new Message();
			message.what = UIMsgHandler.MSG_SET_DOWNLOAD_FAILURE;
			mUIMsgHandler.sendMessage(message);
		}
	}

	/**
	 * Adapts a UtilHttpDownload to a Runnable so each file can transfer on its own thread.
	 */
	private class DownloadWordThread implements Runnable
	{
		private UtilHttpDownload mDownload = null;

		public DownloadWordThread(UtilHttpDownload download)
		{
			mDownload = download;
		}

		@Override
		public void run()
		{
			mDownload.run();
		}
	}

	private class UIMsgHandler extends Handler
	{
		/**
		 * Message codes only need to be distinct within this handler.
		 */
		static final int MSG_SHOW_CLICKED_PANEL = 4660;
		static final int MSG_SET_DOWNLOAD_PROGRESS = 4661;
		static final int MSG_SET_DOWNLOAD_FAILURE = 4662;

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_SHOW_CLICKED_PANEL:
				ShowLastClickPanel(true);
				break;
			case MSG_SET_DOWNLOAD_PROGRESS:
				SetDownloadProgress(msg.arg1);
				break;
			case MSG_SET_DOWNLOAD_FAILURE:
				{
					// Switches the visible download fragment to its failure state. The fragment
					// stays on screen until the user dismisses it.
					WordsDownloadSoundFragment fregment = GetWordsDownloadSoundFragment();
					fregment.setType(WordsDownloadSoundFragment.TYPE.TYPE_DOWNLOAD_FAILURE);
				}
				break;
			}
		}

		private void SetDownloadProgress(int downloadPercent)
		{
			WordsDownloadSoundFragment fragment = GetWordsDownloadSoundFragment();
			fragment.SetProgress(downloadPercent);
		}
	}

	public static Activity GetActivity()
	{
		return activity;
	}

	/**
	 * Returns the application context rather than the activity, so it does not hold the activity
	 * itself.
	 */
	public static Context GetContext()
	{
		return activity.getApplicationContext();
	}

	public static Drawable GetDrawable(int id)
	{  
		return activity.getResources().getDrawable(id);  
	}

	public static int GetColor(int id)
	{  
		return activity.getResources().getColor(id);  
	}

	/**
	 * The builder takes its activity from UtilAppBase.getActivity, not from the static field
	 * above. The dialog is shown through UtilDialogBase.AutoCloseDialog.
	 */
	public static void ShowHint(String text)
	{
		AlertDialog dialog = new AlertDialog.Builder(UtilAppBase.getActivity())
				.setTitle("温馨提示").setPositiveButton("确定", null)
				.setMessage(text).create();

		UtilDialogBase.AutoCloseDialog d = new UtilDialogBase.AutoCloseDialog(dialog);
		d.show();
	}

	/**
	 * Same as the one-argument overload, but it passes dismissMillSecond on to
	 * AutoCloseDialog.show.
	 */
	public static void ShowHint(String text, long dismissMillSecond)
	{
		AlertDialog dialog = new AlertDialog.Builder(UtilAppBase.getActivity())
				.setTitle("温馨提示").setPositiveButton("确定", null)
				.setMessage(text).create();

		UtilDialogBase.AutoCloseDialog d = new UtilDialogBase.AutoCloseDialog(dialog);
		d.show(dismissMillSecond);
	}

	/**
	 * A show or hide is queued only when the fragment's hidden state differs from the request.
	 * commitAllowingStateLoss lets this run after the activity has saved its state. A null
	 * fragment is ignored.
	 */
	public static void ShowFragment(Fragment fragment, boolean bShow)
	{
		if (fragment != null)
		{
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (bShow)
			{
				if (fragment.isHidden())
				{
					ft.show(fragment);
				}
			}
			else
			{
				if (!fragment.isHidden())
				{
					ft.hide(fragment);
				}
			}
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Each of these wrappers resolves its fragment through the matching cached getter and passes
	 * it to ShowFragment.
	 */
	public static void ShowSettingFragment(boolean bShow)
	{
		ShowFragment(GetSettingFragment(), bShow);
	}

	public static void ShowDownloadFragment(boolean bShow)
	{
		ShowFragment(GetWordsDownloadSoundFragment(), bShow);
	}

	public static void ShowWordsDictFragment(boolean bShow)
	{
		ShowFragment(GetWordsDictFragment(), bShow);
	}
	
	public static void ShowHelpWordsFragment(boolean bShow)
	{
		ShowFragment(GetHelpWordsFragment(), bShow);
	}

	public static void ShowHelpFollowFragment(boolean bShow)
	{
		ShowFragment(GetHelpFollowFragment(), bShow);
	}

	public static void ShowHelpSpeakFragment(boolean bShow)
	{
		ShowFragment(GetHelpSpeakFragment(), bShow);
	}

	public static void ShowHelpMeaningFragment(boolean bShow)
	{
		ShowFragment(GetHelpMeaningFragment(), bShow);
	}

	public static void ShowHelpSpellFragment(boolean bShow)
	{
		ShowFragment(GetHelpSpellFragment(), bShow);
	}

	public static void ShowHelpAboutUsFragment(boolean bShow)
	{
		ShowFragment(GetHelpAboutUsFragment(), bShow);
	}

	public static void ShowThirdConnectFragment(boolean bShow)
	{
		ShowFragment(GetThirdConnectFragment(), bShow);
	}

	/**
	 * Looked up fresh on each call instead of cached. If the mode fragment is not in the layout,
	 * the call does nothing.
	 */
	public static void ChangeSettingMode(boolean dayMode)
	{
		SettingModeFragment modeFragment = (SettingModeFragment)ContainerFragment.GetFragment(R.id.fragment_setting_mode);
		if (modeFragment != null)
		{
			modeFragment.ChangeMode(dayMode);
		}
	}

	/**
	 * Lazy-cache pattern shared by the getters below. If findFragmentById returns null, nothing is
	 * cached and the next call searches again.
	 */
	public static WordsFragment GetWordsFragment()
	{
		if (sWordsFragment == null)
		{
			sWordsFragment = (WordsFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_words);
		}

		return sWordsFragment;
	}

	/**
	 * Returns the container fragment registered under fragment_container, which lets static
	 * callers reach the instance methods.
	 */
	public static ContainerFragment self()
	{
		if (sContainerFragment == null)
		{
			sContainerFragment = (ContainerFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_container);
		}

		return sContainerFragment;
	}

	/**
	 * Uncached lookup by any fragment id. It returns null when the id is not in the current
	 * layout.
	 */
	public static Fragment GetFragment(int id)
	{
		FragmentManager fm = activity.getSupportFragmentManager();
		return fm.findFragmentById(id);
	}

	public static ViewWelcome GetViewWelcome()
	{
		if (sViewWelcome == null)
		{
			sViewWelcome = (ViewWelcome) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_view_welcome);
		}

		return sViewWelcome;
	}

	public static UserLoginFragment GetLoginFragment()
	{
		if (sLoginFragment == null)
		{
			sLoginFragment = (UserLoginFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_user_login);
		}

		return sLoginFragment;
	}

	public static UserLoginETFragment GetUserLoginETFragment()
	{
		if (sLoginETFragment == null)
		{
			sLoginETFragment = (UserLoginETFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_user_login_et);
		}

		return sLoginETFragment;
	}

	public static UserRegisterFragment GetUserRegisterFragment()
	{
		if (sRegisterFragment == null)
		{
			sRegisterFragment = (UserRegisterFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_user_register);
		}

		return sRegisterFragment;
	}

	public static UserCenterFragment GetUserCenterFragment()
	{
		if (sUserCenterFragment == null)
		{
			sUserCenterFragment = (UserCenterFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_user_center);
		}

		return sUserCenterFragment;
	}

	public static UserThirdBindEmailFragment GetUserThirdBindEmailFragment()
	{
		if (sUserThirdBindEmailFragment == null)
		{
			sUserThirdBindEmailFragment = (UserThirdBindEmailFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_user_third_bind_email);
		}

		return sUserThirdBindEmailFragment;
	}

	public static UserBuyFragment GetUserBuyFragment()
	{
		if (sUserBuyFragment == null)
		{
			sUserBuyFragment = (UserBuyFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_user_buy);
		}

		return sUserBuyFragment;
	}

	public static TaskUserComment GetTaskUserComment()
	{
		if (sTaskUserComment == null)
		{
			sTaskUserComment = (TaskUserComment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_task_user_comment);
		}

		return sTaskUserComment;
	}

	public static MeaningFragment GetMeaningFragment()
	{
		if (sMeaningFragment == null)
		{
			sMeaningFragment = (MeaningFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_meaning);
		}

		return sMeaningFragment;
	}

	public static FollowFragment GetFollowFragment()
	{
		if (sFollowFragment == null)
		{
			sFollowFragment = (FollowFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_follow);
		}

		return sFollowFragment;
	}

	public static SpeakFragment GetSpeakFragment()
	{
		if (sSpeakFragment == null)
		{
			sSpeakFragment = (SpeakFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_speak);
		}

		return sSpeakFragment;
	}

	public static SpellFragment GetSpellFragment()
	{
		if (sSpellFragment == null)
		{
			sSpellFragment = (SpellFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_spell);
		}

		return sSpellFragment;
	}

	public static WordsDownloadSoundFragment GetWordsDownloadSoundFragment()
	{
		if (sWordsDownloadSoundFragment == null)
		{
			sWordsDownloadSoundFragment = (WordsDownloadSoundFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_words_download_sound);
		}

		return sWordsDownloadSoundFragment;
	}

	public static WidgetLoadingFragment GetWidgetLoadingFragment()
	{
		if (sWidgetLoadingFragment == null)
		{
			sWidgetLoadingFragment = (WidgetLoadingFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_widget_loading);
		}

		return sWidgetLoadingFragment;
	}

	public static WordsDictFragment GetWordsDictFragment()
	{
		if (sWordsDictFragment == null)
		{
			sWordsDictFragment = (WordsDictFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_words_dict);
		}

		return sWordsDictFragment;
	}

	public static SettingFragment GetSettingFragment()
	{
		if (sSettingFragment == null)
		{
			sSettingFragment = (SettingFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_setting);
		}

		return sSettingFragment;
	}

	public static HelpWordsFragment GetHelpWordsFragment()
	{
		if (sHelpWordsFragment == null)
		{
			sHelpWordsFragment = (HelpWordsFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_help_words);
		}

		return sHelpWordsFragment;
	}

	public static HelpFollowFragment GetHelpFollowFragment()
	{
		if (sHelpFollowFragment == null)
		{
			sHelpFollowFragment = (HelpFollowFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_help_follow);
		}

		return sHelpFollowFragment;
	}

	public static HelpSpeakFragment GetHelpSpeakFragment()
	{
		if (sHelpSpeakFragment == null)
		{
			sHelpSpeakFragment = (HelpSpeakFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_help_speak);
		}

		return sHelpSpeakFragment;
	}

	public static HelpMeaningFragment GetHelpMeaningFragment()
	{
		if (sHelpMeaningFragment == null)
		{
			sHelpMeaningFragment = (HelpMeaningFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_help_meaning);
		}

		return sHelpMeaningFragment;
	}

	public static HelpSpellFragment GetHelpSpellFragment()
	{
		if (sHelpSpellFragment == null)
		{
			sHelpSpellFragment = (HelpSpellFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_help_spell);
		}

		return sHelpSpellFragment;
	}

	public static HelpAboutUsFragment GetHelpAboutUsFragment()
	{
		if (sHelpAboutUsFragment == null)
		{
			sHelpAboutUsFragment = (HelpAboutUsFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_help_about_us);
		}

		return sHelpAboutUsFragment;
	}

	public static HelpWordDictFragment GetHelpWordDictFragment()
	{
		if (sHelpWordDictFragment == null)
		{
			sHelpWordDictFragment = (HelpWordDictFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_help_word_dict);
		}

		return sHelpWordDictFragment;
	}

	public static ViewFullTransparent GetViewFullTransparent()
	{
		if (sViewFullTransparent == null)
		{
			sViewFullTransparent = (ViewFullTransparent) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_view_full_transparent);
		}

		return sViewFullTransparent;
	}

	/**
	 * Writes the system-wide brightness setting and also sets the current window, mapping 0 to 255
	 * onto 0 to 1. A level of 128 gives 128 / 255 ≈ 0.502.
	 */
	public static void setBrightness(int level)
	{
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, level);
		Window window = activity.getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.screenBrightness = level / 255f;
		activity.getWindow().setAttributes(attributes);
	}

	/**
	 * Does not depend on the activity, so unlike the other getters it works before onCreateView.
	 */
	public static FragmentStatusManager GetStatusMgr()
	{
		if (sStatusMgr == null)
		{
			sStatusMgr = new FragmentStatusManager();
		}

		return sStatusMgr;
	}

	public static AboutUsFeedback GetAboutUsFeedback()
	{
		if (sAboutUsFeedback == null)
		{
			sAboutUsFeedback = (AboutUsFeedback) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_about_us_feedback);
		}

		return sAboutUsFeedback;
	}

	public static ThirdConnectFragment GetThirdConnectFragment()
	{
		if (sThirdConnectFragment == null)
		{
			sThirdConnectFragment = (ThirdConnectFragment) activity
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_third_connect);
		}

		return sThirdConnectFragment;
	}
}
