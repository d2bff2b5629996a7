/*
 * Stand-in for the maker's domain library (not served by any registry): an entity collection kept in a list; the
 * entity name is the class name without its package.
 */
package com.bt.platform.domain.model;

import java.util.ArrayList;

public class DefaultEntityCollectionC extends ArrayList<Entity> implements EntityCollection {
	private final String entityClassName;

	public DefaultEntityCollectionC(String entityClassName) {
		this.entityClassName = entityClassName;
	}

	public void addEntity(Entity entity) {
		add(entity);
	}

	public String getEntityClassName() {
		return entityClassName;
	}

	public String getEntityName() {
		if (entityClassName == null) {
			return null;
		}
		return entityClassName.substring(entityClassName.lastIndexOf('.') + 1);
	}
}
