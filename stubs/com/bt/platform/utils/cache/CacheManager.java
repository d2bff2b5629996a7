/*
 * Stand-in for the maker's utilities library (not served by any registry): the process-wide set of named
 * in-memory caches, each made on first request.
 */
package com.bt.platform.utils.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheManager {
	private static final CacheManager instance = new CacheManager();

	private final Map<String, Cache> caches = new ConcurrentHashMap<String, Cache>();

	private CacheManager() {
	}

	public static CacheManager getInstance() {
		return instance;
	}

	public Cache getCache(String name) {
		return caches.computeIfAbsent(name, n -> new Cache());
	}

	/**
	 * The cache named name, made like the template cache; these in-memory caches have no settings of their own,
	 * so that is a new empty cache.
	 */
	public Cache getCache(String name, String template) {
		return getCache(name);
	}
}
