/*
 * Stand-in for the maker's domain library (not served by any registry): an object that holds extra named fields
 * besides its own properties.
 */
package com.bt.platform.domain.model;

public interface CustomFieldSupport {
	void addCustomField(String name, Object value);

	Object getCustomFieldValue(String name);
}
