package com.mivevex.widget;

import java.util.Random;

/**
 * The rules of a meaning or spell round. Each array has a column per word: row 1 the word's index
 * in the selection, row 0 its result in this round (0 not asked yet, 1 right, 2 wrong).
 * array_words_order keeps the words in sequence, array_words_random shuffled, and b_rand says
 * which of them asks. The next word is the first one not asked yet; once all are asked, the first
 * wrong one (the wrong circle); once all are right, the next reinforcement round. So the word, the
 * passes and the wrong circle all follow from the state and the arrays.
 */
public class ET_Exerice
{
	private static final int RESULT_NONE = 0;
	private static final int RESULT_RIGHT = 1;
	private static final int RESULT_WRONG = 2;

	public int i_total_number;
	public int i_current_index;
	public int i_current_state;
	public int i_pass_number;
	public boolean b_rand;
	public boolean b_wrong_circle;
	public int[][] array_words_order = new int[2][0];
	public int[][] array_words_random = new int[2][0];

	public void init(int n)
	{
		int[][] order = new int[2][n];
		int[][] random = new int[2][n];
		for (int i = 0; i < n; ++i)
		{
			order[1][i] = i;
			random[1][i] = i;
		}
		shuffle(random[1]);
		initFromRecover(order, random, n, 0, b_rand);
	}

	public void initFromRecover(int[][] order, int[][] random, int n, int state, boolean rand)
	{
		array_words_order = order;
		array_words_random = random;
		i_total_number = n;
		i_current_state = state;
		b_rand = rand;
		i_current_index = 0;
		nextWord();
	}

	/**
	 * Keeps the answer to the current word in both orders and moves on to the next word.
	 */
	public void Dosel(boolean right)
	{
		int result = right ? RESULT_RIGHT : RESULT_WRONG;
		setResult(array_words_order, result);
		setResult(array_words_random, result);
		nextWord();
	}

	/**
	 * Counts the passes of this round and tells whether the words still to answer are wrong ones
	 * coming back.
	 */
	public void UpdateInfo()
	{
		int[] results = getWords()[0];
		boolean bAllAsked = true;
		i_pass_number = 0;
		for (int i = 0; i < results.length; ++i)
		{
			if (results[i] == RESULT_RIGHT)
			{
				++i_pass_number;
			}
			else if (results[i] == RESULT_NONE)
			{
				bAllAsked = false;
			}
		}
		b_wrong_circle = bAllAsked && i_pass_number < results.length;
	}

	private int[][] getWords()
	{
		return b_rand ? array_words_random : array_words_order;
	}

	private void nextWord()
	{
		int[][] words = getWords();
		if (words[1].length > 0)
		{
			int pos = find(words[0], RESULT_NONE);
			if (pos < 0)
			{
				pos = find(words[0], RESULT_WRONG);
			}
			if (pos < 0)
			{
				// Every word is right: the next reinforcement round asks them all again.
				++i_current_state;
				clearResults(array_words_order);
				clearResults(array_words_random);
				shuffle(array_words_random[1]);
				pos = 0;
			}
			i_current_index = words[1][pos];
		}
		UpdateInfo();
	}

	private void setResult(int[][] words, int result)
	{
		for (int i = 0; i < words[1].length; ++i)
		{
			if (words[1][i] == i_current_index)
			{
				words[0][i] = result;
			}
		}
	}

	private static int find(int[] results, int result)
	{
		for (int i = 0; i < results.length; ++i)
		{
			if (results[i] == result)
			{
				return i;
			}
		}
		return -1;
	}

	private static void clearResults(int[][] words)
	{
		for (int i = 0; i < words[0].length; ++i)
		{
			words[0][i] = RESULT_NONE;
		}
	}

	private static void shuffle(int[] order)
	{
		Random random = new Random();
		for (int i = order.length - 1; i > 0; --i)
		{
			int j = random.nextInt(i + 1);
			int t = order[i];
			order[i] = order[j];
			order[j] = t;
		}
	}
}
