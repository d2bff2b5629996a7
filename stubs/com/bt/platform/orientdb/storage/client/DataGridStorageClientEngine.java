/*
 * Stand-in for the maker's graph database library (not served by any registry): the OrientDB storage engine of
 * scheme "dg-client", whose storages are DataGridStorageClients.
 */
package com.bt.platform.orientdb.storage.client;

import com.bt.platform.orientdb.storage.DataGridStorageEngine;
import com.orientechnologies.orient.core.storage.OStorage;
import com.orientechnologies.orient.core.storage.cache.OReadCache;

import java.io.IOException;

public class DataGridStorageClientEngine extends DataGridStorageEngine {
	public static final String NAME = "dg-client";

	/** Registers the engine with OrientDB, once. */
	public static synchronized void register() {
		if (orient().getEngine(NAME) == null) {
			orient().registerEngine(new DataGridStorageClientEngine());
		}
	}

	public String getName() {
		return NAME;
	}

	protected OStorage newStorage(String url, String mode, int id, OReadCache cache) throws IOException {
		return new DataGridStorageClient(url, url, mode, id, cache);
	}
}
