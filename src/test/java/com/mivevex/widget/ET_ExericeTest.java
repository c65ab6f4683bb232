/*
 * Unit tests of ET_Exerice's progress through a word list. A first round asks every word in order.
 * Words answered wrong then repeat one at a time until right, and a reinforcement round follows.
 * The tests also rebuild this progress from the saved order and result arrays plus a state number.
 */
package com.mivevex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ET_ExericeTest
{
	/** Answers count words, wrong where listed; returns the words asked. */
	private static List<Integer> answer(ET_Exerice et, int count, Integer... wrong)
	{
		List<Integer> asked = new ArrayList<Integer>();
		for (int i = 0; i < count; ++i)
		{
			asked.add(et.i_current_index);
			et.Dosel(!Arrays.asList(wrong).contains(et.i_current_index));
		}
		return asked;
	}

	@Test
	public void roundThenWrongOnesOneByOneUntilRightThenReinforcement()
	{
		ET_Exerice et = new ET_Exerice();
		et.init(4);
		// Words 1 and 3 are wrong out of 4: all four are asked in order, then the wrong circle
		// starts with 2 words passed.
		assertEquals(Arrays.asList(0, 1, 2, 3), answer(et, 4, 1, 3));
		assertTrue(et.b_wrong_circle);
		assertEquals(2, et.i_pass_number);
		// Wrong again: the same word comes back; right: the next wrong one.
		et.Dosel(false);
		assertEquals(1, et.i_current_index);
		et.Dosel(true);
		assertEquals(3, et.i_current_index);
		// Word 1 now right raises the pass count to 3.
		assertEquals(3, et.i_pass_number);

		// The last wrong word right ends the circle: state 1, pass count back to 0.
		et.Dosel(true);
		assertFalse(et.b_wrong_circle);
		assertEquals(1, et.i_current_state);
		assertEquals(0, et.i_pass_number);
		// The reinforcement round asks every word again in order, and finishing it moves to state
		// 2.
		assertEquals(Arrays.asList(0, 1, 2, 3), answer(et, 4));
		assertEquals(2, et.i_current_state);
	}

	@Test
	public void progressResumesFromStateAndArrays()
	{
		ET_Exerice et = new ET_Exerice();
		et.init(5);
		answer(et, 5, 2);
		ET_Exerice resumed = new ET_Exerice();
		// The original answered all 5 with word 2 wrong. Resuming in state 0 from its arrays alone
		// puts it in the wrong circle at word 2, with 4 passed.
		resumed.initFromRecover(et.array_words_order, et.array_words_random, 5, 0, false);
		assertTrue(resumed.b_wrong_circle);
		assertEquals(2, resumed.i_current_index);
		assertEquals(4, resumed.i_pass_number);

		answer(et, 3);
		// Three more right answers clear word 2 and pass words 0 and 1 of reinforcement. Resuming
		// in state 1 lands at index 2 with 2 passed.
		resumed.initFromRecover(et.array_words_order, et.array_words_random, 5, 1, false);
		assertEquals(2, resumed.i_current_index);
		assertEquals(2, resumed.i_pass_number);
		assertFalse(resumed.b_wrong_circle);

		// Rebuilt arrays (results zero, order the identity) start the round afresh.
		int[][] rebuilt = {{0, 0, 0}, {0, 1, 2}};
		resumed.initFromRecover(rebuilt, rebuilt, 3, 2, true);
		assertEquals(0, resumed.i_current_index);
		assertEquals(0, resumed.i_pass_number);
	}
}
