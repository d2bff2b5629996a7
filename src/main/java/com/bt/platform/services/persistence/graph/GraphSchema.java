/*
 * Declares schema operations: reading definitions, creating elements by class or schema class name
 * with parameters, creating the schema in the database, and truncating a schema class.
 */
package com.bt.platform.services.persistence.graph;

import com.bt.platform.domain.model.graph.Element;
import com.bt.platform.domain.model.graph.metadata.ClassDefinition;
import com.bt.platform.domain.model.graph.metadata.SchemaDefinition;

public interface GraphSchema {
	
	SchemaDefinition getSchemaDefinition();
	
	<T extends Element> T createElement(Class<T> elementClass,Object...params);
	
	<T extends Element> T createElement(String schemaClassName,Object...params);
	
	ClassDefinition getClassDefinition(Object identity);
	
	void create();
	
	void truncate(Class<?> schemaClass);
	
	void truncate(String schemaClassName);
}
