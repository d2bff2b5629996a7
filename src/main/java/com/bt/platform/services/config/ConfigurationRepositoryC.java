package com.bt.platform.services.config;

import com.bt.platform.utils.config.DynamicMBean;
import com.bt.platform.utils.logger.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Definition of a repository that reads configuration for the given component. Typical clients use the
 * following workflow to consume this interface: <ul> <li>Add one or more configuration locations. The
 * configurationStore, or the platform default {@link FileConfigurationStore} is used to load the configuration. The
 * repository maintains the order of addition of the locations. <li>Call {@link #load()} to load all configuration defs
 * in consecutive manner </ul>
 */
public class ConfigurationRepositoryC
		implements
		ConfigurationRepository {
	/**
	 * Static logger instance.
	 */
	protected static final Logger logger = Logger.getLogger(ConfigurationRepository.class);

	/**
	 * List of configuration locations.
	 */
	protected List<String> locations = new ArrayList<String>();

	/**
	 * Actual config definitions indexed by locationURLs.
	 */
	protected Map<String, ConfigurationDefinition> definitions = new LinkedHashMap<String, ConfigurationDefinition>();

	/**
	 * Load flag, indicates config def repository is loaded.
	 */
	private volatile boolean isLoaded;

	/**
	 * MBean for re-reading configuration definitions from the configured locations.
	 */
	private ConfigurationRepositoryMBean mBean;

	/**
	 * Flag indicating whether this repository is eternal by nature. An eternal configuration repository does not store
	 * any information that would be updated during the life of the VM.
	 */
	protected boolean isEternal;

	/**
	 * Process-wide counter starting at 0. A new location takes the next value once, and keeps that
	 * id across reloads and across repositories.
	 */
	private static AtomicInteger resId = new AtomicInteger();

	/**
	 * Map of the configuration locations and their resource ids.
	 */
	private static Map<String, Integer> resourceIds = new ConcurrentHashMap<String, Integer>();

	/**
	 * The Default Store.
	 */
	public static final FileConfigurationStore DEFAULT_CONFIG_STORE = new FileConfigurationStore(
			new FileConfigurationStoreMBean());

	/**
	 * Configuration Store to be used while loading the configuration.
	 */
	private ConfigurationStore configStore;

	/**
	 * Creates a repository without an initial location.
	 */
	public ConfigurationRepositoryC() {
		// A null location is ignored by addLocation, so this builds an empty repository with no
		// MBean.
		this(null);
	}

	/**
	 * Creates ConfigurationRepository with initial location.
	 * @param location
	 *            to be added
	 */
	public ConfigurationRepositoryC(String location) {
		addLocation(location);
	}

	@Override
	public void addLocation(String location) {
		if (location != null) {
			locations.add(location);
			// create the reload MBean, named after the location
			String modLocation = location.replace("://", "&//");
			mBean = new ConfigurationRepositoryMBean(modLocation);
		}
	}

	@Override
	public List<String> getLocations() {
		return locations;
	}

	/**
	 * Returns the configuration store.
	 * @return the configuration store
	 */
	@Override
	public ConfigurationStore getConfigurationStore() {
		return this.configStore;
	}

	public FileConfigurationStore getDefaultConfigurationStore() {
		return DEFAULT_CONFIG_STORE;
	}

	/**
	 * Loads configuration and then returns the list of definitions.
	 * @return {@link List} of {@link ConfigurationDefinition}s.
	 * @throws InvalidConfigurationException
	 */
	@Override
	public Collection<ConfigurationDefinition> getConfigurationDefinitions() throws InvalidConfigurationException {

		// Make sure the definitions are loaded...
		load();
		// This is the live view of the map, so a later reload or import shows through it.
		return definitions.values();
	}

	/**
	 * Loads the configuration definitions from all locations, unless already loaded.
	 * @see com.bt.platform.services.config.ConfigurationRepository#load()
	 */
	@Override
	public void load()
			throws InvalidConfigurationException {
		// check location urls to load config...
		if (!isLoaded) {
			// Double-checked locking: isLoaded is volatile, so the unsynchronized first check
			// never sees a half-set flag. The flag is set only after every location has loaded, so
			// a failure part-way leaves it false and the next call loads again.
			synchronized (this) {
				if (!isLoaded) {
					for (final String location : locations) {
						ConfigurationDefinition configDef = loadDefinition(location);
						// loadDefinition has already set the url; it is set again here because
						// subclasses may override loadDefinition.
						configDef.setLocationUrl(location);
						definitions.put(location, configDef);
					}
					isLoaded = true;
					postLoad();
				}
			}
		}
	}

	/**
	 * Returns a configuration definition keyed by the location url.
	 * @return {@link ConfigurationDefinition} of the given locationUrl
	 * @param locationUrl
	 */
	public ConfigurationDefinition getConfigurationDefinition(String locationUrl) {

		// Returns null for an unknown url, or before load() has run.
		return definitions.get(locationUrl);
	}

	/**
	 * Reloads configuration.
	 * 
	 * @throws InvalidConfigurationException
	 */
	@Override
	public void reload()
			throws InvalidConfigurationException {
		reloadNoNotify();
	}

	/**
	 * Returns true if configuration repository is in loaded state.
	 * @see com.bt.platform.services.config.ConfigurationRepository#isLoaded()
	 */
	@Override
	public boolean isLoaded() {

		return isLoaded;
	}

	/**
	 * post load actions.
	 */
	protected void postLoad() {

		// Do nothing as of now, meant for overriding.

	}

	/**
	 * Returns true if the configuration repository is eternal in nature. This is to be used when the repository is
	 * "owned" by an instance and holds information that will not be changed during the lifetime of the VM instance.
	 * @see com.bt.platform.services.config.ConfigurationRepository#isEternal()
	 */
	@Override
	public boolean isEternal() {

		return isEternal;
	}

	/**
	 * Sets this repository to be an eternal repository.
	 * @param isEternal
	 *            Whether this repository is eternal to the lifetime of its owner
	 */
	public void setEternal(boolean isEternal) {
		this.isEternal = isEternal;
	}

	/**
	 * helper method for reloading.
	 * @throws InvalidConfigurationException
	 */
	private void reloadNoNotify()
			throws InvalidConfigurationException {
		synchronized (this) {
			// The flag is cleared while the lock is held, so a concurrent load() waits and then
			// sees the reload's result and not stale definitions. Because load() is reentrant
			// under the same lock, it runs in full here.
			isLoaded = false;
			definitions.clear();
			load();
		}

	}

	/**
	 * This method is used to import the ConfigurationDefinition objects from DB store to file.
	 * 
	 * @throws ConfigurationStoreException
	 */
	public void importConfigurations()
			throws ConfigurationStoreException {

		String dbScheme = DatabaseConfigurationStoreMBean.DEFAULT_DATABASE_STORE_SCHEME;
		ConfigurationStore dbStore = ConfigurationStoreFactory.getInstance().getConfigurationStore(dbScheme);
		// Only a null or empty list is skipped; each definition is put under its own url while its
		// name is appended to locations, so a later load() uses the names as locations.
		List<ConfigurationDefinition> configDefs = dbStore.loadConfigurations();

		// TODO::: we need to make sure that we do not import configurations which are already there in file store
		// once we have proper configuration loading API we should be able to implement this scenario easily
		if (configDefs != null && configDefs.size() > 0) {
			String fileScheme = "file";
			ConfigurationStore fileStore = ConfigurationStoreFactory.getInstance().getConfigurationStore(fileScheme);
			for (int i = 0; i < configDefs.size(); i++) {
				ConfigurationDefinition configDef = configDefs.get(i);

				// storing definitions.
				definitions.put(configDef.getLocationUrl(), configDef);

				// storing names of definitions as location as later config store
				// access will be via definition objects only
				locations.add(configDef.getName());

				String filelocationUrl = fileScheme + "://" + fileStore.getConfigurationStoreMBean().parseLocationUrl(configDef.getName());
				fileStore.storeConfiguration(filelocationUrl, configDef);
			}
		}

	}

	/**
	 * This method is used to export the ConfigurationDefinition objects from file store into DB store.
	 * 
	 * @throws ConfigurationStoreException
	 * @throws InvalidConfigurationException
	 */
	public void exportConfigurations()
			throws ConfigurationStoreException,
			InvalidConfigurationException {
		// Make sure the definitions are loaded...
		load();
		// This calls load() a second time; the call is a no-op once loaded, so there is no double
		// loading.
		Collection<ConfigurationDefinition> configDefs = getConfigurationDefinitions();

		if (configDefs != null) {
			String dbScheme = DatabaseConfigurationStoreMBean.DEFAULT_DATABASE_STORE_SCHEME;
			ConfigurationStore dbStore = ConfigurationStoreFactory.getInstance().getConfigurationStore(dbScheme);

			for (ConfigurationDefinition configDef : configDefs) {
				String dbLocationUrl = dbScheme + "://" + configDef.getName();
				dbStore.storeConfiguration(dbLocationUrl, configDef);
			}
		}
	}

	/**
	 * Loads configuration definition from the location, validates it and assigns its resource id.
	 * @param location
	 * @return Loaded definition object
	 * @throws InvalidConfigurationException
	 *             if the store cannot load the definition
	 */
	protected ConfigurationDefinition loadDefinition(
			String location)
			throws InvalidConfigurationException {
		if (logger.isInfoEnabled()) {
			logger.info("Loading configuration definition from :" + location);
		}

		try {
			ConfigurationDefinition configDef = getConfigStore(location).loadConfiguration(location);

			configDef.setLocationUrl(location);
			// Validation runs before a resource id is given out, so an invalid definition never
			// uses up an id.
			configDef.validate();
			// The get-then-put is not atomic; two threads loading the same new location at once
			// may give it different ids, and the last put wins in the map.
			Integer newResId = resourceIds.get(location);
			if (newResId == null) {
				newResId = resId.getAndIncrement();
				resourceIds.put(location, newResId);
			}

			configDef.setResourceId(newResId);
			return configDef;
		} catch (ConfigurationStoreException e) {
			logger.error("Unable to load definition from location:" + location);
			throw new InvalidConfigurationException(e, "config.load.error", null, e.getMessage());
		}
	}

	private ConfigurationStore getConfigStore(String location) {
		// The store is picked from the first location seen and then cached, so every later
		// location in this repository goes to the same store whatever its scheme.
		if (configStore == null) {
			List<ConfigurationStore> configStores = ConfigurationStoreFactory.getInstance().getConfigurationStores();
			for (int i = 0; i < configStores.size(); i++) {
				ConfigurationStore configStore = configStores.get(i);
				if (configStore.acceptLocationUrl(location)) {
					this.configStore = configStore;
					return this.configStore;
				}
			}
			// if not found we use the default one
			configStore = DEFAULT_CONFIG_STORE;
		}
		return configStore;
	}

	/**
	 * Returns the resource id assigned to the given location.
	 * @return resource id
	 */
	public static int getResourceId(String scenarioName) {
		// Unboxing a missing entry throws NullPointerException for a location that was never
		// loaded.
		return resourceIds.get(scenarioName);
	}

	public static Map<String, Integer> getResourceIds() {
		return resourceIds;
	}

	/**
	 * MBean for accepting notification to reload this configuration repository.
	 */
	class ConfigurationRepositoryMBean
			extends
			DynamicMBean {

		private static final String UPDATE_CONFIGURATION_PROPERTY = "UpdateConfiguration";

		/**
		 * Creates a new ConfigurationRepository object.
		 * 
		 * @param mBeanName
		 */
		public ConfigurationRepositoryMBean(String mBeanName) {
			super(mBeanName);
			addProperty(UPDATE_CONFIGURATION_PROPERTY, "false");
			addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					String oldValue = (String) evt.getOldValue();
					String newValue = (String) evt.getNewValue();
					// A reload is triggered only on a change to "true". The reset back to "false"
					// fires this listener again, but has no effect.
					if (newValue.equals("true") && !oldValue.equals(newValue)) {
						// Reload configuration repository
						if (logger.isInfoEnabled()) {
							logger.info("Reloading configuration Repository :" + this);
						}
						try {
							reloadNoNotify();
							// Reset the udpateconfiguration flag
							reset();
						} catch (Exception e) {
							logger.error("Unable to reload configuration", e);
						}
					}
				}
			});
		}

		/**
		 * This method is used to send a notification to this configuration store to update/reload configuration again.
		 */
		public void notifyConfigurationUpdated() {
			// Setting the property to "true" fires the listener above, which reloads the
			// repository.
			addProperty(UPDATE_CONFIGURATION_PROPERTY, "true");
		}

		public void reset() {
			addProperty(UPDATE_CONFIGURATION_PROPERTY, "false");
		}
	}
}
//End of file
