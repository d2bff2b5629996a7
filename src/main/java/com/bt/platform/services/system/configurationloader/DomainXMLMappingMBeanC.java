/*
 * Reads the mapping descriptor from a property file in which each key is a mapping name and each
 * value is that mapping's file name.
 */
package com.bt.platform.services.system.configurationloader;

import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;

import java.util.Set;

public class DomainXMLMappingMBeanC extends AbstractPropertyDescriptorMBean implements DomainXMLMappingMBean
{
    public DomainXMLMappingMBeanC(String propertyFileName, String defaultPropertyName)
    {
        super(propertyFileName, defaultPropertyName);
    }

    public String[] getDomainMappingFileNames()
    {
        return getPropertyValues();
    }

    public String getMappingFileName(String mappingName)
    {
        // null is passed as the fallback value for a mapping name that has no property.
        return getProperty(mappingName, null);
    }

    public Set getDomainMappingNames()
    {
        return getPropertyKeys();
    }

}
