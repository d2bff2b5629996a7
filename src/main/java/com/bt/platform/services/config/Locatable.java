package com.bt.platform.services.config;

/**
 * Any object which can return the objects {@link ConfigurationLocator}.
 * 
 */
public interface Locatable {

	/**
	 * Get the current {@link ConfigurationLocator}.
	 */
	ConfigurationLocator getCurrentLocator();
}
