/*
 * Feeds the page strip. getCount is at least the minimum count; positions below the page count get
 * their 1-based number and the rest get blank text, and only the current page gets the highlight
 * background and white text. The three setters only store values, so the strip changes only once
 * notifyDataSetChanged is called.
 */
package org.com.horizontal_listview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivevex.R;

/**
 * The words panel's page strip: one numbered item per page, the current one marked, and empty
 * items after the pages up to the minimum count, so the strip fills the screen's width.
 */
public class HorizontalListViewAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private int mMinCount = 0;
	private int mCount = 0;
	private int mCurIndex = 0;

	public HorizontalListViewAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
	}

	public void setMinCount(int count)
	{
		mMinCount = count;
	}

	public void setCount(int count)
	{
		mCount = count;
	}

	public void setCurIndex(int index)
	{
		mCurIndex = index;
	}

	@Override
	public int getCount()
	{
		// For example, 3 pages with a minimum of 8 give 8 items, with items 3 to 7 blank; 12 pages
		// give 12 items.
		return Math.max(mCount, mMinCount);
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			view = mInflater.inflate(R.layout.fragment_words_list_horizontal_items, parent, false);
		}

		TextView title = (TextView) view.findViewById(R.id.tv_title);
		boolean isPage = position < mCount;
		title.setText(isPage ? Integer.toString(position + 1) : "");

		// Reused views keep their old colors, so both branches set the background and the text
		// color.
		if (isPage && position == mCurIndex)
		{
			view.setBackgroundResource(R.drawable.color_argb_dowords_main_color);
			title.setTextColor(Color.WHITE);
		}
		else
		{
			view.setBackgroundColor(Color.TRANSPARENT);
			title.setTextColor(0xff424242);
		}
		return view;
	}
}
