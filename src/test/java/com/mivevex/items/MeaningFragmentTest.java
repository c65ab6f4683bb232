/*
 * Drives the meaning-choice practice panel under Robolectric. Each test opens the panel for a new
 * user, clicks one of four option buttons, then advances the looper with idleFor until the next
 * word appears. The test reads the index of the right option from the fragment's private
 * mCurWordRightSelection, so CHOICES, TEXTS and MARKS must list options A to D in the same order.
 * pick wraps a click with a check that the right meaning appears in only one option, then waits
 * out the delay the panel uses after a right or wrong answer.
 */
package com.mivevex.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.util.UtilDowordsBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class MeaningFragmentTest extends PracticeTestBase
{
	/**
	 * Option buttons. For a right index r, the wrong pick is always CHOICES[(r + 1) % 4], so r = 3
	 * picks index 0.
	 */
	private static final int[] CHOICES = {R.id.btnMeaningA, R.id.btnMeaningB, R.id.btnMeaningC, R.id.btnMeaningD};
	private static final int[] TEXTS = {R.id.textViewA, R.id.textViewB, R.id.textViewC, R.id.textViewD};
	private static final int[] MARKS = {R.id.imageButtonSelectA, R.id.imageButtonSelectB,
			R.id.imageButtonSelectC, R.id.imageButtonSelectD};

	/** The choice that counts as right. */
	private static int rightChoice() throws Exception
	{
		// The field is private, so reflection is how the test learns the right option. Renaming
		// the field makes getDeclaredField throw NoSuchFieldException and breaks every test here.
		Field f = MeaningFragment.class.getDeclaredField("mCurWordRightSelection");
		f.setAccessible(true);
		return f.getInt(ContainerFragment.GetMeaningFragment());
	}

	/** Picks after checking that the right meaning stands in exactly one option. */
	private void pick(boolean right) throws Exception
	{
		int r = rightChoice();
		int same = 0;
		for (int id : TEXTS)
		{
			// The right option always matches itself, so same is at least 1. A duplicate meaning
			// pushes it to 2 or more.
			same += text(id).equals(text(TEXTS[r])) ? 1 : 0;
		}
		// The shown word is the assertion message, so a duplicate names the word it happened on.
		assertEquals(shown(), 1, same);
		// A wrong pick takes the right option's neighbour, wrapping from D back to A.
		find(CHOICES[right ? r : (r + 1) % 4]).performClick();
		// A right answer moves on after 1000 ms and a wrong one after 3000 ms, as the first test
		// pins to the millisecond.
		idleFor(right ? 1000 : 3000);
	}

	private String shown()
	{
		return text(R.id.btnMeaningSpellText);
	}

	private int mark(int i)
	{
		// A mark must be visible before its drawable counts. getCreatedFromResId gives the
		// resource the background was inflated from, for comparison with R.drawable ids.
		assertEquals(View.VISIBLE, find(MARKS[i]).getVisibility());
		return shadowOf(find(MARKS[i]).getBackground()).getCreatedFromResId();
	}

	@Test
	public void picksAreMarkedWrongOnesComeBackThenReinforcement() throws Exception
	{
		// Select-all on the first page gives 30 words, asked in list order from word 0.
		startPractice("mia", R.id.btnMeaning, R.id.fragment_meaning);
		assertEquals(word(0, "Spelling"), shown());
		assertEquals("总数：30", text(R.id.textViewWordsCount));
		int r = rightChoice();
		assertEquals(word(0, "ExPlanation_CH"), text(TEXTS[r]));
		assertFalse(text(TEXTS[(r + 1) % 4]).isEmpty());

		find(CHOICES[r]).performClick();
		assertEquals(R.drawable.meaning_right, mark(r));
		// After 999 ms the word is still shown, and one more millisecond moves on, so the
		// right-answer delay is exactly 1000 ms.
		idleFor(999);
		assertEquals(word(0, "Spelling"), shown());
		idleFor(1);
		assertEquals(word(1, "Spelling"), shown());
		assertEquals("通过：1", text(R.id.textViewWordsPassCount));

		r = rightChoice();
		// A wrong pick shows two marks: the right one on the correct option and the wrong one on
		// the tapped neighbour.
		find(CHOICES[(r + 1) % 4]).performClick();
		assertEquals(R.drawable.meaning_right, mark(r));
		assertEquals(R.drawable.meaning_wrong, mark((r + 1) % 4));
		// Same boundary trace for a wrong answer: at 2999 ms word 1 stays, and at 3000 ms word 2
		// appears.
		idleFor(2999);
		assertEquals(word(1, "Spelling"), shown());
		idleFor(1);
		assertEquals(word(2, "Spelling"), shown());

		// Words 2 to 29 are answered right. After the last one, the missed word 1 comes back for
		// correction.
		for (int i = 2; i < 30; ++i)
		{
			pick(true);
		}
		assertEquals(word(1, "Spelling"), shown());
		assertEquals("错误纠正", text(R.id.fragment_meaning, R.id.textViewExerciseHint));
		// Getting the corrected word right ends the round and starts the first reinforcement pass
		// from word 0.
		pick(true);
		assertEquals("本组练习已完成，现在进入强化练习！", text(R.id.fragment_meaning, R.id.textViewExerciseHint));
		assertEquals("状态：强化*1", text(R.id.textViewWordsStatus));
		assertEquals(word(0, "Spelling"), shown());
		// The completion hint clears by itself within 6 s.
		waitFor(() -> text(R.id.fragment_meaning, R.id.textViewExerciseHint).isEmpty(), 6000);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theRightMeaningStandsInOneOptionOnly() throws Exception
	{
		startPractice("ola", R.id.btnMeaning, R.id.fragment_meaning);
		// All but one of the meanings the options draw from read as the next word's.
		Field f = MeaningFragment.class.getDeclaredField("mRandWords");
		f.setAccessible(true);
		List<String> meanings = (List<String>) f.get(ContainerFragment.GetMeaningFragment());
		// If the options took meanings from this pool without skipping the right one, two options
		// would read alike and pick's assertion would fail.
		Collections.fill(meanings, word(1, "ExPlanation_CH"));
		meanings.set(0, word(0, "ExPlanation_CH"));
		pick(true);
		// The pool now holds word 1's own meaning almost everywhere, so the second pick tests the
		// same rule against the current word.
		assertEquals(word(1, "Spelling"), shown());
		pick(true);
	}

	@Test
	public void randomOrderAsksTheWordsShuffled() throws Exception
	{
		startPractice("rio", R.id.btnMeaning, R.id.fragment_meaning);
		// The settings button opens settings and, tapped again, closes them. The middle tap
		// switches the word order.
		find(R.id.btnMeaningSetting).performClick();
		find(R.id.btnSettingWords).performClick();
		find(R.id.btnMeaningSetting).performClick();

		List<String> inOrder = new ArrayList<String>();
		List<String> asked = new ArrayList<String>();
		// inOrder records list order and asked records what was shown, one entry per right answer.
		for (int i = 0; i < 30; ++i)
		{
			inOrder.add(word(i, "Spelling"));
			asked.add(shown());
			pick(true);
		}
		// The word on screen when the order changed, then the other 29 shuffled.
		assertEquals(inOrder.get(0), asked.get(0));
		// Same set of words but a different order. The inequality fails only if the 29-word
		// shuffle happens to land back in list order.
		assertEquals(new HashSet<String>(inOrder), new HashSet<String>(asked));
		assertFalse(inOrder.equals(asked));
		assertEquals("状态：强化*1", text(R.id.textViewWordsStatus));
	}

	@Test
	public void spellingAndMeaningSwitchesFollowTheSoundSetting() throws Exception
	{
		startPractice("tia", R.id.btnMeaning, R.id.fragment_meaning);
		// White text means the word is shown. The bubble colour means its switch has hidden it.
		int white = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
		int bubble = ContainerFragment.GetColor(R.drawable.color_bubble);
		assertEquals(white, color(R.id.btnMeaningSpellText));
		find(R.id.imgBtnMeaningSpell).performClick();
		assertEquals(bubble, color(R.id.btnMeaningSpellText));
		assertEquals(R.drawable.switch_spell_on,
				shadowOf(find(R.id.imgBtnMeaningSpell).getBackground()).getCreatedFromResId());

		// The spell panel has its own meaning switch, which hides its text the same way.
		find(R.id.btnSpell).performClick();
		waitFor(() -> isShown(ContainerFragment.GetSpellFragment()), 5000);
		find(R.id.btnSpellMeanText).performClick();
		assertEquals(bubble, color(R.id.btnSpellMeanText));

		// Sound off shows the spelling and the meaning again, and keeps them shown.
		find(R.id.btnSpellSetting).performClick();
		find(R.id.btnSettingSound).performClick();
		assertEquals(white, color(R.id.btnMeaningSpellText));
		assertEquals(white, color(R.id.btnSpellMeanText));
		// With sound off, the meaning switch no longer hides the text, while the phonic switch
		// still does.
		find(R.id.imgBtnSpellMeaning).performClick();
		assertEquals(white, color(R.id.btnSpellMeanText));
		find(R.id.imgBtnSpellPhonic).performClick();
		assertEquals(bubble, color(R.id.btnSpellPhonicText));

		find(R.id.btnMeaning).performClick();
		waitFor(() -> isShown(ContainerFragment.GetMeaningFragment()), 5000);
		// Back on the meaning panel, tapping the spelling text also leaves it white.
		find(R.id.btnMeaningSpellText).performClick();
		assertEquals(white, color(R.id.btnMeaningSpellText));
	}

	@Test
	public void theWordIsHeardOnOpeningAndOnTheSoundButton() throws Exception
	{
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every player reports a 500 ms clip. The create listener collects each player so its
		// state can be checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		startPractice("sia", R.id.btnMeaning, R.id.fragment_meaning);
		// The last player created while the panel opened is already playing.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());

		// Only the word on screen keeps its sound: a player that starts plays that one.
		for (File f : new File(UtilDowordsBase.getDowordsSoundUsaDir()).listFiles())
		{
			// Because || short-circuits, the current word's file is kept and every other file must
			// delete successfully, or the assertion fails.
			assertTrue(f.getName().equals(shown() + ".mp3") || f.delete());
		}
		// Cleared so that players.get(0) is the player made by the button tap.
		players.clear();
		View sound = find(R.id.imageViewMeaningAnimatoinSound);
		sound.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		// The sound icon's animation runs while the word plays.
		assertTrue(((AnimationDrawable) sound.getBackground()).isRunning());
	}
}
