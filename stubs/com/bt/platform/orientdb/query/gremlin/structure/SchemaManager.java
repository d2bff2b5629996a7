/*
 * Stand-in for the maker's graph database library (not served by any registry): the schema definitions made from
 * element interfaces and the graphs opened on them, by schema name.
 */
package com.bt.platform.orientdb.query.gremlin.structure;

import com.bt.platform.domain.model.graph.metadata.SchemaDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SchemaManager {
	private static final SchemaManager instance = new SchemaManager();

	private final Map<String, SchemaDefinition> schemas = new ConcurrentHashMap<String, SchemaDefinition>();
	private final Map<String, AbstractGraph> graphs = new ConcurrentHashMap<String, AbstractGraph>();

	private SchemaManager() {
	}

	public static SchemaManager getInstance() {
		return instance;
	}

	/** Loads the classes through the loader (null: the thread's context loader); replaces a schema of that name. */
	public SchemaDefinition createSchema(String schemaName, List<String> classNames, ClassLoader loader) {
		ClassLoader cl = loader != null ? loader : Thread.currentThread().getContextClassLoader();
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (String className : classNames) {
			try {
				classes.add(Class.forName(className, true, cl));
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException("Schema class not found: " + className, e);
			}
		}
		SchemaDefinition schema = new SchemaDefinition(schemaName, classes);
		schemas.put(schemaName, schema);
		return schema;
	}

	/** Null when no schema of that name was created. */
	public SchemaDefinition getSchema(String schemaName) {
		return schemas.get(schemaName);
	}

	public void addGraph(String schemaName, AbstractGraph graph) {
		graphs.put(schemaName, graph);
	}
}
