/*
 * Stand-in for the maker's utilities library (not served by any registry): the server settings (JNDI naming,
 * foreign JNDI contexts, listen URL, RMI) that ServerMBeanC reads from its property bundle.
 */
package com.bt.platform.utils.config.server;

import java.util.Hashtable;
import java.util.Map;

public interface ServerMBean {
	String getNamingInitialCtxFactory();

	String getNamingProviderUrl();

	String getNamingSecurityPrincipal();

	String getNamingSecurityCredentials();

	/** JNDI environments of all foreign contexts, by context name. */
	Map<String, Hashtable> getForeignContextConfigs();

	/** JNDI environment of the named foreign context, or null if it is not configured. */
	Hashtable<String, Object> getForeignContextConfig(String foreignContextName);

	String getServerListenUrl();

	int getRMIListenPort();

	int getRMIMaxRetries();

	/** Delay between RMI retries, in milliseconds. */
	long getRMIRetryDelay();

	/** RMI URL of the named node, or null if it is not configured. */
	String getRMIServerUrl(String nodeName);
}
