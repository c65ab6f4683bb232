package com.mivevex.widget;

public class ET_RepeatExerice
{
	public int i_total_number;
	public int i_current_index;
	public int i_current_state;
	public int i_pass_number;

	public void init(int n)
	{
	}

	public void DoRight()
	{
	}

	public void PreWord()
	{
	}

	public void NextWord()
	{
	}
}
