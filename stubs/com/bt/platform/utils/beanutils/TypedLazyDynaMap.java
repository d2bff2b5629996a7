/*
 * Stand-in for the maker's utilities library (not served by any registry): a commons-beanutils LazyDynaMap that
 * remembers the declared type of each property and the element type of collection properties. A collection
 * property is created as a TypedArrayList of its element type, and grows with new instances of that type.
 */
package com.bt.platform.utils.beanutils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.LazyDynaMap;

public class TypedLazyDynaMap extends LazyDynaMap {
	private final Map<String, Class<?>> types = new HashMap<String, Class<?>>();
	private final Map<String, Class<?>> collectionTypes = new HashMap<String, Class<?>>();

	public TypedLazyDynaMap() {
		super();
	}

	/** Declares the property's type; a property without a value gets LazyDynaMap's default for the type. */
	@Override
	public void add(String name, Class<?> type) {
		super.add(name, type);
		types.put(name, type);
	}

	/** Declares the property as a list of elementType; a property without a value gets an empty TypedArrayList. */
	public void addCollectionType(String name, Class<?> elementType) {
		if (name == null) {
			throw new IllegalArgumentException("Property name is missing.");
		}
		collectionTypes.put(name, elementType);
		if (getMap().get(name) == null) {
			set(name, newList(elementType));
		}
	}

	/** The element type declared for the property, or null. */
	public Class<?> getCollectionType(String name) {
		return collectionTypes.get(name);
	}

	/** Gives the declared type (else the value's) and, for a collection property, its element type. */
	@Override
	public DynaProperty getDynaProperty(String name) {
		Class<?> type = types.get(name);
		Class<?> elementType = collectionTypes.get(name);
		if (type == null && elementType == null) {
			return super.getDynaProperty(name);
		}
		if (type == null) {
			Object value = getMap().get(name);
			type = value != null ? value.getClass() : TypedArrayList.class;
		}
		return new DynaProperty(name, type, elementType);
	}

	@Override
	protected Object createIndexedProperty(String name, Class<?> type) {
		Class<?> elementType = collectionTypes.get(name);
		if (elementType != null && type.isAssignableFrom(TypedArrayList.class)) {
			return newList(elementType);
		}
		return super.createIndexedProperty(name, type);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Object newList(Class<?> elementType) {
		return new TypedArrayList(elementType);
	}
}
