/*
 * Stand-in for the maker's utilities library (not served by any registry): reads the server settings from its
 * property bundle (default bundle as per-key fallback); values may be changed at run time over JMX.
 * Keys: java.naming.factory.initial, java.naming.provider.url, java.naming.security.principal,
 * java.naming.security.credentials; config.foreign.contexts (comma-separated names) with
 * config.foreign.context.<name>.<JNDI environment key>; config.server.listen.url; config.rmi.listen.port
 * (default 1099), config.rmi.max.retries (default 3), config.rmi.retry.delay (ms, default 1000),
 * config.rmi.server.<node>.url.
 */
package com.bt.platform.utils.config.server;

import com.bt.platform.utils.config.DynamicPropertyDescriptorMBean;

import java.rmi.registry.Registry;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.naming.Context;

public class ServerMBeanC extends DynamicPropertyDescriptorMBean implements ServerMBean {
	private static final String FOREIGN_CONTEXTS = "config.foreign.contexts";
	private static final String FOREIGN_CONTEXT_PREFIX = "config.foreign.context.";

	public ServerMBeanC(String propertyFileName, String defaultPropertyFileName) {
		super(propertyFileName, defaultPropertyFileName);
	}

	public String getNamingInitialCtxFactory() {
		return getProperty(Context.INITIAL_CONTEXT_FACTORY, null);
	}

	public String getNamingProviderUrl() {
		return getProperty(Context.PROVIDER_URL, null);
	}

	public String getNamingSecurityPrincipal() {
		return getProperty(Context.SECURITY_PRINCIPAL, null);
	}

	public String getNamingSecurityCredentials() {
		return getProperty(Context.SECURITY_CREDENTIALS, null);
	}

	public Map<String, Hashtable> getForeignContextConfigs() {
		Map<String, Hashtable> configs = new LinkedHashMap<String, Hashtable>();
		for (String name : getProperties(FOREIGN_CONTEXTS, new String[0])) {
			Hashtable<String, Object> env = getForeignContextConfig(name.trim());
			if (env != null) {
				configs.put(name.trim(), env);
			}
		}
		return configs;
	}

	public Hashtable<String, Object> getForeignContextConfig(String foreignContextName) {
		String prefix = FOREIGN_CONTEXT_PREFIX + foreignContextName + ".";
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		for (Map.Entry<String, String> property : getProperties().entrySet()) {
			if (property.getKey().startsWith(prefix) && property.getKey().length() > prefix.length()) {
				env.put(property.getKey().substring(prefix.length()), property.getValue());
			}
		}
		return env.isEmpty() ? null : env;
	}

	public String getServerListenUrl() {
		return getProperty("config.server.listen.url", null);
	}

	public int getRMIListenPort() {
		return getProperty("config.rmi.listen.port", Registry.REGISTRY_PORT);
	}

	public int getRMIMaxRetries() {
		return getProperty("config.rmi.max.retries", 3);
	}

	public long getRMIRetryDelay() {
		String value = getProperty("config.rmi.retry.delay", null);
		try {
			return value != null ? Long.parseLong(value.trim()) : 1000L;
		} catch (NumberFormatException e) {
			return 1000L;
		}
	}

	public String getRMIServerUrl(String nodeName) {
		return getProperty("config.rmi.server." + nodeName + ".url", null);
	}
}
