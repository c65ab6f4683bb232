package com.mivevex.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ET_ExericeTest
{
	/** Answers the words asked, right unless listed in wrong; returns the words asked. */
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
	public void roundAsksEveryWordOnceThenReinforcementRoundStarts()
	{
		ET_Exerice et = new ET_Exerice();
		et.init(4);
		assertEquals(4, et.i_total_number);
		assertEquals(0, et.i_current_state);

		assertEquals(Arrays.asList(0, 1, 2), answer(et, 3));
		assertEquals(3, et.i_pass_number);
		assertEquals(3, et.i_current_index);

		answer(et, 1);
		assertEquals(1, et.i_current_state);
		assertEquals(0, et.i_pass_number);
		assertFalse(et.b_wrong_circle);
		assertEquals(Arrays.asList(0, 1, 2, 3), answer(et, 4));
		assertEquals(2, et.i_current_state);
	}

	@Test
	public void wrongWordsComeBackOneByOneUntilRight()
	{
		ET_Exerice et = new ET_Exerice();
		et.init(4);
		answer(et, 4, 1, 3);
		assertTrue(et.b_wrong_circle);
		assertEquals(2, et.i_pass_number);
		assertEquals(1, et.i_current_index);

		// Wrong again: the same word comes back; right: the next wrong one.
		et.Dosel(false);
		assertEquals(1, et.i_current_index);
		et.Dosel(true);
		assertEquals(3, et.i_current_index);
		assertTrue(et.b_wrong_circle);
		assertEquals(3, et.i_pass_number);

		et.Dosel(true);
		assertFalse(et.b_wrong_circle);
		assertEquals(1, et.i_current_state);
		assertEquals(0, et.i_current_index);
	}

	@Test
	public void randomOrderIsShuffledAndSwitchingOrderAsksTheRestOnce()
	{
		ET_Exerice et = new ET_Exerice();
		et.b_rand = true;
		et.init(30);
		int[] sorted = et.array_words_random[1].clone();
		Arrays.sort(sorted);
		assertArrayEquals(et.array_words_order[1], sorted);
		assertNotEquals(Arrays.toString(sorted), Arrays.toString(et.array_words_random[1]));

		List<Integer> asked = answer(et, 10);
		assertEquals(et.array_words_random[1][0], (int) asked.get(0));
		// Back to sequential mid-round: the words not asked yet, each once, in order.
		et.b_rand = false;
		et.UpdateInfo();
		asked.addAll(answer(et, 20));
		assertEquals(30, asked.stream().distinct().count());
		List<Integer> rest = new ArrayList<Integer>(asked.subList(11, 30));
		List<Integer> sortedRest = new ArrayList<Integer>(rest);
		sortedRest.sort(null);
		assertEquals(sortedRest, rest);
		assertEquals(1, et.i_current_state);
	}

	@Test
	public void progressResumesFromStateAndArrays()
	{
		ET_Exerice et = new ET_Exerice();
		et.init(5);
		answer(et, 5, 2);
		ET_Exerice resumed = new ET_Exerice();
		resumed.initFromRecover(et.array_words_order, et.array_words_random, 5, 0, false);
		assertTrue(resumed.b_wrong_circle);
		assertEquals(2, resumed.i_current_index);
		assertEquals(4, resumed.i_pass_number);

		et.Dosel(true);
		answer(et, 2);
		resumed.initFromRecover(et.array_words_order, et.array_words_random, 5, et.i_current_state, false);
		assertEquals(1, resumed.i_current_state);
		assertEquals(2, resumed.i_current_index);
		assertEquals(2, resumed.i_pass_number);
		assertFalse(resumed.b_wrong_circle);

		// Rebuilt arrays (results zero, order the identity) start the round afresh.
		int[][] rebuilt = {{0, 0, 0}, {0, 1, 2}};
		resumed.initFromRecover(rebuilt, rebuilt, 3, 2, true);
		assertEquals(0, resumed.i_current_index);
		assertEquals(0, resumed.i_pass_number);
		assertEquals(2, resumed.i_current_state);
	}
}
