/*
 * Click handler that keeps the adapter's visible list in step with a tap. It edits that list in
 * place around the tapped position, notifies the adapter and then reports the tap. A tap on a leaf
 * is only reported.
 */
package org.com.tree_view;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * A tap on a branch opens it (its children follow it, closed) or closes it (everything below it
 * goes); every tap is then reported with the element's id.
 */
public class TreeViewItemClickListener implements AdapterView.OnItemClickListener
{
	public interface OnTreeViewItemClickListener
	{
		void onClickItem(int id, boolean hasChildren);
	}

	private TreeViewAdapter treeViewAdapter;
	private OnTreeViewItemClickListener listener;

	public TreeViewItemClickListener(TreeViewAdapter treeViewAdapter)
	{
		this.treeViewAdapter = treeViewAdapter;
	}

	public void setTreeViewItemClickListener(OnTreeViewItemClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Element element = (Element) treeViewAdapter.getItem(position);
		ArrayList<Element> elements = treeViewAdapter.getElements();

		if (element.isHasChildren())
		{
			if (element.isExpanded())
			{
				element.setExpanded(false);
				// 收起：删除其后所有层级更深的节点
				while (position + 1 < elements.size()
						&& elements.get(position + 1).getLevel() > element.getLevel())
				{
					// Removed descendants are marked closed, so reopening their parent later shows
					// them closed.
					elements.remove(position + 1).setExpanded(false);
				}
			}
			else
			{
				element.setExpanded(true);
				// 展开：插入直接子节点
				int i = 1;
				// Children are taken in elementsData order and inserted one after another; for
				// example, a branch at position 2 gets its children at 3, 4 and on.
				for (Element child : treeViewAdapter.getElementsData())
				{
					if (child.getParendId() == element.getId())
					{
						elements.add(position + i, child);
						i++;
					}
				}
			}
			treeViewAdapter.notifyDataSetChanged();
		}

		// The listener must be set before any tap, or this call throws.
		listener.onClickItem(element.getId(), element.isHasChildren());
	}
}
