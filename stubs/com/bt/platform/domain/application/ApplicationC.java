/*
 * Stand-in for the maker's domain library (not served by any registry): a named application with its own, initially
 * empty, preferences.
 */
package com.bt.platform.domain.application;

public class ApplicationC implements Application {
	private final String name;
	private final ApplicationPreferences preferences = new ApplicationPreferencesC();

	public ApplicationC(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ApplicationPreferences getPreferences() {
		return preferences;
	}
}
