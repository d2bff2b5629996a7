/*
 * Declares lookups for the default and non-XA data source names held in configuration.
 */
package com.bt.platform.services.persistence;

import com.bt.platform.services.utils.mbean.config.PropertyDescriptorMBean;

public interface DAOMBean extends PropertyDescriptorMBean
{

	public abstract String getDataSourceName();
	
    public abstract String getNonXADataSourceName();
}
