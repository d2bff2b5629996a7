/*
 * Schema vertex type for one process step. It stores its name, the event that starts it and its
 * status, and links to its parent group and the design it belongs to.
 */
package com.bt.platform.services.persistence.graph.process;

import com.bt.platform.domain.model.graph.Vertex;
import com.bt.platform.domain.model.graph.annotation.Property;
import com.bt.platform.domain.model.graph.annotation.Relation;
import com.bt.platform.domain.model.graph.annotation.SchemaClass;

@SchemaClass
public interface ProcessVertex extends Vertex{

	/**
	 * ProcessDesigner creates vertices as NOT_STARTED. ProcessDesignVisitor sets RUNNING on start
	 * and COMPLETE or FAILED on end.
	 */
	enum Status{
		NOT_STARTED,
		RUNNING,
		COMPLETE,
		FAILED, 
		TIMED_OUT
	}
	
	@Property
	String getName();
	void setName(String name);
	
	@Property
	String getEventName();
	void setEventName(String eventName);
	
	@Relation(name = "toParent", inverse=true, toSchemaClass="ProcessGroupVertex")
	ProcessGroupVertex getParent();
	void setParent(ProcessGroupVertex parent);
	
	/**
	 * One-way link: the design vertex holds no relation back to its processes through it.
	 */
	@Relation(name = "design", toSchemaClass="ProcessDesignVertex", bidirection=false)
	ProcessDesignVertex getDesign();
	void setDesign(ProcessDesignVertex design);
	
	@Property
	Status getStatus();
	void setStatus(Status status);	
}
