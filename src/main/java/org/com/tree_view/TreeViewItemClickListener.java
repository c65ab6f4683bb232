package org.com.tree_view;

import android.view.View;
import android.widget.AdapterView;

public class TreeViewItemClickListener implements AdapterView.OnItemClickListener
{
	public interface OnTreeViewItemClickListener
	{
		void onClickItem(int id, boolean hasChildren);
	}

	public TreeViewItemClickListener(TreeViewAdapter adapter)
	{
	}

	public void setTreeViewItemClickListener(OnTreeViewItemClickListener listener)
	{
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}
}
