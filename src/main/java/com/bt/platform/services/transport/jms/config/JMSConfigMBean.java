/*
 * Reads JMS settings from the config/jmsconfig properties and falls back to built-in defaults:
 * JMSChannelManager as the channel manager class, 3 retries and a retry interval of 5000.
 */
package com.bt.platform.services.transport.jms.config;

import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;

public class JMSConfigMBean extends AbstractPropertyDescriptorMBean
{
	private final static int DEFAULT_RETRY_COUNT = 3;
	private final static int DEFAULT_RETRY_INTERVAL = 5000;
	
	public JMSConfigMBean()
	{
		super("config/jmsconfig", JMSConfigMBean.class.getName());
	}

	/**
	 * JMSUtils reads this only when it has no cached manager.
	 */
	public String getChannelManagerClassName()
	{
		return getProperty("channel.manager.class.name",
				"com.bt.platform.services.transport.jms.config.JMSChannelManager");
	}
	
	public int getRetryCount() 
	{
		return  getProperty("max.retry.count",DEFAULT_RETRY_COUNT);
	}
	
	public int getRetryInterval() 
	{
		return  getProperty("retry.interval",DEFAULT_RETRY_INTERVAL);
	}
}
