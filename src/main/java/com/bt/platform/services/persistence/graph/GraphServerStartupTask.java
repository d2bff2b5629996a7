/*
 * Runs at startup. It registers the data grid storage engines, then for each configured schema
 * file registers the schema, opens a DataGridGraph through TinkerPop's GraphFactory, wraps it in
 * GraphPersistenceService, registers both graphs under the schema name, and creates the schema.
 * The connection opened for each schema is closed in a finally block, committing its work.
 * Optionally it starts an embedded OrientDB server from ORIENTDB_HOME, and it adds a JVM shutdown
 * hook that stops that server.
 */
package com.bt.platform.services.persistence.graph;

import com.bt.platform.domain.model.graph.metadata.SchemaDefinition;
import com.bt.platform.orientdb.query.gremlin.structure.AbstractGraph;
import com.bt.platform.orientdb.query.gremlin.structure.DataGridGraph;
import com.bt.platform.orientdb.storage.DataGridStorageEngine;
import com.bt.platform.orientdb.storage.client.DataGridStorageClientEngine;
import com.bt.platform.services.Task;
import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.services.persistence.graph.config.SchemaConfiguration;
import com.bt.platform.services.utils.ShutdownCallback;
import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;
import com.bt.platform.utils.logger.Logger;
import com.orientechnologies.orient.server.OServer;
import com.orientechnologies.orient.server.OServerMain;

import java.util.HashMap;
import java.util.Map;

import org.apache.tinkerpop.gremlin.structure.util.GraphFactory;

public final class GraphServerStartupTask implements Task,ShutdownCallback {
	
	private static Logger logger = Logger.getLogger(GraphServerStartupTask.class);

	private static final String GRAPH_SCHEMA_CONFIG = "config.persistence.graphdb.GraphConfigMBean";
	
	private static final String DEFAULT_GRAPH_SCHEMA_CONFIG = "platform.persistence.graphdb.GraphConfigMBean";
	
	/**
	 * Static, so the configuration is read from the same MBean on every run.
	 */
	private static GraphConfigMBean mBean = new GraphConfigMBean();
	
	/**
	 * Static, so that executeShutdown, including from the shutdown hook, sees the started server.
	 */
	private static OServer server;
		
	@Override
	public Object execute(Object[] args) throws ServiceException {
		System.setProperty("lazyset.workOnStream", "false");
		// Registered once, before any schema's graph is opened.
		DataGridStorageEngine.register();
		DataGridStorageClientEngine.register();
		String[] schemaConfigFiles = mBean.getSchemaConfigFiles();		
		// An exception for one schema leaves the loop after the finally block, so the remaining
		// schemas are not set up.
		for(int i=0;i< schemaConfigFiles.length;i++) {
			try {
				//register schema definitions
				SchemaDefinition schemaDef = SchemaManager.getInstance().addSchemaConfiguration(schemaConfigFiles[i]);	
				String schemaName = schemaDef.getName();				
				SchemaConfiguration schemaConfig = SchemaManager.getInstance().getSchemaConfiguration(schemaName);			
				//register graph services				
				Map<String, String> config = new HashMap<String, String>();
	            config.put("gremlin.graph", DataGridGraph.class.getName());
	            config.put("schemaName", schemaName);
	            // gremlin.graph names the class GraphFactory instantiates, and schemaName is
	            // passed to it in the same configuration map.
	            org.apache.tinkerpop.gremlin.structure.Graph graphImpl = GraphFactory.open(config);	            
				//initialize graph by loading provider implementation
				Graph g = new GraphPersistenceService(schemaConfig,(com.bt.platform.orientdb.query.gremlin.structure.Graph)graphImpl);
				//add the graph instance to the schema
				SchemaManager.getInstance().addGraph(schemaName, g);
				
				// The same instance is also registered with the gremlin structure SchemaManager,
				// which takes it as AbstractGraph.
				com.bt.platform.orientdb.query.gremlin.structure.SchemaManager.getInstance().addGraph(schemaName, (AbstractGraph)graphImpl);
				
				//create or upload the schema
				g.getSchema().create();				
			}finally {
				// close() commits whatever create did on this thread and empties the slot, so the
				// next schema starts with a fresh connection.
				if(Connection.current() != null) {
					Connection.current().close();
				}				
			}
		}
		
		if(mBean.startServer()) {
			try {			
				// ORIENTDB_HOME is required; the server configuration file is taken from its
				// config folder.
				String serverRoot = System.getenv("ORIENTDB_HOME");
				if(serverRoot == null) {
					throw new RuntimeException("ORIENTDB_HOME environment variable not defined");
				}		
				System.setProperty("orientdb.config.file",serverRoot+"/config/orientdb-server-config.xml");			
				server = OServerMain.create();
				server.startup();
				server.activate();
			}catch(Exception e) {
				logger.error("Unable to start server",e);
				throw new RuntimeException("Unable to start server",e);
			}
			logger.info("GraphDB started in server mode");
		}		
		// Added whether or not a server was started; executeShutdown does nothing when server is
		// null.
		addShutdownHook();
		return null;
	}
	
	static class GraphConfigMBean extends AbstractPropertyDescriptorMBean {

		protected GraphConfigMBean() {
			super(GRAPH_SCHEMA_CONFIG,DEFAULT_GRAPH_SCHEMA_CONFIG);
		}
		
		/**
		 * The server starts only when the startServer property is set; the default is false.
		 */
		boolean startServer() {
			return getProperty("startServer",false);
		}
		
		/**
		 * With schema.names set to "a,b", the file names come from properties schema.a and
		 * schema.b. Names are not trimmed, so "a, b" looks up "schema. b". A missing file
		 * property, or a missing schema.names, throws.
		 */
		String[] getSchemaConfigFiles() {
			String schemaConfigNames = getProperty("schema.names",null);
			if(schemaConfigNames != null) {
				String[] schemaConfigNamesArr = schemaConfigNames.split(",");
				String[] configFileNames = new String[schemaConfigNamesArr.length];
				for(int i=0;i<configFileNames.length;i++){
					configFileNames[i] = getProperty("schema."+schemaConfigNamesArr[i],null);
					if(configFileNames[i] == null) {
						throw new RuntimeException("No config file specified for schema:"+schemaConfigNamesArr[i]);
					}				
				}
				return configFileNames;
			}
			throw new RuntimeException("No schema names specified");
		}
	}

	private void addShutdownHook() {
		// Setting the system property disableShutdownHooks to true skips the hook; executeShutdown
		// can still be called directly through ShutdownCallback.
		if(!Boolean.getBoolean("disableShutdownHooks")) {			
			Runtime.getRuntime().addShutdownHook(new Thread() {			
				public void run() {		
					executeShutdown(null);
				}
			});
		}
	}
	
	@Override
	public void executeShutdown(String options) {		
		// Errors during server shutdown are swallowed.
		try {
			if(server != null) {
				server.shutdown();
			}			
		}catch(Exception e) {
			//do nothing
		}		
	}
}
