package org.com.horizontal_listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of its adapter's views, one child per item, scrolled sideways by dragging. A tap on an
 * item is an item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
	private ListAdapter mAdapter;

	private int mTouchSlop;
	private float mLastX;
	private boolean mDragging = false;

	// Where to scroll at the next layout, once the items' places are known; -1 for none.
	private int mTargetX = -1;
	private int mTargetIndex = -1;
	private int mContentWidth = 0;

	private DataSetObserver mDataObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			fillChildren();
		}

		@Override
		public void onInvalidated()
		{
			fillChildren();
		}
	};

	private OnClickListener mItemClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int position = indexOfChild(v);
			performItemClick(v, position, mAdapter.getItemId(position));
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter()
	{
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (mAdapter != null)
		{
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null)
		{
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		fillChildren();
	}

	@Override
	public View getSelectedView()
	{
		return null;
	}

	@Override
	public void setSelection(int position)
	{
		scrollToIndex(position);
	}

	/** Scrolls so that x is the strip's left edge, kept within the row. */
	public void scrollTo(int x)
	{
		mTargetX = x;
		mTargetIndex = -1;
		requestLayout();
	}

	/** Scrolls so that the item at index starts at the strip's left edge, or as near as the row allows. */
	public void scrollToIndex(int index)
	{
		mTargetIndex = index;
		mTargetX = -1;
		requestLayout();
	}

	// One child per item; the adapter gets the child that was at the same place to reuse.
	private void fillChildren()
	{
		int count = (mAdapter == null) ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++)
		{
			View old = (i < getChildCount()) ? getChildAt(i) : null;
			View child = mAdapter.getView(i, old, this);
			if (child != old)
			{
				if (old != null)
				{
					removeViewInLayout(old);
				}
				LayoutParams params = child.getLayoutParams();
				if (params == null)
				{
					params = generateDefaultLayoutParams();
				}
				addViewInLayout(child, i, params, true);
				child.setOnClickListener(mItemClickListener);
			}
		}
		if (getChildCount() > count)
		{
			removeViewsInLayout(count, getChildCount() - count);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			measureChild(child, childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		mContentWidth = left + getPaddingRight();

		int x = getScrollX();
		if (mTargetIndex >= 0 && mTargetIndex < getChildCount())
		{
			x = getChildAt(mTargetIndex).getLeft() - getPaddingLeft();
		}
		else if (mTargetX >= 0)
		{
			x = mTargetX;
		}
		mTargetIndex = -1;
		mTargetX = -1;
		scrollWithin(x);
	}

	private void scrollWithin(int x)
	{
		int maxX = Math.max(0, mContentWidth - getWidth());
		super.scrollTo(Math.max(0, Math.min(x, maxX)), 0);
	}

	// A move past the touch slop takes the gesture from the item under the finger and drags the row.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastX) > mTouchSlop)
			{
				mDragging = true;
				mLastX = ev.getX();
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollWithin(getScrollX() + (int) (mLastX - ev.getX()));
			mLastX = ev.getX();
			break;
		}
		return true;
	}
}
