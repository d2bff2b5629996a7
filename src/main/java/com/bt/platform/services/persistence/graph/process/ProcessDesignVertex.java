/*
 * Schema vertex naming one process design and linking to the root process vertex where execution
 * starts.
 */
package com.bt.platform.services.persistence.graph.process;

import com.bt.platform.domain.model.graph.Vertex;
import com.bt.platform.domain.model.graph.annotation.Property;
import com.bt.platform.domain.model.graph.annotation.Relation;
import com.bt.platform.domain.model.graph.annotation.SchemaClass;

@SchemaClass
public interface ProcessDesignVertex extends Vertex{

	@Property
	String getName();
	void setName(String name);
	
	/**
	 * One-way relation: the root vertex gets no link back to the design through it.
	 */
	@Relation(name = "root", toSchemaClass="ProcessVertex", bidirection=false)
	ProcessVertex getRoot();
	void setRoot(ProcessVertex root);
}
