package com.bt.platform.services.persistence;

import com.bt.platform.utils.config.PropertyDescriptorMBean;

public interface DAOMBean extends PropertyDescriptorMBean
{

	public abstract String getDataSourceName();
	
    public abstract String getNonXADataSourceName();
}
