/*
 * Stand-in for the maker's utilities library (not served by any registry): a pool of objects made by
 * newObject(). It keeps up to size free objects; a blocking pool hands out at most size objects at once and
 * makes acquire() wait for a release, a non-blocking one makes a new object when none is free.
 */
package com.bt.platform.utils.pool;

import java.util.ArrayDeque;
import java.util.Deque;

public abstract class ObjectPool<T> {
	private final int size;
	private final boolean blocking;
	private final Deque<T> free = new ArrayDeque<T>();
	/** Objects handed out and not yet released. */
	private int inUse;

	/**
	 * @param size number of objects the pool keeps (and, when blocking, the most handed out at once; a blocking
	 *            pool with size 0 or less has no limit)
	 * @param blocking whether acquire() waits for a release when size objects are out
	 * @param createNow whether to fill the pool here; otherwise createPool() does, once the subclass is ready
	 */
	protected ObjectPool(int size, boolean blocking, boolean createNow) {
		this.size = size;
		this.blocking = blocking;
		if (createNow) {
			createPool();
		}
	}

	/** Makes the objects that the pool hands out. */
	protected abstract T newObject();

	/** Fills the pool up to size free objects. */
	public synchronized void createPool() {
		while (free.size() + inUse < size) {
			free.push(newObject());
		}
	}

	/** Hands out a free object, or a new one; returns null if interrupted while waiting on a blocking pool. */
	public synchronized T acquire() {
		while (free.isEmpty() && blocking && size > 0 && inUse >= size) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		T obj = free.isEmpty() ? newObject() : free.pop();
		inUse++;
		return obj;
	}

	/** Takes an object back; one beyond the pool's size is dropped. */
	public synchronized void release(T obj) {
		if (obj == null) {
			return;
		}
		if (inUse > 0) {
			inUse--;
		}
		if (free.size() < size || (blocking && size <= 0)) {
			free.push(obj);
		}
		notifyAll();
	}
}
