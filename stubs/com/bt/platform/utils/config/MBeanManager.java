/*
 * Stand-in for the maker's utilities library (not served by any registry): keeps one
 * DynamicPropertyDescriptorMBean per property bundle and registers it on the platform MBean server
 * as "<domain>:type=Property,name=<bundle>" (the server's default domain when none is given).
 */
package com.bt.platform.utils.config;

import com.bt.platform.utils.logger.Logger;

import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.MissingResourceException;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.loading.PrivateMLet;

public final class MBeanManager {
	private static final Logger logger = Logger.getLogger(MBeanManager.class);

	/** By bundle name ("a.b.c"), so "a.b.c" and "a/b/c.properties" share one bean. */
	private static final Map<String, DynamicPropertyDescriptorMBean> mBeans = new HashMap<String, DynamicPropertyDescriptorMBean>();
	private static final Map<String, ObjectName> objectNames = new HashMap<String, ObjectName>();

	private MBeanManager() {
	}

	/**
	 * Registers the bundle's bean under the given domain, moving it there if it was registered elsewhere.
	 * Throws MissingResourceException when the bundle does not exist.
	 */
	public static synchronized void registerMBean(String domain, String propertyFileName) {
		String key = bundleName(propertyFileName);
		DynamicPropertyDescriptorMBean mBean = mBeans.get(key);
		if (mBean == null) {
			mBean = new DynamicPropertyDescriptorMBean(propertyFileName);
		}
		register(key, mBean, objectName(domain, "Property", key));
	}

	/** Registers the bean under its property file name; getMBean then returns it for that name. */
	public static synchronized void registerMBean(DynamicPropertyDescriptorMBean mBean) {
		String key = bundleName(mBean.getPropertyFileName());
		register(key, mBean, objectName(null, "Property", key));
	}

	/** Returns the bundle's bean, reading and registering it on first use; null when the bundle does not exist. */
	public static synchronized DynamicPropertyDescriptorMBean getMBean(String propertyFileName) {
		String key = bundleName(propertyFileName);
		DynamicPropertyDescriptorMBean mBean = mBeans.get(key);
		if (mBean == null) {
			try {
				mBean = new DynamicPropertyDescriptorMBean(propertyFileName);
			} catch (MissingResourceException e) {
				logger.warn("No property file " + propertyFileName);
				return null;
			}
			register(key, mBean, objectName(null, "Property", key));
		}
		return mBean;
	}

	/**
	 * Returns the name of a class loader MBean (loading through this library's class loader), registering it on
	 * first use, for MBeanServer.createMBean(className, name, loaderName).
	 */
	public static synchronized ObjectName getLoaderMBean() {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = objectName(null, "ClassLoader", MBeanManager.class.getName());
		if (!server.isRegistered(name)) {
			ClassLoader parent = Thread.currentThread().getContextClassLoader();
			if (parent == null) {
				parent = MBeanManager.class.getClassLoader();
			}
			try {
				server.registerMBean(new PrivateMLet(new URL[0], parent, false), name);
			} catch (JMException e) {
				throw new IllegalStateException("Unable to register the class loader MBean " + name, e);
			}
		}
		return name;
	}

	/** Keeps the bean for the key and puts it on the server under the name, replacing any bean there. */
	private static void register(String key, DynamicPropertyDescriptorMBean mBean, ObjectName name) {
		mBeans.put(key, mBean);
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		try {
			ObjectName previous = objectNames.remove(key);
			if (previous != null && server.isRegistered(previous)) {
				server.unregisterMBean(previous);
			}
			if (server.isRegistered(name)) {
				server.unregisterMBean(name);
			}
			server.registerMBean(mBean, name);
			objectNames.put(key, name);
		} catch (JMException e) {
			logger.warn("Unable to register MBean " + name, e);
		}
	}

	/** "a/b/c.properties" and "a.b.c" both give the bundle name "a.b.c". */
	private static String bundleName(String propertyFileName) {
		if (propertyFileName == null || propertyFileName.trim().length() == 0) {
			throw new IllegalArgumentException("Argument propertyFileName cannot be null / empty");
		}
		String name = propertyFileName.trim();
		if (name.endsWith(".properties")) {
			name = name.substring(0, name.length() - ".properties".length());
		}
		return name.replace('/', '.');
	}

	/** "<domain>:type=<type>,name=<name>", the name quoted when it holds characters an ObjectName value cannot. */
	static ObjectName objectName(String domain, String type, String name) {
		if (domain == null || domain.length() == 0) {
			domain = ManagementFactory.getPlatformMBeanServer().getDefaultDomain();
		}
		Hashtable<String, String> keys = new Hashtable<String, String>();
		keys.put("type", type);
		keys.put("name", name);
		try {
			try {
				return new ObjectName(domain, keys);
			} catch (MalformedObjectNameException e) {
				keys.put("name", ObjectName.quote(name));
				return new ObjectName(domain, keys);
			}
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException("Bad MBean name " + domain + ":" + name, e);
		}
	}
}
