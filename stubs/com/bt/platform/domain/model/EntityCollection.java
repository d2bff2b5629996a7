/*
 * Stand-in for the maker's domain library (not served by any registry): a collection of entities of one kind, named
 * by the entity's class name.
 */
package com.bt.platform.domain.model;

import java.util.Collection;

public interface EntityCollection extends Collection<Entity> {
	void addEntity(Entity entity);

	String getEntityClassName();

	String getEntityName();
}
