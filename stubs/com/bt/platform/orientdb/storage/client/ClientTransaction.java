/*
 * Stand-in for the maker's graph database library (not served by any registry): an OrientDB optimistic transaction
 * on data-grid storage that can be suspended and resumed, and nested in a parent, which it suspends when begun. A
 * suspended transaction is not active and keeps its work when the database begins another transaction over it.
 */
package com.bt.platform.orientdb.storage.client;

import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;
import com.orientechnologies.orient.core.tx.OTransactionOptimistic;

public class ClientTransaction extends OTransactionOptimistic {
	private final ClientTransaction parent;
	private boolean suspended;

	public ClientTransaction(ODatabaseDocumentTx database) {
		this(database, null);
	}

	public ClientTransaction(ODatabaseDocumentTx database, ClientTransaction parent) {
		super(database);
		this.parent = parent;
		if (parent != null) {
			parent.suspend();
		}
	}

	/** The transaction this one is nested in, or null. */
	public ClientTransaction getParent() {
		return parent;
	}

	public void suspend() {
		suspended = true;
	}

	public void resume() {
		suspended = false;
	}

	public boolean isActive() {
		return !suspended && super.isActive();
	}

	public void rollback(boolean force, int commitLevelDiff) {
		if (!suspended) {
			super.rollback(force, commitLevelDiff);
		}
	}
}
