/*
 * Tests ET_RepeatExerice's counters. Right answers pass each word in turn and start a
 * reinforcement round and then a final state. PreWord and NextWord move around the list, wrapping
 * at both ends, without counting a word as passed.
 */
package com.mivevex.widget;

import static org.junit.Assert.assertEquals;

import com.mivevex.AppTestBase;

import org.junit.Test;

public class ET_RepeatExericeTest extends AppTestBase
{
	/**
	 * Labels each comparison, so a failure names which of index, state or pass count differs.
	 */
	private static void assertAt(ET_RepeatExerice et, int index, int state, int pass)
	{
		assertEquals("index", index, et.i_current_index);
		assertEquals("state", state, et.i_current_state);
		assertEquals("pass", pass, et.i_pass_number);
	}

	@Test
	public void passingEveryWordStartsAReinforcementRound()
	{
		ET_RepeatExerice et = new ET_RepeatExerice();
		et.init(3);
		assertEquals(3, et.i_total_number);
		assertAt(et, 0, 0, 0);

		et.DoRight();
		et.DoRight();
		assertAt(et, 2, 0, 2);

		// The third right answer completes the round: index back to 0, state 1, pass count reset.
		et.DoRight();
		assertAt(et, 0, 1, 0);

		et.DoRight();
		et.DoRight();
		et.DoRight();
		// Three more right answers finish reinforcement and reach state 2.
		assertAt(et, 0, 2, 0);

		// Calling init again resets everything, whatever state came before.
		et.init(2);
		assertAt(et, 0, 0, 0);
	}

	@Test
	public void previousAndNextWrapAtTheEndsWithoutCounting()
	{
		ET_RepeatExerice et = new ET_RepeatExerice();
		et.init(3);

		// PreWord from the first word wraps to the last; moving changes no pass count.
		et.PreWord();
		assertAt(et, 2, 0, 0);
		et.NextWord();
		assertAt(et, 0, 0, 0);
		et.NextWord();
		et.NextWord();
		assertAt(et, 2, 0, 0);

		et.DoRight();
		assertAt(et, 0, 1, 0);
		et.NextWord();
		et.DoRight();
		// In state 1, NextWord moves to word 1 without passing word 0; DoRight passes word 1 and
		// moves to 2, giving pass count 1.
		assertAt(et, 2, 1, 1);
	}
}
