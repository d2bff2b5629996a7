/*
 * Stand-in for the maker's graph database library (not served by any registry): a data-grid database as its clients
 * (scheme "dg-client") reach it. The stand-in's grid is this JVM, so a client attaches to the database's OrientDB
 * paginated local storage at the URL's path; a data-grid member's Storage open in this JVM under the same name is
 * shared with it.
 */
package com.bt.platform.orientdb.storage.client;

import com.orientechnologies.orient.core.storage.cache.OReadCache;
import com.orientechnologies.orient.core.storage.impl.local.paginated.OLocalPaginatedStorage;

import java.io.IOException;

public class DataGridStorageClient extends OLocalPaginatedStorage {

	public DataGridStorageClient(String name, String filePath, String mode, int id, OReadCache readCache)
			throws IOException {
		super(name, filePath, mode, id, readCache);
	}
}
