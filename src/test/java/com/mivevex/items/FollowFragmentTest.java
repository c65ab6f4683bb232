/*
 * Exercises the follow practice, where each word's sound plays, the user's take is recorded and
 * played back, and a quiet countdown moves on to the next word. The media player shadow makes
 * every sound last 300 ms, and a fake microphone returns blocks of 200 samples that are all loud
 * or all silent depending on sLoud, counting each read in sReads. Tests open the panel with all
 * trial words selected, then drive it with until, which advances the app's clock while real time
 * passes for the record thread. Recording stops through the panel's stop button, the settings
 * panel, or pausing the activity after each test.
 */
package com.mivevex.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.mivevex.AppTestBase;
import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.util.UtilDowordsBase;
import com.mivevex.widget.WordsDictFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

public class FollowFragmentTest extends AppTestBase
{
	/**
	 * Written by the test and read on the record thread, so it is volatile.
	 */
	private static volatile boolean sLoud;
	/**
	 * Counts microphone reads across all tests, so tests only compare it with a value taken
	 * earlier.
	 */
	private static final AtomicInteger sReads = new AtomicInteger();

	private List<Map<String, String>> mWords;

	@Before
	public void hostMedia()
	{
		sLoud = false;
		// Every word sound plays for 300 ms and then completes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// The microphone: 200 samples a read, all loud or all silent as the test says.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource()
		{
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking)
			{
				int n = Math.min(size, 200);
				// 16000 is the loud sample value that the take test later expects as the loudest
				// in the file.
				Arrays.fill(data, offset, offset + n, sLoud ? (short) 16000 : 0);
				sReads.incrementAndGet();
				// The sleep paces reads like a real microphone, so a stopped recording shows up as
				// a counter that no longer moves.
				sleep(18);
				return n;
			}
		});
	}

	// Pausing stops the practice (FollowFragment.onPause): no record thread outlives the test.
	@After
	public void stopPractice()
	{
		// controller is null if the test failed before the app was started.
		if (controller != null)
		{
			controller.pause();
		}
	}

	/** A logged-in user with usage time selects the trial page and opens the follow panel. */
	private void openFollow(String name)
	{
		startLoggedIn(name);
		// Usage time is added before the follow button is tapped, so the usage check passes.
		server.addUsageTime(server.findUser(name).id, 86400);
		// Selecting all on the trial page gives a selection whose sounds are already unpacked, so
		// no fetch is needed.
		ContainerFragment.GetWordsFragment().getView().findViewById(R.id.imgBtnWordsSelAll).performClick();
		// Their sounds are the trial sounds, unpacked at start.
		mWords = ContainerFragment.GetWordsFragment().GetSelWords();
		ContainerFragment.self().getView().findViewById(R.id.btnFollow).performClick();
		// Opening the panel goes through the usage check on the server, so it is waited for.
		waitFor(() -> isShown(ContainerFragment.GetFollowFragment()), 10000);
	}

	private View view(int id)
	{
		return ContainerFragment.GetFollowFragment().getView().findViewById(id);
	}

	private String text(int id)
	{
		return ((TextView) view(id)).getText().toString();
	}

	private String hint()
	{
		return text(R.id.textViewHint);
	}

	/** Runs the app's clock on (the players) while real time passes (the mic, the timers). */
	private static void until(BooleanSupplier cond)
	{
		// Twenty real seconds at most, which covers a full play, record and playback cycle.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each pass moves the app's clock by 50 ms so the 300 ms players complete, and sleeps
			// 20 ms so the record thread gets real reads.
			idleFor(50);
			sleep(20);
		}
	}

	private static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Speaks up after the word is heard, then falls quiet until the take is played back. */
	private void sayTheWord()
	{
		// The mic stays silent until the app asks for a recording, then turns loud.
		until(() -> hint().equals("请您录音..."));
		sLoud = true;
		until(() -> hint().equals("录音开始..."));
		// Going quiet again after the recording has started is what ends the take and starts
		// playback.
		sLoud = false;
		until(() -> hint().equals("正在播放录音..."));
	}

	private static int loudestSample(File take) throws IOException
	{
		int max = 0;
		// Reads the take as big-endian 16-bit values until end of file; the loud blocks are 16000,
		// so that is the expected maximum.
		try (DataInputStream in = new DataInputStream(new FileInputStream(take)))
		{
			while (true)
			{
				max = Math.max(max, Math.abs(in.readShort()));
			}
		}
		catch (EOFException end)
		{
			return max;
		}
	}

	@Test
	public void followingAWordRecordsTheTakePlaysItBackAndMovesOnAfterTheQuietCountdown() throws IOException
	{
		openFollow("follow1");
		assertEquals(mWords.get(0).get("Spelling"), text(R.id.btnFollowSpellText));

		// Start turns the button into stop and plays the original sound first.
		view(R.id.btnFollowRecord).performClick();
		assertEquals("结束", text(R.id.btnFollowRecord));
		assertEquals("正在播放原音...", hint());
		assertEquals(View.VISIBLE, view(R.id.textViewHint).getVisibility());

		sayTheWord();
		// The first word's take is named after its index, 0.
		File take = new File(UtilDowordsBase.getDowordsSoundFollowRecordDir(), "0.mp3");
		assertEquals(16000, loudestSample(take));
		// The practised word is counted once for the follow course.
		assertEquals(1, ContainerFragment.GetWordsFragment().GetCourseWordCount(WordsDictFragment.COURSE_ID_FOLLOW));

		// After playback, a quiet countdown runs before the panel moves on to the next word.
		until(() -> hint().startsWith("请您录音...倒计时："));
		assertEquals("请跟读第1个单词", text(R.id.textViewFollowFollowMe));
		until(() -> text(R.id.textViewFollowFollowMe).equals("请跟读第2个单词"));
		assertEquals("通过：1", text(R.id.textViewFollowPassCount));
		assertEquals(mWords.get(1).get("Spelling"), text(R.id.btnFollowSpellText));
		assertEquals("正在播放原音...", hint());
	}

	@Test
	public void previousAndNextMoveOnlyWhileStarted()
	{
		openFollow("follow2");
		// Before start, next does nothing and the panel stays on word 1.
		view(R.id.btnFollowNextWord).performClick();
		assertEquals("请跟读第1个单词", text(R.id.textViewFollowFollowMe));

		view(R.id.btnFollowRecord).performClick();
		view(R.id.btnFollowNextWord).performClick();
		assertEquals("请跟读第2个单词", text(R.id.textViewFollowFollowMe));
		assertEquals(mWords.get(1).get("Spelling"), text(R.id.btnFollowSpellText));
		// From word 2, previous goes to word 1 and then wraps to the last word, so the counter
		// shows the selection's size.
		view(R.id.btnFollowLastWord).performClick();
		view(R.id.btnFollowLastWord).performClick();
		assertEquals("请跟读第" + mWords.size() + "个单词", text(R.id.textViewFollowFollowMe));
		assertEquals(mWords.get(mWords.size() - 1).get("Spelling"), text(R.id.btnFollowSpellText));
		// Moving between words passes none of them.
		assertEquals("通过：0", text(R.id.textViewFollowPassCount));
	}

	@Test
	public void passingTheLastWordStartsTheReinforcementRound()
	{
		openFollow("follow3");
		view(R.id.btnFollowRecord).performClick();
		// From word 1, previous wraps to the last word, so one pass finishes the group.
		view(R.id.btnFollowLastWord).performClick();

		sayTheWord();
		// Passing the last word starts the reinforcement round again from word 1.
		until(() -> text(R.id.textViewFollowFollowMe).equals("请跟读第1个单词"));
		assertEquals("状态：强化1", text(R.id.textViewFollowStatus));
		assertEquals("本组练习已完成，现在进入强化练习！", text(R.id.textViewExerciseHint));
	}

	@Test
	public void stopEndsRecordingAndPlayback()
	{
		openFollow("follow4");
		view(R.id.btnFollowRecord).performClick();
		until(() -> hint().equals("请您录音..."));
		int reads = sReads.get();
		// Waits for at least one more read, so recording is known to be running before stop.
		until(() -> sReads.get() > reads);

		view(R.id.btnFollowRecord).performClick();
		assertEquals("开始", text(R.id.btnFollowRecord));
		assertEquals(View.INVISIBLE, view(R.id.textViewHint).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.progressBarFollowSound).getVisibility());
		int stoppedAt = sReads.get();
		// Real time for the record thread and app time for the players pass; the read count must
		// stay the same.
		sleep(300);
		idleFor(1000);
		assertEquals(stoppedAt, sReads.get());
		// After stop, next is ignored again, as it is before start.
		view(R.id.btnFollowNextWord).performClick();
		assertEquals("请跟读第1个单词", text(R.id.textViewFollowFollowMe));
	}

	@Test
	public void settingsPanelStopsThePractice()
	{
		openFollow("follow5");
		view(R.id.btnFollowRecord).performClick();
		until(() -> hint().equals("请您录音..."));

		// Opening settings stops the practice in the same way as the stop button.
		view(R.id.btnFollowSetting).performClick();
		waitFor(() -> isShown(ContainerFragment.GetSettingFragment()), 5000);
		assertEquals("开始", text(R.id.btnFollowRecord));
		int stoppedAt = sReads.get();
		sleep(300);
		assertEquals(stoppedAt, sReads.get());
	}

	@Test
	public void spellingPhoneticsAndMeaningToggleBetweenShownAndHidden()
	{
		openFollow("follow6");
		int shown = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
		int hidden = ContainerFragment.GetColor(R.drawable.color_bubble);
		// Each row pairs a toggle button with the word text it hides; clicking the text itself
		// shows it again.
		int[][] toggles = {
				{ R.id.imgBtnFollowSpell, R.id.btnFollowSpellText },
				{ R.id.imgBtnFollowPhonic, R.id.btnFollowPhonicText },
				{ R.id.imgBtnFollowMeaning, R.id.btnFollowMeanText } };
		for (int[] toggle : toggles)
		{
			TextView word = (TextView) view(toggle[1]);
			assertEquals(shown, word.getCurrentTextColor());
			view(toggle[0]).performClick();
			assertEquals(hidden, word.getCurrentTextColor());
			word.performClick();
			assertEquals(shown, word.getCurrentTextColor());
		}
	}

	@Test
	public void helpOpensTheFollowHelpAndBackClosesIt()
	{
		openFollow("follow7");
		view(R.id.btnHelp).performClick();
		waitFor(() -> isShown(ContainerFragment.GetHelpFollowFragment()), 5000);
		View help = ContainerFragment.GetHelpFollowFragment().getView();
		// The follow help text is checked by its opening words.
		assertTrue(((TextView) help.findViewById(R.id.txtHelp)).getText().toString().startsWith("第一步"));

		help.findViewById(R.id.btnBack).performClick();
		waitFor(() -> ContainerFragment.GetHelpFollowFragment().isHidden(), 5000);
	}
}
