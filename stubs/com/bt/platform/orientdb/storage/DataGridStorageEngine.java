/*
 * Stand-in for the maker's graph database library (not served by any registry): the OrientDB storage engine of
 * scheme "plocaldg" (data-grid storage). The stand-in keeps a data-grid database in OrientDB's paginated local
 * storage of this JVM, at the URL's path.
 */
package com.bt.platform.orientdb.storage;

import com.orientechnologies.orient.core.Orient;
import com.orientechnologies.orient.core.config.OGlobalConfiguration;
import com.orientechnologies.orient.core.db.ODatabaseRecordThreadLocal;
import com.orientechnologies.orient.core.engine.OEngineAbstract;
import com.orientechnologies.orient.core.exception.OStorageException;
import com.orientechnologies.orient.core.storage.OStorage;
import com.orientechnologies.orient.core.storage.cache.OReadCache;
import com.orientechnologies.orient.core.storage.cache.local.O2QCache;

import java.io.IOException;
import java.util.Map;

public class DataGridStorageEngine extends OEngineAbstract {
	public static final String NAME = "plocaldg";

	private final O2QCache readCache = new O2QCache(OGlobalConfiguration.DISK_CACHE_SIZE.getValueAsLong() * 1024 * 1024
			* (100 - OGlobalConfiguration.DISK_WRITE_CACHE_PART.getValueAsInteger()) / 100,
			OGlobalConfiguration.DISK_CACHE_PAGE_SIZE.getValueAsInteger() * 1024, true,
			OGlobalConfiguration.DISK_CACHE_PINNED_PAGES.getValueAsInteger());

	/** Registers the engine with OrientDB, once. */
	public static synchronized void register() {
		if (orient().getEngine(NAME) == null) {
			orient().registerEngine(new DataGridStorageEngine());
		}
	}

	/**
	 * OrientDB, started with its thread-local database holder loaded first: on a JVM without a JavaScript engine its
	 * start logs a warning through that holder, which must not be half made then.
	 */
	protected static Orient orient() {
		ODatabaseRecordThreadLocal.INSTANCE.getIfDefined();
		return Orient.instance();
	}

	public String getName() {
		return NAME;
	}

	public boolean isShared() {
		return true;
	}

	public OStorage createStorage(String url, Map<String, String> parameters) {
		try {
			return newStorage(url, getMode(parameters), generateStorageId(), readCache);
		} catch (IOException e) {
			throw new OStorageException("Unable to open storage " + url + " of engine " + getName(), e);
		}
	}

	protected OStorage newStorage(String url, String mode, int id, OReadCache cache) throws IOException {
		return new Storage(url, url, mode, id, cache);
	}

	public void shutdown() {
		super.shutdown();
		readCache.clear();
	}
}
