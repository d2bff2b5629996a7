/*
 * Reads entity workflow settings from a property file in which each key is an entity name and each
 * value is its workflow configuration file name.
 */
package com.bt.platform.services.system.configurationloader;

import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;

public class EntityWorkflowConfigurationMBeanC extends AbstractPropertyDescriptorMBean implements EntityWorkflowConfigurationMBean
{
    public EntityWorkflowConfigurationMBeanC(String propertyName)
    {
        super(propertyName);
    }

    public String[] getWorkflowConfigurationFileNames()
    {
        return getPropertyValues();
    }

    public String getWorkflowConfigurationFileName(String entityName)
    {
        // null is passed as the fallback value for an entity with no entry.
        return getProperty(entityName, null);
    }

}
