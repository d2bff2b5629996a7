/*
 * Reads DAO data source names from configuration keys under the dao. prefix, throwing
 * ResourceBundleConfigurationException when a key has no value instead of returning null.
 */
package com.bt.platform.services.persistence;

import com.bt.platform.domain.exceptions.ResourceBundleConfigurationException;
import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;

class DAOMBeanC extends AbstractPropertyDescriptorMBean implements DAOMBean
{
    
    /**
     * Joined to each key, giving dao.dataSource and dao.nonXAdataSource.
     */
    private final static String namespace = "dao.";
    
    /**
     * Use this constructor if your application specific properties and the common properties 
     * are in two different files (application properties taking precedence over common properties).
     * 
     * @param appProperties
     * @param platformProperties
     */
    DAOMBeanC(String appProperties, String platformProperties)
    {
        super(appProperties, platformProperties);
    }

    DAOMBeanC(String appProperties, String platformProperties, ClassLoader classLoader)
    {
        super(appProperties, platformProperties, classLoader);
         
    } 
    
    public  String getDataSourceName()
    {
        // The key is read twice: first with a null default to test whether it is set, then again
        // to return it, so a set value is never null here.
        if(getProperty(namespace + "dataSource", null) == null)
        {
            throw new ResourceBundleConfigurationException("sys.entity.persistence.dao.config", 
                            "Data source not configured for the application");
        }
        else
        {
            return(getProperty(namespace + "dataSource", null));
        }
    }

    public	String getNonXADataSourceName()
    {
        // Same check-then-read pattern as getDataSourceName, with its own message text for the
        // non-XA key.
        if(getProperty(namespace + "nonXAdataSource", null) == null)
        {
            throw new ResourceBundleConfigurationException("sys.entity.persistence.dao.config", 
                                "Non XA Data source not configured for the application");
        }
        else
        {
            return(getProperty(namespace + "nonXAdataSource", null));
        }
    }
}
