/*
 * Thin wrapper over a database transaction. begin starts a transaction through the database and
 * captures it, and commit, rollback and getId act on that captured transaction, so begin must be
 * called first.
 */
package com.bt.platform.services.persistence.graph;

import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;
import com.orientechnologies.orient.core.tx.OTransaction;

public final class GraphTransaction {
	
	private ODatabaseDocumentTx conn;
	
	private OTransaction txImpl;
	
	GraphTransaction(ODatabaseDocumentTx conn){
		this.conn = conn;
	}
	
	public void begin() {
		conn.begin();
		txImpl = conn.getTransaction();
	}
	
	public void commit() {
		txImpl.commit();
	}
	
	public int getId() {
		return txImpl.getId();
	}
	
	public void rollback() {
		txImpl.rollback();
	}
}
