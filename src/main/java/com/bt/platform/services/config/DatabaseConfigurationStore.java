/*
 * Loads and saves configuration definitions as database entities through one persistence service
 * shared by every instance. loadConfiguration strips this store's scheme prefix from the URL to
 * get a name, then queries the entity class named in the MBean attributes for exactly one row with
 * that name. loadConfigurations fetches every row of that class. storeConfiguration imports the
 * definition and ignores the location URL. Persistence failures are logged and rethrown as
 * ConfigurationStoreException with an empty code.
 */
package com.bt.platform.services.config;

import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.services.persistence.PersistenceService;
import com.bt.platform.services.persistence.hibernate.HibernateDelegator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DatabaseConfiguration Store is able to load the configuration from database.
 * It relies on Hibernate persistence service. 
 */
public class DatabaseConfigurationStore
		extends
		AbstractConfigurationStoreC {

	/**
	 * Hibernate delegator shared by all database stores.
	 */
	protected static final PersistenceService persistenceService = new HibernateDelegator(true);

	/**
	 * Constructor which takes DatabaseConfigurationStoreMBean
	 * @param mBean
	 *            DatabaseConfigurationStoreMBean
	 */
	public DatabaseConfigurationStore(DatabaseConfigurationStoreMBean mBean) {
		// The superclass keeps the MBean, whose scheme drives acceptLocationUrl and whose
		// attributes name the entity class queried below.
		super(mBean);
	}

	/** {@inheritDoc} */
	@Override
	public void storeConfiguration(String locationUrl, ConfigurationDefinition definition)
			throws ConfigurationStoreException {
		try {
			persistenceService.importEntity(definition);
		} catch (ServiceException e) {
			logger.error("Unable to save configuration", e);
			throw new ConfigurationStoreException(e, "", null, "Unable to save configuration");
		}
	}

	/** {@inheritDoc} */
	@Override
	public ConfigurationDefinition loadConfiguration(String locationUrl)
			throws ConfigurationStoreException {

		String configurationDefinitionName = mBean.parseLocationUrl(locationUrl);
		Map<String, Object> queryParams = new HashMap<String, Object>();
		String whereClause = null;

		whereClause = "name = :name";
		queryParams.put("name", configurationDefinitionName);

		String className = ((DatabaseConfigurationStoreMBean) mBean).getConfigurationDefinitionClassName();
		try {
			List data = persistenceService.fetchData(className, whereClause, queryParams);
			// No match and duplicate names both fail, so names must be unique in the table for a
			// load to succeed.
			if (data == null || data.size() != 1) {
				logger.error("Invalid locationUrl or configuration missing");
				throw new ConfigurationStoreException(null, "", null, "Invalid locationUrl or configuration missing");
			}
			ConfigurationDefinition configDef = (ConfigurationDefinition) data.get(0);
			// The loaded object's URL is overwritten with the requested one, so callers see the
			// URL they asked for.
			configDef.setLocationUrl(locationUrl);
			return configDef;
		} catch (FinderException e) {
			logger.error("Unable to load configuration", e);
			throw new ConfigurationStoreException(e, "", null, "Unable to load configuration");
		}

	}

	/** {@inheritDoc} */
	@Override
	public List<ConfigurationDefinition> loadConfigurations()
			throws ConfigurationStoreException {
		String className = ((DatabaseConfigurationStoreMBean) mBean).getConfigurationDefinitionClassName();
		try {
			// A null where clause and null parameters apply no filter, so every row of the class
			// comes back in an unchecked cast.
			List data = persistenceService.fetchData(className, null, null);
			return (List<ConfigurationDefinition>) data;
		} catch (FinderException e) {
			logger.error("Unable to load configuration", e);
			throw new ConfigurationStoreException(e, "", null, "Unable to load configuration");
		}
	}

}
//End of file
