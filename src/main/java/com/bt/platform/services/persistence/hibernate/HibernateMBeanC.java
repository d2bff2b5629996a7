/*
 * Supplies the Hibernate settings from the property files handed to the base class. The data
 * source list comes from a comma-separated property, or else from the DAO MBean's XA and non-XA
 * names. Each source's config file is looked up under a property named after that source. The
 * interceptor flag defaults to on.
 */
package com.bt.platform.services.persistence.hibernate;

import com.bt.platform.services.persistence.DAOMBean;
import com.bt.platform.services.persistence.DAOMBeanRegistry;
import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class HibernateMBeanC extends AbstractPropertyDescriptorMBean implements HibernateMBean
{

    public HibernateMBeanC(String propertyFileName)
    {
        super(propertyFileName);
    }

    public HibernateMBeanC(String propertyFileName, String defaultPropertyFile)
    {
        super(propertyFileName, defaultPropertyFile);
    }

    public HibernateMBeanC(String propertyFileName, ClassLoader classLoader)
    {
        super(propertyFileName, classLoader);
    }

    public HibernateMBeanC(String propertyFileName, String defaultPropertyFile, ClassLoader classLoader)
    {
        super(propertyFileName, defaultPropertyFile, classLoader);
    }

    public Set getDataSourceNames()
    {
        // Tokenizing "main,report" gives {"main","report"}. Empty tokens such as those in "a,,b"
        // are skipped, but surrounding spaces are kept as part of the name.
        String dsNames = getProperty("dataSourceNames", null);
        HashSet names = new HashSet(4);

        if (dsNames == null) {
            // Without the property, both DAO data source names are used; the set collapses them
            // into one entry when they are equal.
            DAOMBean mBean = DAOMBeanRegistry.getInstance().getMBean();
            names.add(mBean.getDataSourceName());
            names.add(mBean.getNonXADataSourceName());
        } else {
            StringTokenizer st = new StringTokenizer(dsNames, ",");
            while (st.hasMoreTokens()) {
                names.add(st.nextToken());
            }
        }

        return names;
    }

    public String getSessionFactoryConfigurationFile(String dataSourceName)
    {
        // Returns null when the data source has no entry, and the factory manager then skips that
        // source.
        return getProperty(dataSourceName, null);
    }

    public boolean isAddHibernateInterceptor()
    {
        // Defaults to true, so the interceptor is installed unless the property disables it.
        return getProperty("EnableHibernateInterceptor", true);
    }

}
