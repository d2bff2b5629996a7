/*
 * Stand-in for the maker's utilities library (not served by any registry): a named JMX dynamic MBean on the
 * platform MBean server holding values set by code or by a JMX client; changes go to PropertyChangeListeners.
 * A new bean taking the name of one already registered starts from the old bean's values and replaces it.
 */
package com.bt.platform.utils.config;

import com.bt.platform.utils.logger.Logger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class DynamicMBean implements javax.management.DynamicMBean {
	private static final Logger logger = Logger.getLogger(DynamicMBean.class);

	private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private final String name;
	private ObjectName objectName;
	private boolean registered;
	/** The context class loader of the code that made the bean, under which a JMX client's change reaches the listeners. */
	private final ClassLoader loader = Thread.currentThread().getContextClassLoader();

	public DynamicMBean(String name) {
		this.name = name;
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		synchronized (MBeanManager.class) {
			try {
				objectName = MBeanManager.objectName(null, "Dynamic", name);
				if (server.isRegistered(objectName)) {
					restore(server, objectName);
					server.unregisterMBean(objectName);
				}
				server.registerMBean(this, objectName);
				registered = true;
			} catch (JMException | RuntimeException e) {
				logger.warn("Unable to register MBean " + name, e);
			}
		}
	}

	/** Takes over the readable attribute values of the bean registered under the same name. */
	private void restore(MBeanServer server, ObjectName previous) throws JMException {
		for (MBeanAttributeInfo info : server.getMBeanInfo(previous).getAttributes()) {
			if (info.isReadable()) {
				Object value = server.getAttribute(previous, info.getName());
				if (value != null) {
					values.put(info.getName(), value);
				}
			}
		}
	}

	/** True when this bean was registered and its name is still registered on the platform MBean server. */
	public boolean isRegistered() {
		return registered && ManagementFactory.getPlatformMBeanServer().isRegistered(objectName);
	}

	/** Sets (or with null removes) a value, reporting a change to the listeners. */
	public void addProperty(String key, Object value) {
		Object oldValue = value != null ? values.put(key, value) : values.remove(key);
		listeners.firePropertyChange(key, oldValue, value);
	}

	public Object getPropertyValue(String key) {
		return values.get(key);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	// javax.management.DynamicMBean: one read-write attribute per value.

	public Object getAttribute(String attribute) throws AttributeNotFoundException {
		Object value = attribute != null ? values.get(attribute) : null;
		if (value == null) {
			throw new AttributeNotFoundException("No attribute " + attribute + " in " + name);
		}
		return value;
	}

	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException {
		Object current = attribute.getName() != null ? values.get(attribute.getName()) : null;
		if (current == null) {
			throw new AttributeNotFoundException("No attribute " + attribute.getName() + " in " + name);
		}
		if (!current.getClass().isInstance(attribute.getValue())) {
			throw new InvalidAttributeValueException("Attribute " + attribute.getName() + " takes a " + current.getClass().getName());
		}
		ClassLoader callerLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(loader);
		try {
			addProperty(attribute.getName(), attribute.getValue());
		} finally {
			Thread.currentThread().setContextClassLoader(callerLoader);
		}
	}

	public AttributeList getAttributes(String[] attributes) {
		AttributeList list = new AttributeList();
		for (String attribute : attributes) {
			Object value = attribute != null ? values.get(attribute) : null;
			if (value != null) {
				list.add(new Attribute(attribute, value));
			}
		}
		return list;
	}

	public AttributeList setAttributes(AttributeList attributes) {
		AttributeList set = new AttributeList();
		for (Attribute attribute : attributes.asList()) {
			try {
				setAttribute(attribute);
				set.add(attribute);
			} catch (Exception e) {
				// JMX reports only the attributes that were set.
			}
		}
		return set;
	}

	public Object invoke(String actionName, Object[] params, String[] signature) throws ReflectionException {
		throw new ReflectionException(new NoSuchMethodException(actionName), "No operations on " + name);
	}

	public MBeanInfo getMBeanInfo() {
		Set<String> keys = new TreeSet<String>(values.keySet());
		MBeanAttributeInfo[] attributes = new MBeanAttributeInfo[keys.size()];
		int i = 0;
		for (String key : keys) {
			Object value = values.get(key);
			String type = value != null ? value.getClass().getName() : Object.class.getName();
			attributes[i++] = new MBeanAttributeInfo(key, type, key, true, true, false);
		}
		return new MBeanInfo(getClass().getName(), name, attributes, null, null, null);
	}
}
