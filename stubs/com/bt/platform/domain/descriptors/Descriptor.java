/*
 * Stand-in for the maker's domain library (not served by any registry): describes a configured component: its name,
 * its implementing class and named properties.
 */
package com.bt.platform.domain.descriptors;

import java.io.Serializable;

public interface Descriptor extends Serializable {
	String getName();

	String getClassName();

	String getProperty(String name);
}
