/*
 * Stand-in for the maker's graph database library (not served by any registry): a document database opened on a
 * URL; its storage comes from the engine the URL's scheme names (plocaldg, dg-client, or OrientDB's own).
 */
package com.bt.platform.orientdb.storage;

import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;

public class DatabaseDocumentTx extends ODatabaseDocumentTx {

	public DatabaseDocumentTx(String url) {
		super(url);
	}
}
