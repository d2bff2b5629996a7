/*
 * Stand-in for the maker's domain library (not served by any registry): a workflow message that carries one
 * entity through the create/update/remove/fetch services.
 */
package com.bt.platform.domain.workflow;

import com.bt.platform.domain.model.Entity;

import java.io.Serializable;

public class EntityWorkflowMessage implements Serializable {
	private Entity entity;

	public Entity getEntity() {
		return entity;
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}
}
