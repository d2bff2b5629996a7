/*
 * Stand-in for the maker's utilities library (not served by any registry): an ArrayList that takes only elements of
 * its element type (or null) and throws ClassCastException for any other.
 */
package com.bt.platform.utils.beanutils;

import java.util.ArrayList;
import java.util.Collection;

public class TypedArrayList<E> extends ArrayList<E> {
	private final Class<E> elementType;

	public TypedArrayList(Class<E> elementType) {
		if (elementType == null) {
			throw new IllegalArgumentException("Element type is null");
		}
		this.elementType = elementType;
	}

	@Override
	public boolean add(E element) {
		return super.add(check(element));
	}

	@Override
	public void add(int index, E element) {
		super.add(index, check(element));
	}

	@Override
	public E set(int index, E element) {
		return super.set(index, check(element));
	}

	@Override
	public boolean addAll(Collection<? extends E> elements) {
		for (E element : elements) {
			check(element);
		}
		return super.addAll(elements);
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> elements) {
		for (E element : elements) {
			check(element);
		}
		return super.addAll(index, elements);
	}

	private E check(E element) {
		if (element != null && !elementType.isInstance(element)) {
			throw new ClassCastException(element.getClass().getName() + " is not a " + elementType.getName());
		}
		return element;
	}
}
