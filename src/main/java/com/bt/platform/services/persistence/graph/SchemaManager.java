/*
 * Keeps one shared registry of schema configurations and graphs, each keyed by schema name. A
 * configuration loaded from a classpath resource is unmarshalled with Castor and given the five
 * process vertex interfaces. Its class names, from an optional scanned path and then the
 * configured list, go to the graph layer's own SchemaManager, which builds the SchemaDefinition.
 * Graphs are registered separately through addGraph. Names known only through a configuration are
 * therefore absent from getSchemaNames and throw from getGraph until a graph is added.
 */
package com.bt.platform.services.persistence.graph;

import com.bt.platform.domain.model.graph.annotation.SchemaClass;
import com.bt.platform.domain.model.graph.metadata.SchemaDefinition;
import com.bt.platform.services.persistence.graph.config.ClassConfiguration;
import com.bt.platform.services.persistence.graph.config.SchemaConfiguration;
import com.bt.platform.services.persistence.graph.process.ForkJoinProcessGroupVertex;
import com.bt.platform.services.persistence.graph.process.ProcessDesignVertex;
import com.bt.platform.services.persistence.graph.process.ProcessGroupVertex;
import com.bt.platform.services.persistence.graph.process.ProcessVertex;
import com.bt.platform.services.persistence.graph.process.SequenceProcessGroupVertex;
import com.bt.platform.services.utils.xml.castor.CastorUtils;
import com.bt.platform.utils.logger.Logger;

import io.github.lukehutch.fastclasspathscanner.FastClasspathScanner;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SchemaManager {
	
	/**
	 * Eagerly created when the class loads; the private constructor keeps it the only instance.
	 */
	private static SchemaManager instance = new SchemaManager();
	
	private static final String MAPPING_FILE_PATH = "platform/castor/graph-schema-mapping.xml";
	
	private Logger logger = Logger.getLogger(SchemaManager.class);
	
	private Map<String, SchemaConfiguration> schemaConfigs = new HashMap<String, SchemaConfiguration>();
	private Map<String, Graph> graphs = new HashMap<String, Graph>();
	
	public static SchemaManager getInstance(){
		return instance;
	}
	
	private SchemaManager(){	
	}
	
	/**
	 * Returns the live key view of the graphs map, so it reflects later addGraph calls, and
	 * removing a name through it removes that graph.
	 */
	public Set<String> getSchemaNames(){
		return graphs.keySet();
	}
	
	public SchemaConfiguration getSchemaConfiguration(String schemaName){
		return schemaConfigs.get(schemaName);
	}
	
	/**
	 * Unlike getSchemaConfiguration, which returns null for an unknown name, this throws.
	 */
	public Graph getGraph(String schemaName){
		Graph g = graphs.get(schemaName);
		if(g == null){
			throw new IllegalArgumentException("Unable to get graph for schema:"+schemaName);
		}
		return g;
	}
	
	public void addGraph(String schemaName, Graph graph){
		// A graph already held under the same name is replaced.
		graphs.put(schemaName, graph);
	}
	
	@SuppressWarnings("resource")
	public SchemaDefinition addSchemaConfiguration(String schemaConfigFileName){
		try{
			// Resolved through the context class loader, so the argument is a classpath resource
			// path rather than a file system path.
			InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(schemaConfigFileName);
			if(is == null){
				throw new RuntimeException("Unable to load schema config:"+schemaConfigFileName);
			}
			logger.info("Loading schema config:"+schemaConfigFileName);
			Reader reader = new InputStreamReader(is);
			// The mapping resource tells Castor how the XML elements map onto SchemaConfiguration
			// and its nested configuration beans.
			SchemaConfiguration schemaConfig = (SchemaConfiguration)CastorUtils.unmarshal(SchemaManager.MAPPING_FILE_PATH, reader);
			// Only this overload appends the process vertex types. A caller of the
			// SchemaConfiguration overload gets just the classes it configured or scanned.
			addInternalSchemaClasses(schemaConfig);
			return addSchemaConfiguration(schemaConfig);
		}catch(Exception e){
			// Every failure, including the missing-resource exception above, is rewrapped with the
			// file name.
			throw new RuntimeException("Unable to create schema for:"+schemaConfigFileName,e);
		}
	}
	
	public SchemaDefinition addSchemaConfiguration(SchemaConfiguration schemaConfig){
		
		// Iterated below without a null check. The resource path always fills it, but a direct
		// caller must set at least one class.
		List<ClassConfiguration> classConfigs = schemaConfig.getSchemaClasses();
		List<String> classNames = new ArrayList<String>();
		// No loader is ever assigned, so createSchema always receives null here.
		URLClassLoader loader = null;	
		
		if(schemaConfig.getPath() != null){		
			// The scan covers only the configured path and keeps only classes annotated with
			// @SchemaClass.
			List<String> classes =
					new FastClasspathScanner()
				    .overrideClasspath(schemaConfig.getPath())
				    .scan()
				    .getNamesOfClassesWithAnnotation(SchemaClass.class);
			if(logger.isDebugEnabled()){
				logger.debug("Loading classes from path:"+schemaConfig.getPath());
			}
			for(int i = 0; i < classes.size();i++){
				if(logger.isDebugEnabled()){
					logger.debug("Loading classes:"+classes.get(i));
				}
				classNames.add(classes.get(i));
			}
		}
		// Scanned names come first, then configured ones. Duplicates are kept, so a class both
		// scanned and listed is passed twice.
		for(ClassConfiguration cc : classConfigs){
			classNames.add(cc.getClassName());
		}
		SchemaDefinition schemaDef = com.bt.platform.orientdb.query.gremlin.structure.SchemaManager.getInstance().createSchema(schemaConfig.getName(), classNames, loader);
		// Registered only after createSchema returns. A failure leaves no entry, and a repeated
		// schema name overwrites the earlier configuration.
		schemaConfigs.put(schemaConfig.getName(), schemaConfig);
		return schemaDef;
	}
	
	private void addInternalSchemaClasses(SchemaConfiguration schemaConfig){
		schemaConfig.addSchemaClass(ProcessDesignVertex.class.getName());
		schemaConfig.addSchemaClass(ProcessVertex.class.getName());
		schemaConfig.addSchemaClass(ProcessGroupVertex.class.getName());
		schemaConfig.addSchemaClass(SequenceProcessGroupVertex.class.getName());
		schemaConfig.addSchemaClass(ForkJoinProcessGroupVertex.class.getName());
	}
}
