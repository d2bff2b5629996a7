package com.bt.platform.services.config;

import com.bt.platform.services.utils.xml.castor.CastorUtils;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * File : ConfigurationStoreFactory.java
 * <p>
 * Factory class to return an instance of a configuration store available in the platform.
 * </p>
 */
public final class ConfigurationStoreFactory {
	/**
	 * Created eagerly when the class loads, so a missing or invalid configuration-stores.xml makes
	 * class init fail and every later getInstance() throws.
	 */
	private static ConfigurationStoreFactory instance = new ConfigurationStoreFactory();

	private ConfigurationStores configStoreMBeans;
	private List<ConfigurationStore> configStores;

	/**
	 * Private constructor, loads the configured stores.
	 */
	private ConfigurationStoreFactory() {
		loadConfigurationStores();
	}

	/**
	 * <p>
	 * Static method returning only one instance of the class in the VM for this classloader.
	 * </p>
	 * @return {@link ConfigurationStoreFactory} instance.
	 */
	public static ConfigurationStoreFactory getInstance() {
		return instance;
	}

	/**
	 * Returns the list of configuration stores defined
	 * @return List of configuration stores
	 */
	public synchronized List<ConfigurationStore> getConfigurationStores() {
		// Stores are created lazily on first call, under this factory's lock, so threads racing
		// here share one fully built list.
		if (configStores == null) {
			configStores = new ArrayList<ConfigurationStore>(configStoreMBeans.configurationStores.size());
			for (int i = 0; i < configStoreMBeans.configurationStores.size(); i++) {
				configStores.add(configStoreMBeans.configurationStores.get(i).createConfigurationStore());
			}
		}

		return configStores;
	}

	/**
	 * Returns the configuration store for the given scheme
	 * @param scheme
	 *            representing the store
	 * @return Configuration store for the scheme
	 */
	public ConfigurationStore getConfigurationStore(String scheme) {
		final List<ConfigurationStore> configStores = getConfigurationStores();
		for (int i = 0; i < configStores.size(); i++) {
			final ConfigurationStore store = configStores.get(i);
			if (store.getConfigurationStoreMBean().getScheme().equals(scheme)) {
				return store;
			}
		}
		// An unknown scheme is an unchecked error, not a ConfigurationStoreException, so callers
		// that catch only store exceptions will not catch it.
		throw new RuntimeException("Invalid store scheme " + scheme);
	}

	/**
	 * Loads the configuration stores from the configuration file.
	 */
	private void loadConfigurationStores() {
		this.configStoreMBeans = (ConfigurationStores) CastorUtils
				.unmarshal(new InputStreamReader(Thread.currentThread().getContextClassLoader()
						.getResourceAsStream("platform/config/configuration-stores.xml")));
	}

	/**
	 * Bean holding the configured store MBeans.
	 */
	public static class ConfigurationStores {
		/**
		 * Configuration stores.
		 */
		private List<ConfigurationStoreMBean> configurationStores = new ArrayList<ConfigurationStoreMBean>();

		public List<ConfigurationStoreMBean> getConfigurationStores() {
			return configurationStores;
		}

		public void setConfigurationStores(
				List<ConfigurationStoreMBean> configurationStores) {
			this.configurationStores = configurationStores;
		}
	}
}
//End of file
