package com.mivevex.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.mivevex.ContainerFragment;
import com.mivevex.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SpellFragmentTest extends PracticeTestBase
{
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
			if (Character.isUpperCase(c))
			{
				click(R.id.btnShift);
				click(LETTERS[c - 'A']);
				click(R.id.btnShift);
			}
			else if (Character.isLowerCase(c))
			{
				click(LETTERS[c - 'a']);
			}
			else
			{
				click(c == '.' ? R.id.btnDot : c == '\'' ? R.id.btnQuote : c == '-' ? R.id.btnSmallLine : R.id.btnSpace);
			}
		}
	}

	private void answer(int i)
	{
		type(words().get(i).get("Spelling"));
		click(R.id.btnReturn);
	}

	private String meaning(int i)
	{
		return words().get(i).get("ExPlanation_CH");
	}

	@Test
	public void keyboardTypesAndEnterChecksAndWrongWordsComeBack() throws Exception
	{
		startPractice("sam", R.id.btnSpell, ContainerFragment.GetSpellFragment());
		assertEquals(meaning(0), text(R.id.btnSpellMeanText));
		assertEquals("总数：30", text(R.id.textViewSpellCount));

		// Shift stays on until pressed again; backspace deletes the last character.
		click(R.id.btnShift);
		assertEquals(ContainerFragment.GetColor(R.drawable.color_argb_dowords_main_color),
				((TextView) find(R.id.btnShift)).getCurrentTextColor());
		type("ab");
		click(R.id.btnShift);
		type("c.'- ");
		assertEquals("ABc.'- ", text(R.id.editTextSpellInput));
		click(R.id.btnBackspace);
		assertEquals("ABc.'-", text(R.id.editTextSpellInput));

		// 20 characters at most.
		type("abcdefghijklmn");
		assertEquals(20, text(R.id.editTextSpellInput).length());
		click(R.id.btnZ);
		assertEquals(20, text(R.id.editTextSpellInput).length());
		assertEquals("很抱歉，限制了单词最大长度为20",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		for (int i = 0; i < 20; ++i)
		{
			click(R.id.btnBackspace);
		}
		assertEquals("", text(R.id.editTextSpellInput));

		answer(0);
		assertEquals(meaning(1), text(R.id.btnSpellMeanText));
		assertEquals("通过：1", text(R.id.textViewSpellPassCount));
		assertEquals("", text(R.id.editTextSpellInput));

		// A mistake shows the right spelling for 3 s.
		type("x");
		click(R.id.btnReturn);
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正确的拼写：" + words().get(1).get("Spelling"), shadowOf(hint).getMessage().toString());
		assertEquals(meaning(2), text(R.id.btnSpellMeanText));
		idleFor(2999);
		assertTrue(hint.isShowing());
		idleFor(1);
		assertFalse(hint.isShowing());

		for (int i = 2; i < 30; ++i)
		{
			answer(i);
		}
		assertEquals(meaning(1), text(R.id.btnSpellMeanText));
		assertEquals("错误纠正", text(R.id.textViewExerciseHint));
		answer(1);
		assertEquals("本组练习已完成，现在进入强化练习！", text(R.id.textViewExerciseHint));
		assertEquals("状态：强化*1", text(R.id.textViewSpellStatus));
		assertEquals(meaning(0), text(R.id.btnSpellMeanText));
	}

	@Test
	public void meaningSwitchFollowsTheSoundSetting() throws Exception
	{
		startPractice("tom", R.id.btnSpell, ContainerFragment.GetSpellFragment());
		TextView meaning = (TextView) find(R.id.btnSpellMeanText);
		int white = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
		int bubble = ContainerFragment.GetColor(R.drawable.color_bubble);
		click(R.id.imgBtnSpellMeaning);
		assertEquals(bubble, meaning.getCurrentTextColor());
		assertEquals(R.drawable.switch_meaning_on,
				shadowOf(find(R.id.imgBtnSpellMeaning).getBackground()).getCreatedFromResId());

		// Sound off shows the meaning again and keeps it shown.
		click(R.id.btnSpellSetting);
		idleFor(0);
		click(R.id.btnSettingSound);
		assertEquals(white, meaning.getCurrentTextColor());
		click(R.id.btnSpellMeanText);
		assertEquals(white, meaning.getCurrentTextColor());
	}

	@Test
	public void progressOfBothPracticesComesBackAfterRestart() throws Exception
	{
		startPractice("ria", R.id.btnMeaning, ContainerFragment.GetMeaningFragment());
		for (int i = 0; i < 3; ++i)
		{
			find(R.id.btnMeaningA).performClick();
			idleFor(3000);
		}
		String meaningWord = text(R.id.btnMeaningSpellText);
		String meaningPass = text(R.id.textViewWordsPassCount);

		click(R.id.btnSpell);
		waitFor(() -> isShown(ContainerFragment.GetSpellFragment()), 5000);
		answer(0);
		type("x");
		click(R.id.btnReturn);
		idleFor(3000);
		assertEquals(meaning(2), text(R.id.btnSpellMeanText));

		restart();
		waitFor(() -> isShown(ContainerFragment.GetSpellFragment()), 10000);
		assertEquals(meaning(2), text(R.id.btnSpellMeanText));
		assertEquals("通过：1", text(R.id.textViewSpellPassCount));
		assertEquals("总数：30", text(R.id.textViewSpellCount));

		click(R.id.btnMeaning);
		waitFor(() -> isShown(ContainerFragment.GetMeaningFragment()), 5000);
		assertEquals(meaningWord, text(R.id.btnMeaningSpellText));
		assertEquals(meaningPass, text(R.id.textViewWordsPassCount));
	}
}
