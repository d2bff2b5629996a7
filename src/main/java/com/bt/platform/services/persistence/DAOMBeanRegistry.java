/*
 * Hands out, through a singleton, one DAOMBean built when the class loads.
 */
package com.bt.platform.services.persistence;

public final class DAOMBeanRegistry 
{
	/**
	 * Declared before instance, so it is assigned first during class initialisation.
	 */
	private static DAOMBean daoMBean  = new DAOMBeanC("dao.DAOMBean",  "platform.dao.DAOMBean");
	
	private static DAOMBeanRegistry instance = new DAOMBeanRegistry();
	
	private DAOMBeanRegistry()
	{
	} 
	
	/**
	 * @return The DAO MBean registry instance. 
	 */
	public static DAOMBeanRegistry getInstance()
	{
	    return(instance);
	}
	
	public DAOMBean getMBean()
	{
	    return(daoMBean);
	}
}
