package com.mivevex.widget;

/**
 * Counts the follow practice: the words are repeated in their order, round after round. Round 0
 * is the practice, each later round (state 1, 2, ...) a reinforcement of the same words.
 */
public class ET_RepeatExerice
{
	public int i_total_number;
	public int i_current_index;
	public int i_current_state;
	// Words passed in the current round.
	public int i_pass_number;

	public void init(int n)
	{
		i_total_number = n;
		i_current_index = 0;
		i_current_state = 0;
		i_pass_number = 0;
	}

	/**
	 * The current word passed: counts it and goes to the next one. Past the last word the next
	 * round starts at the first word, with no passes yet.
	 */
	public void DoRight()
	{
		i_pass_number++;
		i_current_index++;
		if (i_current_index >= i_total_number)
		{
			i_current_index = 0;
			i_current_state++;
			i_pass_number = 0;
		}
	}

	// Moves one word back, from the first to the last, without counting.
	public void PreWord()
	{
		i_current_index--;
		if (i_current_index < 0)
		{
			i_current_index = i_total_number - 1;
		}
	}

	// Moves one word on, from the last to the first, without counting.
	public void NextWord()
	{
		i_current_index++;
		if (i_current_index >= i_total_number)
		{
			i_current_index = 0;
		}
	}
}
