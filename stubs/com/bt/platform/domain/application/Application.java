/*
 * Stand-in for the maker's domain library (not served by any registry): the running application, holding its
 * preferences.
 */
package com.bt.platform.domain.application;

public interface Application {
	ApplicationPreferences getPreferences();
}
