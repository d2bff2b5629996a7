/*
 * Stand-in for the maker's domain library (not served by any registry): a workflow message that carries a
 * collection of entities through the bulk create/remove services.
 */
package com.bt.platform.domain.workflow;

import com.bt.platform.domain.model.EntityCollection;

import java.io.Serializable;

public class EntityCollectionWorkflowMessage implements Serializable {
	private EntityCollection entityCollection;

	public EntityCollection getEntityCollection() {
		return entityCollection;
	}

	public void setEntityCollection(EntityCollection entityCollection) {
		this.entityCollection = entityCollection;
	}
}
