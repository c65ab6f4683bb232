package com.mivevex.widget;

public class ET_Exerice
{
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
	}

	public void initFromRecover(int[][] order, int[][] random, int n, int state, boolean rand)
	{
	}

	public void Dosel(boolean right)
	{
	}

	public void UpdateInfo()
	{
	}
}
