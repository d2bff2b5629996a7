package com.bt.platform.services.utils;

import java.util.Date;

/**
 * This interface of an application.
 * 
 */
public interface Application
{
	/**
	 * The name of the application
	 * 
	 * @return The name of the application
	 */
	public String getName();
	
	/**
	 * The version of the application
	 * 
	 * @return The version of the application
	 */
	public String getVersion();
	
	/**
	 * Get the application previous version
	 * 
	 * @return Application previous version
	 */
	public String getPreviousVersion();
	
	/**
	 * Set the application previous version
	 * 
	 * @param previousVersion
	 */
	public void setPreviousVersion(String previousVersion);
	
	/**
	 * The timestamp at which this version of application was deployed
	 * 
	 * @return The timestamp at which this version of application was deployed
	 */
	public Date getLastDeploymentTime();
	
	/**
	 * Initialize the application
	 */
	public void init();
	
	/**
	 * Set the ShutdownCallback
	 * 
	 * @param shutdownCallback
	 */
	public void setShutdownCallback(ShutdownCallback shutdownCallback);
	
	/**
	 * Destroy the application
	 */
	public void destroy();
}
