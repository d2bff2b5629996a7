/*
 * Loads a named rule set from the database and returns it as a RuleDefinition. loadConfiguration
 * uses the inherited MBean to turn the location URL into a definition name and to get the class to
 * query. It asks the inherited persistence service for rows of that class whose name matches, then
 * wraps the returned list together with the original URL. A null result and a FinderException from
 * the query are both logged and rethrown as ConfigurationStoreException.
 */
package com.bt.platform.services.config.rules;

import com.bt.platform.services.config.ConfigurationDefinition;
import com.bt.platform.services.config.ConfigurationStoreException;
import com.bt.platform.services.config.DatabaseConfigurationStore;
import com.bt.platform.services.config.DatabaseConfigurationStoreMBean;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.rules.RuleDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class implements ruledatabaseconfigurationstore in the configuration framework.
 *
 */
public final class RuleDatabaseConfigurationStore extends DatabaseConfigurationStore
{
    /**
     * Creates the RuleDatabaseConfigurationStore instance.
     *
     * @param mbean the DatabaseConfigurationStoreMBean instance.
     */
    public RuleDatabaseConfigurationStore(DatabaseConfigurationStoreMBean mbean)
    {
        super(mbean);
    }

    /**
     * Loads the rules stored under the name given by the location url.
     *
     * @param locationUrl the location url.
     *
     * @return the configuration definition instance.
     */
    @Override
    public ConfigurationDefinition loadConfiguration(String locationUrl)
        throws ConfigurationStoreException
    {
        // The parsed name is only the query key; the returned definition carries the raw URL
        // instead.
        String configurationDefinitionName = mBean.parseLocationUrl(locationUrl);

        // The where clause uses a named parameter, so the name is bound through this map rather
        // than spliced into the query text; the map key must match the :name placeholder.
        Map<String, Object> queryParams = new HashMap<String, Object>();
        String whereClause = null;
        whereClause = "name = :name";
        queryParams.put("name", configurationDefinitionName);
        // The cast reaches the database-specific MBean, whose configured class name selects what
        // fetchData queries.
        String className = ((DatabaseConfigurationStoreMBean) mBean)
                .getConfigurationDefinitionClassName();

        try
        {
            List data = persistenceService.fetchData(className, whereClause, queryParams);

            // Only a null list is rejected; an empty list passes and yields a RuleDefinition with
            // no rules.
            if (data == null)
            {
                logger.error("Invalid locationUrl or configuration missing");

                // No cause is attached here, unlike the FinderException branch below.
                throw new ConfigurationStoreException(null, "",
                    null, "Invalid locationUrl or configuration missing");
            }
            RuleDefinition ruleDef = new RuleDefinition();
            ruleDef.setLocationUrl(locationUrl);
            ruleDef.setRules(data);
            return ruleDef;
        }
        catch (FinderException e)
        {
            logger.error("Unable to load configuration", e);

            // The FinderException becomes the cause, so its stack trace is kept inside the
            // configuration error.
            throw new ConfigurationStoreException(e, "", null,
                                                  "Unable to load configuration");
        }
    }
}
