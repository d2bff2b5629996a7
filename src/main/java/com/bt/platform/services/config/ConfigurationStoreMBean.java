package com.bt.platform.services.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base for all the configuration store implementations. Concete implementations represent MBeans for various
 * configuration store implementations. Concrete configuration store implementations are also provided which receives an
 * instance of the MBean as an argument.
 */
public abstract class ConfigurationStoreMBean {

	/**
	 * Name of the store.
	 */
	protected String name;

	/**
	 * Scheme supported by this store.
	 */
	protected String scheme;

	/**
	 * Attributes of the store.
	 */
	protected Map<String, String> attributes = new HashMap<String, String>();

	/**
	 * Store prefix (scheme followed by "://"), used for identifying the store in location urls.
	 */
	private String storeSchemePrefix;

	/**
	 * ConfigurationStore implementation class.
	 */
	private String storeClass;

	/**
	 * Returns the name of this store.
	 * @return name of the store.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of this store.
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @returns the storeClass
	 */
	public String getStoreClass() {
		return storeClass;
	}

	/**
	 * @param storeClass
	 *            the storeClass to set
	 */
	public void setStoreClass(String storeClass) {
		this.storeClass = storeClass;
	}

	/**
	 * Returns the scheme of this store, the default scheme if none is set.
	 * @return scheme of the store.
	 */
	public String getScheme() {
		if (scheme == null) {
			scheme = getDefaultStoreScheme();
		}
		return scheme;
	}

	/**
	 * Sets the scheme of this store.
	 * @param scheme
	 */
	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	/**
	 * Returns the attributes of this store.
	 * @return attributes of the store.
	 */
	public Map<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * Sets the attributes of this store.
	 * @param attribs
	 */
	public void setAttributes(Map<String, String> attribs) {
		this.attributes = attribs;
	}

	/**
	 * Returns the prefix for this store.
	 * @return store prefix
	 */
	public String getStoreSchemePrefix() {
		if (this.storeSchemePrefix == null) {
			// Cached on first use; a later setScheme does not change the prefix.
			storeSchemePrefix = getScheme() + "://";
		}
		return storeSchemePrefix;
	}

	/**
	 * Parses the scheme/resource locator information, ignoring the scheme for this store.
	 * @param locationUrl
	 * @return
	 */
	public String parseLocationUrl(String locationUrl) {
		if (locationUrl.startsWith(getStoreSchemePrefix())) {
			String[] results = locationUrl.split(getStoreSchemePrefix());
			return results[1];
		}
		return locationUrl;
	}

	/**
	 * Creates an instance of the configuration store using Class.forName, falling back to the default store on failure.
	 * @return
	 */
	protected final ConfigurationStore createConfigurationStore() {
		try {
			Class clazz = Class.forName(storeClass, true, Thread.currentThread().getContextClassLoader());
			// The store class must have a public constructor that takes this MBean's exact runtime
			// class.
			return (ConfigurationStore) clazz.getConstructor(new Class[] { this.getClass() })
					.newInstance(new Object[] { this });
		} catch (Exception e) {
		}
		// Any failure above, such as a missing class, no matching constructor or a null
		// storeClass, is swallowed, and the subclass's default store is used without a log entry.
		return createDefaultConfigurationStore();

	}

	/**
	 * Implementations return the default scheme to be used by their corresponding configuration store.
	 * @return
	 */
	protected abstract String getDefaultStoreScheme();

	/**
	 * Creates a default configuration store for the mbean implementation
	 * @return a default configuration store for this mbean implementation
	 */
	protected abstract ConfigurationStore createDefaultConfigurationStore();
}
