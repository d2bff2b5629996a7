/*
 * Stand-in for the maker's utilities library (not served by any registry): an unsynchronized last-in first-out
 * stack on an ArrayList; index 0 is the bottom, size() - 1 the top.
 */
package com.bt.platform.utils.collections;

import java.util.ArrayList;
import java.util.EmptyStackException;

public class Stack<E> extends ArrayList<E> {
	public Stack() {
		super();
	}

	public E push(E item) {
		add(item);
		return item;
	}

	/** Removes and returns the top; EmptyStackException when empty. */
	public E pop() {
		if (isEmpty()) {
			throw new EmptyStackException();
		}
		return remove(size() - 1);
	}

	/** Returns the top without removing it; EmptyStackException when empty. */
	public E peek() {
		if (isEmpty()) {
			throw new EmptyStackException();
		}
		return get(size() - 1);
	}

	public boolean empty() {
		return isEmpty();
	}
}
