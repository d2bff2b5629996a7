/*
 * Stand-in for the maker's utilities library (not served by any registry): a named in-memory cache; an entry
 * put as eternal survives purge(), every other entry is dropped by it.
 */
package com.bt.platform.utils.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Cache {
	private final Map<Object, Entry> entries = new LinkedHashMap<Object, Entry>();

	Cache() {
	}

	public synchronized Object get(Object key) {
		Entry entry = entries.get(key);
		return entry != null ? entry.value : null;
	}

	public synchronized void put(Object key, Object value) {
		put(key, value, false);
	}

	public synchronized void put(Object key, Object value, boolean eternal) {
		entries.put(key, new Entry(value, eternal));
	}

	public synchronized void remove(Object key) {
		entries.remove(key);
	}

	/** Drops every entry that was not put as eternal. */
	public synchronized void purge() {
		Iterator<Entry> it = entries.values().iterator();
		while (it.hasNext()) {
			if (!it.next().eternal) {
				it.remove();
			}
		}
	}

	/** A copy of the keys, in the order they were first put. */
	public synchronized List getKeys() {
		return new ArrayList<Object>(entries.keySet());
	}

	private static final class Entry {
		final Object value;
		final boolean eternal;

		Entry(Object value, boolean eternal) {
			this.value = value;
			this.eternal = eternal;
		}
	}
}
