/*
 * Stand-in for the maker's domain library (not served by any registry): an object that can be stored and found
 * again by a key (the key of an entity is its object id).
 */
package com.bt.platform.domain.model;

import java.io.Serializable;

public interface EntitySupport extends Serializable {
	Object getEntityKey();
}
