package com.bt.platform.services.config;

/**
 * Interface for configuration versioning
 * 
 */
public interface Version {

	/**
	 * Get the major release number for a configuration.
	 */
	int getMajorRelease();

	/**
	 * Get the minor release number for a configuration.
	 */
	int getMinorRelease();

	/**
	 * Get a description of the version.
	 */
	String getDescription();
}
