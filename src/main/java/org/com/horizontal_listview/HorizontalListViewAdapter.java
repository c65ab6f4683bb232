package org.com.horizontal_listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class HorizontalListViewAdapter extends BaseAdapter
{
	public HorizontalListViewAdapter(Context context)
	{
	}

	public void setMinCount(int count)
	{
	}

	public void setCount(int count)
	{
	}

	public void setCurIndex(int index)
	{
	}

	@Override
	public int getCount()
	{
		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return null;
	}
}
