package org.com.tree_view;

public class Element
{
	private int id;

	public Element(String text, int level, int id, int parentId, boolean hasChildren, boolean isExpanded)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}
}
