/*
 * Stand-in for the maker's domain library (not served by any registry): base class of entities; keeps the object id,
 * which is also the entity key, and names the entity after its class.
 */
package com.bt.platform.domain.model;

public class EntityC implements Entity {
	protected long objectId;

	public EntityC() {
	}

	public EntityC(long objectId) {
		this.objectId = objectId;
	}

	public long getObjectId() {
		return objectId;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public Object getEntityKey() {
		return Long.valueOf(objectId);
	}

	public String getEntityName() {
		return getClass().getSimpleName();
	}

	public String getClassName() {
		return getClass().getName();
	}
}
