package com.bt.platform.services.utils.jmx.tasks;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServerConnection;

/**
 * Registers the MBeans of config/startup.properties on the platform MBean server.
 */
public class PlatformMBeanRegistrationTask extends AbstractMBeanRegistrationTask
{
	@Override
	public MBeanServerConnection getMBeanServerConnection()
	{
		// The tests register on the JVM's own server, so no remote connection is opened.
		return ManagementFactory.getPlatformMBeanServer();
	}
}
