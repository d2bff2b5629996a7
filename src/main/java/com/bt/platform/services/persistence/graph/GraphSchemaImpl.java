/*
 * Adapts the gremlin structure schema to GraphSchema. Before delegating element creation, schema
 * creation and truncation, it makes sure the thread has a connection through the owning Graph.
 * create runs outside any active client transaction by suspending it and resuming it afterwards.
 * truncate begins a transaction only when none is active and commits only the one it began.
 */
package com.bt.platform.services.persistence.graph;

import com.bt.platform.domain.model.graph.Element;
import com.bt.platform.domain.model.graph.metadata.ClassDefinition;
import com.bt.platform.domain.model.graph.metadata.SchemaDefinition;
import com.bt.platform.orientdb.storage.Storage;
import com.bt.platform.orientdb.storage.client.ClientTransaction;
import com.bt.platform.services.persistence.graph.config.SchemaConfiguration;
import com.bt.platform.utils.logger.Logger;
import com.orientechnologies.orient.core.tx.OTransaction;

final class GraphSchemaImpl implements GraphSchema {
	
	private static Logger logger = Logger.getLogger(GraphSchemaImpl.class);

	private com.bt.platform.orientdb.query.gremlin.structure.GraphSchema schemaImpl;
	
	private Graph g;
	
	private SchemaConfiguration schemaConfig;
	
	GraphSchemaImpl(com.bt.platform.orientdb.query.gremlin.structure.GraphSchema schemaImpl,SchemaConfiguration schemaConfig,Graph g){
		this.schemaImpl = schemaImpl;
		this.schemaConfig = schemaConfig;
		this.g = g;
	}
	
	@Override
	public ClassDefinition getClassDefinition(Object identity) {
		return schemaImpl.getClassDefinition(identity);
	}
	
	@Override
	public SchemaDefinition getSchemaDefinition() {
		return schemaImpl.getSchemaDefinition();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends Element> T createElement(Class<T> elementClass,Object...params) {
		g.connection();		
		return schemaImpl.createElement(elementClass, params);		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends Element> T createElement(String schemaClassName,Object...params) {
		g.connection();
		return (T)schemaImpl.createElement(schemaClassName, params);
	}

	@Override
	public final void create() {	
		//suspend any running transaction while creating database objects
		Connection conn = g.connection(false);
		boolean isSuspended = false;
		OTransaction tx = conn.getTx();
		// Only a ClientTransaction is suspended; an active OTransactionOptimistic stays active
		// during creation.
		if(conn.getTx().isActive() && tx instanceof ClientTransaction) {
			((ClientTransaction)tx).suspend();
			isSuspended = true;
		}
		schemaImpl.create();		
		// Upload happens only when a schema path is configured and the storage is the platform
		// Storage. A failed upload is logged, and the created schema is kept.
		if(schemaConfig.getPath() != null && conn.conn.getStorage() instanceof Storage) {
			try {
				((Storage)conn.conn.getStorage()).uploadSchema(schemaConfig.getPath());
			}catch(Exception e) {
				logger.error("Failed to upload schema:"+schemaConfig.getPath(),e);
			}
		}
		// Resumes only a transaction this method suspended.
		if(isSuspended) {
			((ClientTransaction)tx).resume();
		}
	}

	@Override
	public void truncate(Class<?> schemaClass) {
		Connection conn = g.connection();
		// If an outer transaction is active, the truncation joins it and is committed by its
		// owner.
		boolean txStarted = conn.beginTx();
		schemaImpl.truncate(schemaClass);
		if(txStarted) {
			conn.getTx().commit();
		}		
	}

	@Override
	public void truncate(String schemaClassName) {
		Connection conn = g.connection();
		boolean txStarted = conn.beginTx();
		schemaImpl.truncate(schemaClassName);
		if(txStarted) {
			conn.getTx().commit();
		}		
	}
}
