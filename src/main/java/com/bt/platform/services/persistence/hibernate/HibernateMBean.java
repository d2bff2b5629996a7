/*
 * Configuration read when building session factories: the data source names, whether to install
 * the CLOB interceptor, and each source's Hibernate config file.
 */
package com.bt.platform.services.persistence.hibernate;

import com.bt.platform.services.utils.mbean.config.PropertyDescriptorMBean;

import java.util.Set;

public interface HibernateMBean extends PropertyDescriptorMBean
{
    Set getDataSourceNames();

    boolean isAddHibernateInterceptor();

    String getSessionFactoryConfigurationFile(String dataSourceName);

}
