/*
 * Stand-in for the maker's utilities library (not served by any registry): hands out the connection to the
 * platform MBean server, where MBeanManager registers its beans.
 */
package com.bt.platform.utils.config;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServerConnection;

public final class MBeanServerConnectionFactory {
	private MBeanServerConnectionFactory() {
	}

	public static MBeanServerConnection getMBeanServerConnection() {
		return ManagementFactory.getPlatformMBeanServer();
	}
}
