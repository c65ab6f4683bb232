/*
 * Adapter for a collapsible tree list. It draws only the elements in the visible list, each row
 * indented by level and marked as a leaf, an open branch or a closed branch. It also keeps the
 * full element list, so the click listener can find children when a branch opens. Both lists are
 * held by reference, changed in place by the listener, and shown after notifyDataSetChanged.
 */
package org.com.tree_view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevex.R;

import java.util.ArrayList;

/**
 * Shows the visible elements (elements), indented by level; elementsData holds every element of
 * the tree, in depth-first order, for opening branches.
 */
public class TreeViewAdapter extends BaseAdapter
{
	/**
	 * Pixels of left padding per level; level 2 gets 80.
	 */
	private static final int INDENT_PX = 40;

	private ArrayList<Element> elements;
	private ArrayList<Element> elementsData;
	private LayoutInflater inflater;

	public TreeViewAdapter(ArrayList<Element> elements, ArrayList<Element> elementsData, LayoutInflater inflater)
	{
		this.elements = elements;
		this.elementsData = elementsData;
		this.inflater = inflater;
	}

	public ArrayList<Element> getElements()
	{
		return elements;
	}

	public ArrayList<Element> getElementsData()
	{
		return elementsData;
	}

	@Override
	public int getCount()
	{
		return elements.size();
	}

	@Override
	public Object getItem(int position)
	{
		return elements.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so an item's id changes as branches open and close.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.fragment_words_dict_treeview_item, parent, false);
		}
		Element element = elements.get(position);
		// Only the left padding changes; the other sides are read back so the layout's own values
		// stay.
		convertView.setPadding(INDENT_PX * element.getLevel(), convertView.getPaddingTop(),
				convertView.getPaddingRight(), convertView.getPaddingBottom());

		// Leaves always get the node mark; branches show open or closed by their expanded flag.
		int mark = R.drawable.list_node;
		if (element.isHasChildren())
		{
			mark = element.isExpanded() ? R.drawable.list_open : R.drawable.list_close;
		}
		((ImageView) convertView.findViewById(R.id.disclosureImg)).setImageResource(mark);
		((TextView) convertView.findViewById(R.id.contentText)).setText(element.getContentText());
		return convertView;
	}
}
