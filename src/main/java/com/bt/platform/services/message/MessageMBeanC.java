package com.bt.platform.services.message;

import com.bt.platform.domain.exceptions.ResourceBundleConfigurationException;
import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;

public class MessageMBeanC extends AbstractPropertyDescriptorMBean implements MessageMBean
{
	
	/**
	 * Use this constructor if your application specific properties and the common properties 
	 * are in two different files (application properties taking precedence over common properties).
	 * 
	 * @param appProperties
	 * @param platformProperties
	 */
	public MessageMBeanC(String appProperties, String platformProperties)
	{
	    // Defaults to the context class loader of the calling thread, so the property files are
	    // found from the caller's class path.
	    this(appProperties, platformProperties, Thread.currentThread().getContextClassLoader());
	}
	
    public MessageMBeanC(String appProperties, String platformProperties, ClassLoader classLoader)
    {
        super(appProperties, platformProperties, classLoader);
    } 
    
    public  String getMessage(String key)
    {
        // A missing key fails fast with a configuration exception instead of returning null, so
        // callers never have to check for null.
        if(getProperty(key, null) == null)
        {
            throw new ResourceBundleConfigurationException("sys.domain.message.config", 
                            new Object[]{key},
                            "Message has not been defined for the key " + key + 
                            " in either the platform or the application specific MessageMBean.properties file");
        }
        else
        {
            // The property is read a second time here; both reads go through getProperty with a
            // null default.
            return getProperty(key, null);
        }
    }
}
