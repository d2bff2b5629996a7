package com.bt.platform.services.config;

import java.util.List;

/**
 * <p>
 * Defines functionality store and retrieve configuration of the platform. This
 * interface defines the platform contract for saving and loading the runtime
 * configuration information and data.
 * </p>
 */
public interface ConfigurationStore {

	/**
	 * Returns the MBean of this configuration store.
	 * @return the ConfigurationStoreMBean
	 */
	ConfigurationStoreMBean getConfigurationStoreMBean();

	/**
	 * Implementations should return true if the locationURL can be loaded from
	 * this store.
	 */
	boolean acceptLocationUrl(String locationUrl);

	/**
	 * <p>
	 * Loads configuration that is stored in the given location.
	 * </p>
	 * @param location
	 *            - Format to access the data/configuration.
	 * @throws ConfigurationStoreException
	 * @return loaded configuration definition.
	 */
	ConfigurationDefinition loadConfiguration(String location)
			throws ConfigurationStoreException;

	/**
	 * <p>
	 * Loads all configurations that are stored in this store.
	 * </p>
	 * @throws ConfigurationStoreException
	 * @return loaded list of configuration definitions.
	 */
	List<ConfigurationDefinition> loadConfigurations()
			throws ConfigurationStoreException;

	/**
	 * <p>
	 * Stores the configuration based on the location passed.
	 * </p>
	 * @param location
	 *            - Location of storage.
	 * @param configDef
	 *            - ConfigurationDefinition object to be persisted.
	 * @throws ConfigurationStoreException
	 */
	void storeConfiguration(String location, ConfigurationDefinition configDef)
			throws ConfigurationStoreException;

	/**
	 * <p>
	 * This method is used to import configuration from the srcLocation to
	 * to the descLocation
	 * </p>
	 * @param store
	 * @param srcLocationUrl
	 * @param descLocationUrl
	 * @throws ConfigurationStoreException
	 */
	void importConfiguration(ConfigurationStore store, String srcLocationUrl,
			String descLocationUrl) throws ConfigurationStoreException;
}
//End of file.
