package com.bt.platform.services.config;

/**
 * DatabaseConfigurationStore management bean class
 */
public class DatabaseConfigurationStoreMBean
		extends
		ConfigurationStoreMBean {

	/**
	 * Default scheme for DatabaseConfigurationStore.
	 */
	public static final String DEFAULT_DATABASE_STORE_SCHEME = "dbrule";

	/**
	 * Configuration definition class name.
	 */
	private static final String CONFIGURATION_CLASSNAME = "ConfigurationDefinitionClassName";

	/** {@inheritDoc} */
	@Override
	public String getDefaultStoreScheme() {
		return DEFAULT_DATABASE_STORE_SCHEME;
	}

	/**
	 * Returns the class name of the ConfigurationDefinition object.
	 * 
	 * @return Configuration definition class name
	 */
	public String getConfigurationDefinitionClassName() {
		// Null if the "ConfigurationDefinitionClassName" attribute is absent from the store's
		// configuration.
		return getAttributes().get(CONFIGURATION_CLASSNAME);
	}

	/** {@inheritDoc} */
	@Override
	protected ConfigurationStore createDefaultConfigurationStore() {
		// This is the fallback when reflective creation fails, so a database MBean always yields a
		// DatabaseConfigurationStore.
		return new DatabaseConfigurationStore(this);
	}

}
//End of file
