/*
 * Tests the read-aloud practice panel on the trial course's five-word second page, with
 * Robolectric's media and audio-record shadows fed by the test. hostMedia installs a microphone
 * source whose reads are silent unless toSay has turns left, so a test decides how many takes
 * count as spoken before the panel moves on. Every player created goes into players, so hear can
 * check that the newest one started. After recording, the panel plays each word and its take and
 * shows the right/wrong buttons, which judge presses. Wrong words come back after the others, then
 * a reinforcement round starts.
 */
package com.mivevex.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.util.UtilDowordsBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SpeakFragmentTest extends PracticeTestBase
{
	/** How many of the next takes the user speaks (loud once, then quiet); the others stay quiet. */
	private final AtomicInteger toSay = new AtomicInteger();
	/**
	 * Every MediaPlayer the app creates, in creation order. hear reads the last one.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * Records that have already had their loud read. The set is identity-based so that distinct
	 * AudioRecord instances are never merged by equals.
	 */
	private final Set<AudioRecord> spoken = Collections.synchronizedSet(
			Collections.newSetFromMap(new IdentityHashMap<AudioRecord, Boolean>()));

	@Before
	public void hostMedia()
	{
		// Word sounds last 500 ms; the microphone blocks 2 ms a read.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource()
		{
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking)
			{
				// Only the first read of a record, taken while turns remain, is loud (20000) and
				// uses up a turn. Later reads of that record are silent, which gives the
				// loud-then-quiet take.
				short value = 0;
				// spoken.add runs only when turns remain, so a record read while toSay is 0 stays
				// unmarked and can still speak later.
				if (toSay.get() > 0 && spoken.add(record))
				{
					toSay.decrementAndGet();
					value = 20000;
				}
				// Always writes and reports 100 samples from offset.
				Arrays.fill(data, offset, offset + 100, value);
				try
				{
					Thread.sleep(2);
				}
				catch (InterruptedException e)
				{
					// Wrapped because the overridden method declares no checked exceptions.
					throw new RuntimeException(e);
				}
				return 100;
			}
		});
	}

	/** The trial course's second page (5 words, sounds from try.zip) selected, the speak panel open. */
	private void start(String name) throws Exception
	{
		startLoggedIn(name);
		server.addUsageTime(server.findUser(name).id, 86400);
		((ViewGroup) find(R.id.listWordsPages)).getChildAt(1).performClick();
		// Select-all applies to the page on screen, here the second page after the strip tap
		// above.
		find(R.id.imgBtnWordsSelAll).performClick();
		find(R.id.btnSpeak).performClick();
		waitFor(() -> isShown(ContainerFragment.GetSpeakFragment()), 10000);
	}

	private View v(int id)
	{
		// Views are looked up inside the speak fragment because ids such as textViewExerciseHint
		// also appear on other panels.
		return ContainerFragment.GetSpeakFragment().getView().findViewById(id);
	}

	private String t(int id)
	{
		return ((TextView) v(id)).getText().toString();
	}

	private void waitText(int id, String text)
	{
		waitFor(() -> t(id).equals(text), 10000);
	}

	private static File take(int i)
	{
		// Takes are saved by zero-based word index, so the first word's take is 0.mp3.
		return new File(UtilDowordsBase.getDowordsSoundSpeakRecordDir(), i + ".mp3");
	}

	/** Reads the words still to read, then waits for the word and the take to be played. */
	private void readThenHear(int n, String judgeLabel)
	{
		// n turns let the next n takes be loud, so n words are read in a row before a judgement is
		// asked.
		toSay.set(n);
		waitText(R.id.textViewSpeakFollowMe, judgeLabel);
		hear();
	}

	private void hear()
	{
		// Checks that the newest player, the word's sound, has started, then idles past its 500
		// ms. The check buttons must then appear within 10 s.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
		idleFor(500);
		waitFor(() -> v(R.id.linearLayoutSpeakCheck).getVisibility() == View.VISIBLE, 10000);
	}

	private void judge(boolean right)
	{
		v(right ? R.id.btnSpeakRight : R.id.btnSpeakWrong).performClick();
	}

	@Test
	public void readingRecordsEachTakeThenEachWordAndTakeAreHeardAgain() throws Exception
	{
		start("sam");
		assertEquals("总数：5", t(R.id.textViewSpeakCount));
		assertEquals(word(0, "Spelling"), t(R.id.btnSpeakSpellText));

		// Two loud takes record words 1 and 2, and the panel moves to word 3, waiting for speech.
		toSay.set(2);
		v(R.id.btnSpeakRecord).performClick();
		assertEquals("结束", t(R.id.btnSpeakRecord));
		waitText(R.id.textViewSpeakFollowMe, "请朗读第3个单词");
		assertEquals(word(2, "Spelling"), t(R.id.btnSpeakSpellText));
		assertEquals("请您朗读...", t(R.id.textViewHint));
		// Both takes exist on disk with content.
		assertTrue(take(0).length() > 0 && take(1).length() > 0);
		// The -2004 count is 2 after two takes and 5 after all five, as the later assertion shows.
		assertEquals(2, ContainerFragment.GetWordsFragment().GetCourseWordCount(-2004));

		// The spelling's switch hides the word (its text takes the bubble's colour).
		v(R.id.imgBtnSpeakSpell).performClick();
		assertEquals(ContainerFragment.GetColor(R.drawable.color_bubble),
				((TextView) v(R.id.btnSpeakSpellText)).getCurrentTextColor());

		// The remaining three takes finish the page, and the panel turns to judging from word 1.
		toSay.set(3);
		waitText(R.id.textViewSpeakFollowMe, "请判断第1个单词");
		assertEquals(5, ContainerFragment.GetWordsFragment().GetCourseWordCount(-2004));
		assertEquals("正在播放原音...", t(R.id.textViewHint));
		// The check buttons stay hidden while the original sound plays.
		assertEquals(View.INVISIBLE, v(R.id.linearLayoutSpeakCheck).getVisibility());
		hear();
		assertEquals("请判断您的朗读是否正确", t(R.id.textViewHint));

		// Replay plays the word, then the take, again.
		players.clear();
		v(R.id.btnSpeakReplay).performClick();
		assertEquals(View.INVISIBLE, v(R.id.linearLayoutSpeakCheck).getVisibility());
		assertEquals("正在播放原音...", t(R.id.textViewHint));
		hear();
		// The replay creates exactly one new player.
		assertEquals(1, players.size());
	}

	@Test
	public void aWrongOneIsReadAndJudgedAgainThenReinforcementStarts() throws Exception
	{
		start("sid");
		v(R.id.btnSpeakRecord).performClick();
		// All five are read, then word 1 is judged right and word 2 wrong, so judging skips to
		// word 3.
		readThenHear(5, "请判断第1个单词");
		judge(true);
		hear();
		judge(false);
		assertEquals("请判断第3个单词", t(R.id.textViewSpeakFollowMe));
		// Words 3 to 5 right makes 4 passed, and the wrong word 2 is asked to be read again.
		for (int i = 3; i <= 5; ++i)
		{
			hear();
			judge(true);
		}
		assertEquals("通过：4", t(R.id.textViewSpeakPassCount));
		assertEquals("错误纠正", t(R.id.textViewExerciseHint));
		assertEquals("请朗读第2个单词", t(R.id.textViewSpeakFollowMe));

		// Reading and passing word 2 ends the round. The pass count resets for the first
		// reinforcement pass, which restarts reading from word 1.
		readThenHear(1, "请判断第2个单词");
		judge(true);
		assertEquals("状态：强化*1", t(R.id.textViewSpeakStatus));
		assertEquals("本组练习已完成，现在进入强化练习！", t(R.id.textViewExerciseHint));
		assertEquals("通过：0", t(R.id.textViewSpeakPassCount));
		assertEquals("请朗读第1个单词", t(R.id.textViewSpeakFollowMe));
		readThenHear(5, "请判断第1个单词");
	}

	@Test
	public void progressComesBackAfterARestart() throws Exception
	{
		start("sky");
		v(R.id.btnSpeakRecord).performClick();
		readThenHear(5, "请判断第1个单词");
		judge(true);
		hear();
		judge(false);
		// Restarts after one right and one wrong judgement, with words 3 to 5 read but not judged.
		restart();

		// The app reopens on the speak panel with the total, pass count and position kept, but
		// with recording stopped.
		assertTrue(isShown(ContainerFragment.GetSpeakFragment()));
		assertEquals("总数：5", t(R.id.textViewSpeakCount));
		assertEquals("通过：1", t(R.id.textViewSpeakPassCount));
		assertEquals("请朗读第3个单词", t(R.id.textViewSpeakFollowMe));
		assertEquals("开始", t(R.id.btnSpeakRecord));

		// The words not judged yet are read, then judged; the wrong one comes back after them.
		v(R.id.btnSpeakRecord).performClick();
		readThenHear(3, "请判断第3个单词");
		// After the last judgement no word follows, so hear is skipped and the panel turns to the
		// wrong word 2.
		for (int i = 3; i <= 5; ++i)
		{
			judge(true);
			if (i < 5)
			{
				hear();
			}
		}
		assertEquals("请朗读第2个单词", t(R.id.textViewSpeakFollowMe));
	}

	@Test
	public void stopSettingsAndHelpStopThePractice() throws Exception
	{
		start("sal");
		View record = v(R.id.btnSpeakRecord);
		record.performClick();
		assertEquals("请您朗读...", t(R.id.textViewHint));
		// A second tap stops recording and hides both the hint and the progress bar.
		record.performClick();
		assertEquals("开始", t(R.id.btnSpeakRecord));
		assertEquals(View.INVISIBLE, v(R.id.textViewHint).getVisibility());
		assertEquals(View.INVISIBLE, v(R.id.progressBarSpeakSound).getVisibility());

		// Stopped while the word plays: its end starts nothing.
		record.performClick();
		toSay.set(5);
		waitText(R.id.textViewSpeakFollowMe, "请判断第1个单词");
		// Stopped during judging, after the word's sound has started.
		record.performClick();
		// Idles past the 500 ms clip, lets 300 ms of real time pass, then runs anything posted
		// meanwhile. The check buttons must still be hidden.
		idleFor(500);
		Thread.sleep(300);
		idleFor(0);
		assertEquals(View.INVISIBLE, v(R.id.linearLayoutSpeakCheck).getVisibility());
		// Stopping sets the panel back to reading from word 1.
		assertEquals("请朗读第1个单词", t(R.id.textViewSpeakFollowMe));

		record.performClick();
		// Opening settings stops recording.
		v(R.id.btnSpeakSetting).performClick();
		waitFor(() -> isShown(ContainerFragment.GetSettingFragment()), 1000);
		assertEquals("开始", t(R.id.btnSpeakRecord));
		v(R.id.btnSpeakSetting).performClick();
		waitFor(() -> !isShown(ContainerFragment.GetSettingFragment()), 1000);

		record.performClick();
		// Opening help stops recording too.
		v(R.id.btnHelp).performClick();
		waitFor(() -> isShown(ContainerFragment.GetHelpSpeakFragment()), 1000);
		assertEquals("开始", t(R.id.btnSpeakRecord));
		ContainerFragment.GetHelpSpeakFragment().getView().findViewById(R.id.btnBack).performClick();
		waitFor(() -> !isShown(ContainerFragment.GetHelpSpeakFragment()), 1000);
	}
}
