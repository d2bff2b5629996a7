/*
 * Schema vertex type for a process that owns an ordered list of child processes and a persisted
 * count of children already run. The nested stub implements add by appending to getChildren and
 * returning the group, so calls can be chained.
 */
package com.bt.platform.services.persistence.graph.process;

import com.bt.platform.domain.model.graph.annotation.Property;
import com.bt.platform.domain.model.graph.annotation.Relation;
import com.bt.platform.domain.model.graph.annotation.SchemaClass;
import com.bt.platform.domain.model.graph.annotation.SchemaClassStub;

import java.util.List;

@SchemaClass
public interface ProcessGroupVertex extends ProcessVertex {

	/**
	 * ProcessVertex.getParent uses the same relation name with inverse=true.
	 */
	@Relation(name = "toParent", toSchemaClass="ProcessVertex")
	List<ProcessVertex> getChildren();
	
	@Property
	int getExecutedChildCount();
	void setExecutedChildCount(int count);
	ProcessGroupVertex add(ProcessVertex v);
	
	@SchemaClassStub
	public abstract static class ProcessGroupVertexStub implements ProcessGroupVertex{
		public ProcessGroupVertex add(ProcessVertex v){
			getChildren().add(v);
			return this;
		}
	}
}
