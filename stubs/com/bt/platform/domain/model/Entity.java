/*
 * Stand-in for the maker's domain library (not served by any registry): a persistent domain object, identified by a
 * numeric object id, with its class name and short entity name for messages.
 */
package com.bt.platform.domain.model;

public interface Entity extends EntitySupport {
	long getObjectId();

	void setObjectId(long objectId);

	String getEntityName();

	String getClassName();
}
