/*
 * Tests the spelling practice panel by typing on its on-screen keyboard. type maps each character
 * to a key button, and answer types a word's spelling and presses return. A right answer moves the
 * panel to the next meaning. The tests also check the 20-character cap, the hint dialog after a
 * mistake, the correction and reinforcement steps, and that both the spell and meaning practices
 * resume after a restart.
 */
package com.mivevex.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.mivevex.ContainerFragment;
import com.mivevex.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SpellFragmentTest extends PracticeTestBase
{
	/**
	 * Ordered a to z, so a lower-case letter minus 'a' indexes its key: 'c' gives 2.
	 */
	private static final int[] LETTERS = {R.id.btnA, R.id.btnB, R.id.btnC, R.id.btnD, R.id.btnE, R.id.btnF,
			R.id.btnG, R.id.btnH, R.id.btnI, R.id.btnJ, R.id.btnK, R.id.btnL, R.id.btnM, R.id.btnN, R.id.btnO,
			R.id.btnP, R.id.btnQ, R.id.btnR, R.id.btnS, R.id.btnT, R.id.btnU, R.id.btnV, R.id.btnW, R.id.btnX,
			R.id.btnY, R.id.btnZ};

	private void click(int id)
	{
		find(id).performClick();
	}

	/** Types on the panel's keyboard, shift for capitals. */
	private void type(String s)
	{
		for (char c : s.toCharArray())
		{
			if (Character.isLetter(c))
			{
				boolean upper = Character.isUpperCase(c);
				// Shift is pressed before and after each capital because it stays on until pressed
				// again.
				if (upper)
				{
					click(R.id.btnShift);
				}
				click(LETTERS[Character.toLowerCase(c) - 'a']);
				if (upper)
				{
					click(R.id.btnShift);
				}
			}
			else
			{
				// Dot, apostrophe and hyphen have their own keys. Any other non-letter, such as a
				// digit, types a space.
				click(c == '.' ? R.id.btnDot : c == '\'' ? R.id.btnQuote : c == '-' ? R.id.btnSmallLine : R.id.btnSpace);
			}
		}
	}

	private void answer(int i)
	{
		type(word(i, "Spelling"));
		click(R.id.btnReturn);
	}

	private String input()
	{
		return text(R.id.editTextSpellInput);
	}

	@Test
	public void keyboardTypesAndEnterChecksAndWrongWordsComeBack()
	{
		startPractice("sam", R.id.btnSpell, R.id.fragment_spell);
		assertEquals(word(0, "ExPlanation_CH"), text(R.id.btnSpellMeanText));
		assertEquals("总数：30", text(R.id.textViewSpellCount));

		// Shift stays on until pressed again; backspace deletes the last character.
		click(R.id.btnShift);
		// With shift on, its text takes the app's main colour.
		assertEquals(ContainerFragment.GetColor(R.drawable.color_argb_dowords_main_color), color(R.id.btnShift));
		type("ab");
		click(R.id.btnShift);
		type("c.'- ");
		assertEquals("ABc.'- ", input());
		click(R.id.btnBackspace);
		assertEquals("ABc.'-", input());

		// 20 characters at most.
		type("abcdefghijklmn");
		// The 21st character is refused and the length hint dialog appears.
		click(R.id.btnZ);
		assertEquals("ABc.'-abcdefghijklmn", input());
		assertEquals("很抱歉，限制了单词最大长度为20",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Twenty backspaces clear all 20 characters before answering.
		for (int i = 0; i < 20; ++i)
		{
			click(R.id.btnBackspace);
		}

		// A right answer clears the input and shows the next word's meaning.
		answer(0);
		assertEquals(word(1, "ExPlanation_CH"), text(R.id.btnSpellMeanText));
		assertEquals("通过：1", text(R.id.textViewSpellPassCount));
		assertEquals("", input());

		// A mistake shows the right spelling for 3 s.
		type("x");
		click(R.id.btnReturn);
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正确的拼写：" + word(1, "Spelling"), shadowOf(hint).getMessage().toString());
		// At 2999 ms the hint is still showing, and at 3000 ms it closes.
		idleFor(2999);
		assertTrue(hint.isShowing());
		idleFor(1);
		assertFalse(hint.isShowing());

		// Words 2 to 29 are answered right. The missed word 1 then returns for correction, and
		// answering it starts reinforcement.
		for (int i = 2; i < 30; ++i)
		{
			answer(i);
		}
		assertEquals(word(1, "ExPlanation_CH"), text(R.id.btnSpellMeanText));
		assertEquals("错误纠正", text(R.id.fragment_spell, R.id.textViewExerciseHint));
		answer(1);
		assertEquals("本组练习已完成，现在进入强化练习！", text(R.id.fragment_spell, R.id.textViewExerciseHint));
		assertEquals("状态：强化*1", text(R.id.textViewSpellStatus));
	}

	@Test
	public void progressOfBothPracticesComesBackAfterRestart() throws Exception
	{
		startPractice("ria", R.id.btnMeaning, R.id.fragment_meaning);
		// Each tap is followed by 3000 ms, enough for a right or a wrong answer to move on, so the
		// pick's outcome doesn't matter.
		for (int i = 0; i < 3; ++i)
		{
			click(R.id.btnMeaningA);
			idleFor(3000);
		}
		String meaningWord = text(R.id.btnMeaningSpellText);
		String meaningPass = text(R.id.textViewWordsPassCount);

		// Spell practice answers word 0 right and word 1 wrong, so after the restart word 2 shows
		// with one pass.
		click(R.id.btnSpell);
		waitFor(() -> isShown(ContainerFragment.GetSpellFragment()), 5000);
		answer(0);
		type("x");
		click(R.id.btnReturn);

		restart();
		// After the restart the app comes back to the spell panel it was last on.
		waitFor(() -> isShown(ContainerFragment.GetSpellFragment()), 10000);
		assertEquals(word(2, "ExPlanation_CH"), text(R.id.btnSpellMeanText));
		assertEquals("通过：1", text(R.id.textViewSpellPassCount));
		assertEquals("总数：30", text(R.id.textViewSpellCount));

		click(R.id.btnMeaning);
		waitFor(() -> isShown(ContainerFragment.GetMeaningFragment()), 5000);
		assertEquals(meaningWord, text(R.id.btnMeaningSpellText));
		assertEquals(meaningPass, text(R.id.textViewWordsPassCount));
	}
}
