/*
 * A generic tree that starts as a single root node holding data, with an empty child list to add
 * to.
 */
package com.mivevex.util;

import java.util.ArrayList;
import java.util.List;

public class UtilTreeBase<T>
{
	public static class Node<T>
	{
		public T data;
		public Node<T> parent;
		public List<Node<T>> children;
	}

	public Node<T> root;

	public UtilTreeBase(T data)
	{
		root = new Node<T>();
		root.data = data;
		root.children = new ArrayList<Node<T>>();
	}
}
