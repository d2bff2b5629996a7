package com.bt.platform.services.config;

import com.bt.platform.utils.logger.Logger;

/**
 * <p>
 * Default/abstract implementation of the {@link ConfigurationStore} interface.
 * {@link DatabaseConfigurationStore} extends this class to provide the database store.
 */
public abstract class AbstractConfigurationStoreC
		implements
		ConfigurationStore {

	/**
	 * Selector suffix: only a ".jrule" suffix picks the JRule (un)marshaller; any other suffix,
	 * ".xml" or not, falls through to the XML one.
	 */
	private static final String XML_EXT = ".xml";
	private static final String JRULE_EXT = ".jrule";

	/**
	 * member for logging.
	 */
	protected Logger logger = Logger.getLogger(getClass());
	/**
	 * member for configuration store mbean.
	 */
	protected ConfigurationStoreMBean mBean;

	// Configuration Definition marshallers and unmarshallers
	private static final XMLConfigurationDefinitionMarshaller xmlConfigDefMarshaller = new XMLConfigurationDefinitionMarshaller();
	/**
	 * These marshallers are static and shared by every store instance and every thread, so each
	 * must be usable concurrently and hold no per-call state.
	 */
	private static final XMLConfigurationDefinitionUnmarshaller xmlConfigDefUnmarshaller = new XMLConfigurationDefinitionUnmarshaller();
	private static final JRuleConfigurationDefinitionMarshaller jruleConfigDefMarshaller = new JRuleConfigurationDefinitionMarshaller();
	private static final JRuleConfigurationDefinitionUnmarshaller jruleConfigDefUnmarshaller = new JRuleConfigurationDefinitionUnmarshaller();

	protected AbstractConfigurationStoreC(ConfigurationStoreMBean mBean) {
		this.mBean = mBean;
	}

	@Override
	public boolean acceptLocationUrl(String locationUrl) {
		return ((locationUrl == null) ? false
				: locationUrl.startsWith(this.mBean.getScheme()));
	}

	@Override
	public ConfigurationStoreMBean getConfigurationStoreMBean() {
		return mBean;
	}

	@Override
	public void importConfiguration(ConfigurationStore store, String srcLocationUrl, String descLocationUrl)
			throws ConfigurationStoreException {

		// The definition is loaded through the source store and written through this store, so the
		// two may use different schemes.
		this.storeConfiguration(descLocationUrl, store.loadConfiguration(srcLocationUrl));
	}

	/**
	 * <p>
	 * Returns the marshaller for the configuration type based on the extension: .jrule, otherwise xml
	 * </p>
	 * @return configurationDefinitionMarshaller
	 */
	protected ConfigurationDefinitionMarshaller getConfigurationDefinitionMarshaller(String locationUrl) {
		// Throws NullPointerException on a null locationUrl; callers must pass a non-null url.
		if (locationUrl.endsWith(JRULE_EXT)) {
			return jruleConfigDefMarshaller;
		}
		return xmlConfigDefMarshaller;
	}

	/**
	 * <p>
	 * Returns the unmarshaller for the configuration type based on the extension: .jrule, otherwise xml
	 * </p>
	 * @return configurationDefinitionUnmarshaller
	 */
	protected ConfigurationDefinitionUnmarshaller getConfigurationDefinitionUnmarshaller(String locationUrl) {
		if (locationUrl.endsWith(JRULE_EXT)) {
			return jruleConfigDefUnmarshaller;
		}
		return xmlConfigDefUnmarshaller;
	}

}
