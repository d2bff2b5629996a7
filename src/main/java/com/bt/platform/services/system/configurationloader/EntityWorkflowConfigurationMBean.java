package com.bt.platform.services.system.configurationloader;

import com.bt.platform.services.utils.mbean.config.PropertyDescriptorMBean;

/**
 * Properties that map entity names to their workflow configuration files.
 */
public interface EntityWorkflowConfigurationMBean extends PropertyDescriptorMBean
{
    /**
     * Gets a list of entity workflow configuration files specified in the properties file
     *
     * @return String[] the array of entity workflow configuration file names
     */
    public String[] getWorkflowConfigurationFileNames();

    /**
     * Gets the entity workflow configuration file for the specified entity
     *
     * @param entityName the name of the entity
     * @return String the name of the workflow configuration file.
     */
    public String getWorkflowConfigurationFileName(String entityName);
}
