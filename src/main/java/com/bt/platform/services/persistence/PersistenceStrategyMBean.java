package com.bt.platform.services.persistence;

import com.bt.platform.services.utils.mbean.config.PropertyDescriptorMBean;

public interface PersistenceStrategyMBean extends PropertyDescriptorMBean
{
	/**
	 * Get the name of the class that implements the persistence strategy passed in.
	 */
	public String getStrategyImplClassName(String strategy);
	
	/**
	 * @return true if the connection has to be closed automatically after
     * every unit of work.
	 */
	public boolean isAutoConnectionClose();
}
