package com.bt.platform.services.config;

import java.util.Collection;
import java.util.List;

/**
 * A repository for storing configuration defs
 */
public interface ConfigurationRepository {
	/**
	 * Add a config location that can be used for reading configs
	 * @param location
	 */
	void addLocation(String location);

	/**
	 * Returns configuration locations
	 * @return
	 */
	List<String> getLocations();

	/**
	 * Returns the configuration store used by this repository
	 * @return
	 */
	ConfigurationStore getConfigurationStore();

	/**
	 * Returns the configuration definitions held in the repository. On first run, would load all the configuration. On
	 * subsequent loads, this is a no-op.
	 * @return
	 * @throws InvalidConfigurationException
	 */
	Collection<ConfigurationDefinition> getConfigurationDefinitions() throws InvalidConfigurationException;

	/**
	 * Load all properties of the configuration to a consistent state
	 */
	void load() throws InvalidConfigurationException;

	/**
	 * Returns a true if the repository is loaded
	 * @return
	 */
	boolean isLoaded();

	/**
	 * Reloads repository to new state
	 */
	void reload() throws InvalidConfigurationException;

	/**
	 * Returns true if this configuration holds information that does not need to be reloaded
	 * @return
	 */
	boolean isEternal();
}
//End of file
