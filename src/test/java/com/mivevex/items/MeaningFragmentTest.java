package com.mivevex.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.util.UtilDowordsBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MeaningFragmentTest extends PracticeTestBase
{
	private static final int[] CHOICES = {R.id.btnMeaningA, R.id.btnMeaningB, R.id.btnMeaningC, R.id.btnMeaningD};
	private static final int[] TEXTS = {R.id.textViewA, R.id.textViewB, R.id.textViewC, R.id.textViewD};
	private static final int[] MARKS = {R.id.imageButtonSelectA, R.id.imageButtonSelectB,
			R.id.imageButtonSelectC, R.id.imageButtonSelectD};

	private void start(String name) throws Exception
	{
		startPractice(name, R.id.btnMeaning, ContainerFragment.GetMeaningFragment());
	}

	/** The choice that counts as right (a wrong meaning drawn at random may read the same). */
	private static int rightChoice() throws Exception
	{
		Field f = MeaningFragment.class.getDeclaredField("mCurWordRightSelection");
		f.setAccessible(true);
		return f.getInt(ContainerFragment.GetMeaningFragment());
	}

	private void pick(boolean right) throws Exception
	{
		int r = rightChoice();
		find(CHOICES[right ? r : (r + 1) % 4]).performClick();
		idleFor(right ? 1000 : 3000);
	}

	private String word(int i)
	{
		return words().get(i).get("Spelling");
	}

	private int markRes(int i)
	{
		return shadowOf(find(MARKS[i]).getBackground()).getCreatedFromResId();
	}

	@Test
	public void picksAreMarkedWrongOnesComeBackThenReinforcement() throws Exception
	{
		start("mia");
		assertEquals(word(0), text(R.id.btnMeaningSpellText));
		assertEquals("总数：30", text(R.id.textViewWordsCount));
		int r = rightChoice();
		assertEquals(words().get(0).get("ExPlanation_CH"), text(TEXTS[r]));
		for (int id : TEXTS)
		{
			assertFalse(text(id).isEmpty());
		}

		find(CHOICES[r]).performClick();
		assertEquals(View.VISIBLE, find(MARKS[r]).getVisibility());
		assertEquals(R.drawable.meaning_right, markRes(r));
		idleFor(999);
		assertEquals(word(0), text(R.id.btnMeaningSpellText));
		idleFor(1);
		assertEquals(word(1), text(R.id.btnMeaningSpellText));
		assertEquals(View.INVISIBLE, find(MARKS[r]).getVisibility());
		assertEquals("通过：1", text(R.id.textViewWordsPassCount));

		r = rightChoice();
		int wrong = (r + 1) % 4;
		find(CHOICES[wrong]).performClick();
		assertEquals(R.drawable.meaning_right, markRes(r));
		assertEquals(R.drawable.meaning_wrong, markRes(wrong));
		assertEquals(View.VISIBLE, find(MARKS[wrong]).getVisibility());
		idleFor(2999);
		assertEquals(word(1), text(R.id.btnMeaningSpellText));
		idleFor(1);
		assertEquals(word(2), text(R.id.btnMeaningSpellText));
		assertEquals("通过：1", text(R.id.textViewWordsPassCount));

		for (int i = 2; i < 30; ++i)
		{
			pick(true);
		}
		assertEquals(word(1), text(R.id.btnMeaningSpellText));
		assertEquals("错误纠正", text(R.id.textViewExerciseHint));
		assertEquals("状态：练习", text(R.id.textViewWordsStatus));

		pick(true);
		assertEquals("本组练习已完成，现在进入强化练习！", text(R.id.textViewExerciseHint));
		assertEquals("状态：强化*1", text(R.id.textViewWordsStatus));
		assertEquals(word(0), text(R.id.btnMeaningSpellText));
		waitFor(() -> text(R.id.textViewExerciseHint).isEmpty(), 6000);
	}

	@Test
	public void randomOrderAsksTheWordsShuffled() throws Exception
	{
		start("rio");
		find(R.id.btnMeaningSetting).performClick();
		idleFor(0);
		find(R.id.btnSettingWords).performClick();
		find(R.id.btnMeaningSetting).performClick();
		idleFor(0);

		List<String> spellings = new ArrayList<String>();
		for (int i = 0; i < 30; ++i)
		{
			spellings.add(word(i));
		}
		List<Integer> asked = new ArrayList<Integer>();
		for (int i = 0; i < 30; ++i)
		{
			asked.add(spellings.indexOf(text(R.id.btnMeaningSpellText)));
			pick(true);
		}
		// The word on screen when the order changed, then the other 29 shuffled.
		assertEquals(0, (int) asked.get(0));
		assertEquals(30, asked.stream().filter(i -> i >= 0).distinct().count());
		List<Integer> sorted = new ArrayList<Integer>(asked);
		sorted.sort(null);
		assertFalse(sorted.equals(asked));
		assertEquals("状态：强化*1", text(R.id.textViewWordsStatus));
	}

	@Test
	public void spellingSwitchFollowsTheSoundSetting() throws Exception
	{
		start("tia");
		TextView spelling = (TextView) find(R.id.btnMeaningSpellText);
		int white = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
		int bubble = ContainerFragment.GetColor(R.drawable.color_bubble);
		assertEquals(white, spelling.getCurrentTextColor());

		find(R.id.imgBtnMeaningSpell).performClick();
		assertEquals(bubble, spelling.getCurrentTextColor());
		assertEquals(R.drawable.switch_spell_on,
				shadowOf(find(R.id.imgBtnMeaningSpell).getBackground()).getCreatedFromResId());

		// Sound off shows the spelling again and keeps it shown.
		find(R.id.btnMeaningSetting).performClick();
		idleFor(0);
		find(R.id.btnSettingSound).performClick();
		assertEquals(white, spelling.getCurrentTextColor());
		find(R.id.btnMeaningSpellText).performClick();
		assertEquals(white, spelling.getCurrentTextColor());

		find(R.id.imgBtnMeaningPhonic).performClick();
		assertEquals(bubble, ((TextView) find(R.id.btnMeaningPhonicText)).getCurrentTextColor());
	}

	@Test
	public void theWordIsHeardOnOpeningAndOnTheSoundButton() throws Exception
	{
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		start("sia");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());

		// Only the word on screen keeps its sound: a player that starts plays that one.
		String word = text(R.id.btnMeaningSpellText);
		for (File f : new File(UtilDowordsBase.getDowordsSoundUsaDir()).listFiles())
		{
			if (!f.getName().equals(word + ".mp3"))
			{
				assertTrue(f.delete());
			}
		}
		players.clear();
		ImageView sound = (ImageView) find(R.id.imageViewMeaningAnimatoinSound);
		sound.performClick();
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertTrue(((AnimationDrawable) sound.getBackground()).isRunning());

		pick(true);
		players.clear();
		sound.performClick();
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(players.get(0)).getState());
	}
}
