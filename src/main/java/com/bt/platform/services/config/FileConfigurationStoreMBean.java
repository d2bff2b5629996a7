/*
 * Supplies "file" as the default store scheme and creates file-backed configuration stores that
 * keep a reference to this MBean.
 */
package com.bt.platform.services.config;

/**
 * MBean for File configuration store.
 * 
 */
public class FileConfigurationStoreMBean extends ConfigurationStoreMBean {

	public static final String FILE_STORE_SCHEME = "file";

	/**
	 * @see com.bt.platform.services.config.ConfigurationStoreMBean#getDefaultStoreScheme()
	 */
	@Override
	public String getDefaultStoreScheme() {
		return FILE_STORE_SCHEME;
	}

	/**
	 * @see com.bt.platform.services.config.ConfigurationStoreMBean#createDefaultConfigurationStore()
	 */
	@Override
	protected ConfigurationStore createDefaultConfigurationStore() {
		// Each call returns a new store, so cached loader state is not shared between stores.
		return new FileConfigurationStore(this);
	}

}
