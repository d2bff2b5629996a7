/*
 * Reads application settings as properties whose keys start with "application.", each through the
 * base class getProperty with a default. For example, getTimeZoneCode reads "application.timeZone"
 * and falls back to "GMT".
 */
package com.bt.platform.services.application;

import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;

public class ApplicationMBeanC extends AbstractPropertyDescriptorMBean implements ApplicationMBean
{
    private static final String namespace = "application.";

    public ApplicationMBeanC()
    {
        // Same property names that ApplicationGateway passes when it builds its shared instance.
        this("config.ApplicationMBean", "platform.application.ApplicationMBean");
    }

    public ApplicationMBeanC(String propertyFileName, String secondaryPropertyFileName)
    {
        super(propertyFileName, secondaryPropertyFileName);
    }

    public ApplicationMBeanC(String propertyFileName, String secondaryPropertyFileName, ClassLoader classLoader)
    {
        super(propertyFileName, secondaryPropertyFileName, classLoader);
    }

    public String getName()
    {
        // Unlike the other getters, the default passed here is null.
        return getProperty(namespace + "name", null);
    }

    public String getTimeZoneCode()
    {
        return getProperty(namespace + "timeZone", "GMT");
    }

    public String getLanguageCode()
    {
        return getProperty(namespace + "language", "en");
    }

    public String getDateFormat()
    {
        return getProperty(namespace + "dateFormat", "MM/dd/yyyy");
    }

    public String getCurrencyCode()
    {
        return getProperty(namespace + "currency", "USD");
    }

    public String getMode()
    {
        // Mode falls back to "test" when the property is absent.
        return getProperty(namespace + "mode", "test");
    }
}
