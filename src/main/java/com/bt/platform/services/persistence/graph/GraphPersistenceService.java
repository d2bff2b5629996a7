/*
 * Implements Graph for one schema on top of a gremlin structure graph. Each operation first makes
 * sure the thread holds a Connection to this schema's data source, opening one when there is none
 * or when the current one belongs to another source. Writes begin a transaction only when none is
 * active and commit only the one they began, so inside an outer transaction they join it.
 * TraversalQuery runs as Gremlin and any other query as SQL. Opened connections are handed to the
 * current rule execution context for closing; otherwise closeCurrent must be called.
 */
package com.bt.platform.services.persistence.graph;

import com.bt.platform.domain.model.graph.Element;
import com.bt.platform.orientdb.query.gremlin.GremlinCommand;
import com.bt.platform.orientdb.storage.DatabaseDocumentTx;
import com.bt.platform.services.persistence.Query;
import com.bt.platform.services.persistence.graph.config.DataSourceConfiguration;
import com.bt.platform.services.persistence.graph.config.SchemaConfiguration;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.utils.logger.Logger;
import com.orientechnologies.orient.core.command.OCommandManager;
import com.orientechnologies.orient.core.command.OCommandRequest;
import com.orientechnologies.orient.core.id.ORID;
import com.orientechnologies.orient.core.sql.OCommandSQL;
import com.orientechnologies.orient.graph.gremlin.OCommandGremlin;
import com.orientechnologies.orient.graph.gremlin.OCommandGremlinExecutor;

import java.util.Map;

final class GraphPersistenceService implements Graph {

	private static Logger logger = Logger.getLogger(GraphPersistenceService.class);
	
	private static final String NEW_LINE = System.getProperty("line.separator");
	
	private GraphSchemaImpl schema;
	
	private DataSourceConfiguration datasourceConfig;
	
	private com.bt.platform.orientdb.query.gremlin.structure.Graph graphImpl;
	
	static {
		OCommandManager.instance().registerExecutor(OCommandGremlin.class, OCommandGremlinExecutor.class);
		try {
			Class.forName("com.orientechnologies.orient.jdbc.OrientJdbcDriver");
		} catch (Exception e) {
			logger.error("Unable to load JDBC driver:",e);
		}	
	}	
	
	GraphPersistenceService(SchemaConfiguration schemaConfig,com.bt.platform.orientdb.query.gremlin.structure.Graph graphImpl) {
		// The schema gets a back reference because its element creation, create and truncate go
		// through this graph's connection().
		schema = new GraphSchemaImpl(graphImpl.getSchema(),schemaConfig,this);
		datasourceConfig = schemaConfig.getDatasourceConfig();
		this.graphImpl = graphImpl;
	}
	
	@Override
	public GraphSchema getSchema() {
		return schema;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends Element> T getElement(Object elementKey) {
		// Called for its side effect: a Connection is opened on this thread and a transaction
		// begun if needed.
		connection();
		return (T)graphImpl.getElement(elementKey);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Element> T getElement(String elementId) {
		connection();
		return (T)graphImpl.getElement(elementId);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends Element> T getElement(Object elementKey,boolean ignoreCache) {
		connection();
		return (T)graphImpl.getElement(elementKey,ignoreCache);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Element> T getElement(String elementId,boolean ignoreCache) {
		connection();
		return (T)graphImpl.getElement(elementId,ignoreCache);
	}
	
	@Override
	public Iterable<?> query(Query query) {
		connection();
		OCommandRequest command = null;
		String queryString = query.getQueryString();
		// TraversalQuery selects GremlinCommand; every other Query is run as OCommandSQL with the
		// same parameters.
		if(query instanceof TraversalQuery) {
			command = new GremlinCommand(queryString);
		} else {
			command = new OCommandSQL(queryString);
		}
		return graphImpl.query(command,query.getQueryParameters());
	}	

	@Override
	public Object execute(String script,Map<String,Object> params) {
		Connection conn = connection();
		// If an outer transaction is already active, txStarted is false and nothing is committed
		// here; the owner of the outer transaction commits it.
		boolean txStarted = conn.beginTx();
		Object res = graphImpl.execute(script, params);
		if(txStarted) {
			conn.getTx().commit();
		}
		return res;
	}
	
	@Override
	public Element save(Element element) {
		Connection conn = connection();
		boolean txStarted = conn.beginTx();
		Element ret = graphImpl.save(element);
		if(txStarted) {
			conn.getTx().commit();
		}
		return ret;
	}

	@Override
	public void delete(Element element) {
		Connection conn = connection();
		boolean txStarted = conn.beginTx();
		graphImpl.delete(element);
		if(txStarted) {
			conn.getTx().commit();
		}
	}

	@Override
	public void delete(Object elementKey) {
		Connection conn = connection();
		boolean txStarted = conn.beginTx();
		// The key must be an ORID; any other type fails with ClassCastException.
		graphImpl.delete((ORID)elementKey);
		if(txStarted) {
			conn.getTx().commit();
		}
	}
		
	DataSourceConfiguration getDataSourceConfig() {
		return datasourceConfig;
	}
	
	public Connection getConnection() {
		return Connection.current();
	}
	
	@Override
	public Connection connection() {
		return connection(true);
	}
	
	@Override
	public Connection connection(boolean beginTx) {
		Connection graphConn = Connection.current();
		// A thread holds one database at a time: a connection of another schema's data source is
		// closed, committing its work, and this graph's is opened in its place.
		if(graphConn != null && Connection.getDataSourceConfig() != datasourceConfig) {
			graphConn.close();
			graphConn = null;
		}
		if(graphConn == null) {
			try {
				if(logger.isDebugEnabled()) {
					logger.debug("Opening graphDB connection");
				}
				// Opened with the URL, user and password of this schema's data source; local cache
				// use follows the configuration.
				DatabaseDocumentTx conn = new DatabaseDocumentTx(this.datasourceConfig.getConnectionUrl());
				conn.getLocalCache().setEnable(datasourceConfig.isEnableLocalTxCache());				
				// A missing database is created only for data grid storage. The second exists()
				// check inside synchronized(this) ensures that threads racing through this service
				// create it once. It is closed after creation so the open below runs the same way
				// in every case.
				if(!conn.exists() && datasourceConfig.isDataGridStorage()) {
					synchronized(this) {
						if(!conn.exists()) {
							logger.info("Creating graph database...");
							conn.create();						
							conn.close();
							logger.info("Created graph database");
						}
					}
				}										
				conn.open(datasourceConfig.getUser(), datasourceConfig.getPassword());				
				graphConn = new Connection(conn,schema,datasourceConfig,beginTx);
				// Stored in the thread slot so that later calls on this thread reuse this
				// connection.
				Connection.connectionCtx.set(graphConn);
				
				// The rule execution context, when present, closes the connection with its other
				// resources.
				RuleExecutionContext ruleCtx = RuleExecutionContext.getCurrent();
				if(ruleCtx != null) {
					ruleCtx.registerCloseable(graphConn);
				}else {
					logger.warn("GraphDB connection unmanaged,need to be closed explicitly by invoking close()");
				}
			}catch(Exception e) {
				throw new RuntimeException("Unable to create connection",e);
			}
		}
		return graphConn;
	}
	
	public static void closeCurrent() {
		closeCurrent(false);
	}
	
	/**
	 * Does nothing when the thread has no connection; otherwise it commits, or rolls back when
	 * rollback is true, and clears the thread slot.
	 */
	public static void closeCurrent(boolean rollback) {
		Connection conn = Connection.current();
		if(conn != null) {
			conn.close(rollback);
		}		
	}
	
}
