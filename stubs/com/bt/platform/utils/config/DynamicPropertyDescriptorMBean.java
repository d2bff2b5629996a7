/*
 * Stand-in for the maker's utilities library (not served by any registry): a property bundle (with the
 * default bundle as per-key fallback) exposed as a JMX dynamic MBean whose String attributes a JMX client
 * may change at run time; each change is reported to the PropertyChangeListeners.
 */
package com.bt.platform.utils.config;

import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

public class DynamicPropertyDescriptorMBean extends AbstractPropertyDescriptorMBean implements javax.management.DynamicMBean {
	/** Current values: those of the bundles at construction, then whatever a JMX client set. */
	private final Map<String, String> values = new ConcurrentHashMap<String, String>();
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	public DynamicPropertyDescriptorMBean(String propertyFileName) {
		this(propertyFileName, null, null);
	}

	public DynamicPropertyDescriptorMBean(String propertyFileName, String defaultPropertyFileName) {
		this(propertyFileName, defaultPropertyFileName, null);
	}

	/**
	 * Reads the bundle and the optional default bundle; a null class loader stands for the thread's
	 * context class loader. Throws MissingResourceException when neither bundle exists.
	 */
	public DynamicPropertyDescriptorMBean(String propertyFileName, String defaultPropertyFileName, ClassLoader classLoader) {
		super(propertyFileName, defaultPropertyFileName, classLoader != null ? classLoader : defaultClassLoader());
		for (String key : getPropertyKeys()) {
			String value = super.getProperty(key, (String) null);
			if (value != null) {
				values.put(key, value);
			}
		}
	}

	private static ClassLoader defaultClassLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : DynamicPropertyDescriptorMBean.class.getClassLoader();
	}

	/** Returns the current value of the property, or null if there is none. */
	public String getPropertyValue(String key) {
		if (key == null) {
			throw new IllegalArgumentException("Argument key cannot be null");
		}
		return values.get(key);
	}

	/** Returns a copy of all current property values by key. */
	public Map<String, String> getProperties() {
		return new HashMap<String, String>(values);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	@Override
	protected String getProperty(String key, String defaultValue) {
		String value = getPropertyValue(key);
		return value != null ? value : defaultValue;
	}

	@Override
	protected int getProperty(String key, int defaultValue) {
		String value = getPropertyValue(key);
		try {
			return value != null ? Integer.parseInt(value.trim()) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	protected float getProperty(String key, float defaultValue) {
		String value = getPropertyValue(key);
		try {
			return value != null ? Float.parseFloat(value.trim()) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	protected double getProperty(String key, double defaultValue) {
		String value = getPropertyValue(key);
		try {
			return value != null ? Double.parseDouble(value.trim()) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	protected boolean getProperty(String key, boolean defaultValue) {
		String value = getPropertyValue(key);
		return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
	}

	@Override
	protected String[] getProperties(String key, String[] defaultValue, String token) {
		String value = getPropertyValue(key);
		if (value == null) {
			return defaultValue;
		}
		return value.split(token != null ? token : DEFAULT_DELIMITER);
	}

	@Override
	public void printProperties() {
		for (String key : new TreeSet<String>(values.keySet())) {
			printKeyValue(key, values.get(key));
		}
	}

	// javax.management.DynamicMBean: one read-write String attribute per property key.

	public Object getAttribute(String attribute) throws AttributeNotFoundException {
		String value = attribute != null ? values.get(attribute) : null;
		if (value == null) {
			throw new AttributeNotFoundException("No property " + attribute + " in " + getPropertyFileName());
		}
		return value;
	}

	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException {
		String key = attribute.getName();
		if (key == null || !values.containsKey(key)) {
			throw new AttributeNotFoundException("No property " + key + " in " + getPropertyFileName());
		}
		if (!(attribute.getValue() instanceof String)) {
			throw new InvalidAttributeValueException("Property " + key + " takes a String value");
		}
		String newValue = (String) attribute.getValue();
		String oldValue = values.put(key, newValue);
		listeners.firePropertyChange(key, oldValue, newValue);
	}

	public AttributeList getAttributes(String[] attributes) {
		AttributeList list = new AttributeList();
		for (String name : attributes) {
			String value = name != null ? values.get(name) : null;
			if (value != null) {
				list.add(new Attribute(name, value));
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
		throw new ReflectionException(new NoSuchMethodException(actionName), "No operations on " + getPropertyFileName());
	}

	public MBeanInfo getMBeanInfo() {
		Set<String> keys = new TreeSet<String>(values.keySet());
		MBeanAttributeInfo[] attributes = new MBeanAttributeInfo[keys.size()];
		int i = 0;
		for (String key : keys) {
			attributes[i++] = new MBeanAttributeInfo(key, String.class.getName(), "Property " + key, true, true, false);
		}
		return new MBeanInfo(getClass().getName(), "Properties of " + getPropertyFileName(), attributes, null, null, null);
	}
}
