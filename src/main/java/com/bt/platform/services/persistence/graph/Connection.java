/*
 * Wraps an OrientDB document database handle together with its graph schema and data source
 * configuration, and keeps one such wrapper per thread so that static accessors can reach the
 * current database, schema, storage and transaction. Construction normally begins a transaction.
 * On data grid configurations, beginTx can nest a ClientTransaction under an active one, and close
 * ends the innermost transaction and then walks up through each parent. The static accessors read
 * the thread's slot directly, so a connection must already be set on the calling thread.
 */
package com.bt.platform.services.persistence.graph;

import com.bt.platform.domain.model.graph.metadata.SchemaDefinition;
import com.bt.platform.orientdb.storage.client.ClientTransaction;
import com.bt.platform.orientdb.storage.client.DataGridStorageClient;
import com.bt.platform.services.persistence.graph.config.DataSourceConfiguration;
import com.bt.platform.utils.logger.Logger;
import com.orientechnologies.orient.core.db.ODatabaseRecordThreadLocal;
import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;
import com.orientechnologies.orient.core.tx.OTransaction;
import com.orientechnologies.orient.core.tx.OTransactionOptimistic;

import java.io.Closeable;

public final class Connection implements Closeable {
		
	private static Logger logger = Logger.getLogger(Connection.class);
	
	/**
	 * Per-thread slot. It is filled by set() and by GraphPersistenceService.connection(), and
	 * emptied by close().
	 */
	static ThreadLocal<Connection> connectionCtx = new ThreadLocal<Connection>();
	
	/**
	 * Package-visible because GraphSchemaImpl reads the storage through it.
	 */
	ODatabaseDocumentTx conn;
	
	private GraphSchema schema;
	private DataSourceConfiguration dsConfig;
	
	Connection(ODatabaseDocumentTx conn,GraphSchema schema,DataSourceConfiguration dsConfig) {
		this(conn,schema,dsConfig,true);		
	}
	
	/**
	 * GraphSchemaImpl.create reaches this with beginTx false, through connection(false), so that
	 * schema creation does not open a transaction.
	 */
	Connection(ODatabaseDocumentTx conn,GraphSchema schema,DataSourceConfiguration dsConfig,boolean beginTx) {
		this.conn = conn;
		this.schema = schema;
		this.dsConfig = dsConfig;
		if(beginTx) {
			beginTx();
		}		
	}
	
	/**
	 * Besides filling this class's slot, also binds the database to OrientDB's record thread-local
	 * so that library code on this thread uses it.
	 */
	public static void set(Connection conn) {
		connectionCtx.set(conn);
		ODatabaseRecordThreadLocal.INSTANCE.set(conn.conn);
	}
	
	public static Connection current() {
		return connectionCtx.get();
	}
	
	public static ODatabaseDocumentTx connection() {
		return connectionCtx.get().conn;
	}
	
	public static DataGridStorageClient getStorage() {
		// The cast through Object lets the compiler accept the conversion. A ClassCastException is
		// raised at run time if the storage is not a DataGridStorageClient.
		return (DataGridStorageClient)(Object)connection().getStorage();
	}
	
	public static SchemaDefinition getSchemaDefinition() {
		return connectionCtx.get().schema.getSchemaDefinition();
	}
	
	public static GraphSchema getSchema() {
		return connectionCtx.get().schema;
	}
	
	public static DataSourceConfiguration getDataSourceConfig() {
		return connectionCtx.get().dsConfig; 
	}
	
	public OTransaction getTx() {
		return conn.getTransaction();
	}
	
	/**
	 * Returns null for non data grid configurations and for transactions that are not
	 * ClientTransaction; that null is what stops the parent loop in close.
	 */
	private ClientTransaction getParentTx(OTransaction tx) {
		if((!dsConfig.isDataGridStorageClient() && !dsConfig.isDataGridStorage()) || !(tx instanceof ClientTransaction)) {
			return null;
		}
		return ((ClientTransaction)tx).getParent();		
	}
	
	public static OTransaction currentTx() {
		return connectionCtx.get().getTx();
	}
	
	/**
	 * Returns whether a new transaction was begun, and callers commit only when it is true. With
	 * an active transaction and startNew false, it returns false. With startNew true on data grid
	 * storage, it begins a ClientTransaction whose parent is the active one and returns true. On a
	 * plain configuration, startNew is ignored while a transaction is active.
	 */
	public boolean beginTx(boolean startNew) {
		OTransaction tx = conn.getTransaction();
		if(tx != null && tx.isActive()) {
			if(startNew && (dsConfig.isDataGridStorageClient() || dsConfig.isDataGridStorage())) {
				tx = new ClientTransaction(conn,(ClientTransaction)tx);
				conn.begin(tx);
				return true;
			}
			return false;
		}
		if(dsConfig.isDataGridStorageClient() || dsConfig.isDataGridStorage()) {
			tx = new ClientTransaction(conn);
		}else {
			tx = new OTransactionOptimistic(conn);
		}		
		conn.begin(tx);
		return true;
	}
	
	public boolean beginTx() {
		return beginTx(false);
	}

	@Override
	public void close() {
		close(false);		
	}
	
	/**
	 * Ends the innermost transaction first, then each parent in turn with the same outcome;
	 * failures are logged and the database is still closed and the thread slot cleared; a failed
	 * commit of the innermost transaction is then rethrown.
	 */
	public void close(boolean rollback) {		
		if(logger.isDebugEnabled()) {
			logger.debug("Closing graphDB connection: rollback active tx:"+rollback);
		}		
		RuntimeException commitFailure = null;
		OTransaction tx = conn.getTransaction();
		if(tx != null) {
			try {
				if(rollback) {
					tx.rollback();
				}else {					
					tx.commit();
				}				
			} catch (Exception e) {
				logger.error("Exception in tx commit/rollback:"+tx,e);
				if(!rollback) {
					commitFailure = e instanceof RuntimeException ? (RuntimeException)e : new RuntimeException(e);
				}
			}
			OTransaction parent = tx;
			// Given inner transaction B nested in A, B was handled above; the loop then gets A,
			// resumes it and ends it the same way, and stops when getParentTx returns null.
			while((parent = getParentTx(parent)) !=null) {
				((ClientTransaction)parent).resume();
				// Failures of parent transactions are only logged; only a failed commit of the
				// innermost transaction reaches the caller.
				try {
					if(rollback) {						
						parent.rollback();
					}else {
						parent.commit();
					}					
				} catch (Exception e) {
					logger.error("Exception in parent tx commit/rollback:"+tx,e);
				}				
			}
		}
		// Exceptions from closing are swallowed so that the thread slot is still cleared.
		try{conn.close();}catch(Exception e) {}		
		// With the slot empty, the next connection() call on this thread opens a fresh database.
		connectionCtx.remove();		
		if(commitFailure != null) {
			throw commitFailure;
		}
	}
	
	
}
