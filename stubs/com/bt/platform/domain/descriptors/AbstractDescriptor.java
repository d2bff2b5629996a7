/*
 * Stand-in for the maker's domain library (not served by any registry): base of descriptors; keeps the name, the
 * class name, the classification and a table of properties, filled through the constructor or the setters (as a
 * configuration loader does).
 */
package com.bt.platform.domain.descriptors;

import com.bt.platform.domain.classification.Classification;

import java.util.Properties;

public abstract class AbstractDescriptor implements Descriptor {
	private String name;
	private String className;
	private Classification classification;
	private final Properties properties = new Properties();

	protected AbstractDescriptor() {
	}

	protected AbstractDescriptor(String name, String className, Classification classification) {
		this.name = name;
		this.className = className;
		this.classification = classification;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public Classification getClassification() {
		return classification;
	}

	public void setClassification(Classification classification) {
		this.classification = classification;
	}

	/** The properties themselves, which a configuration loader (Castor) fills. */
	public Properties getProperties() {
		return properties;
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	public void setProperty(String name, String value) {
		if (value == null) {
			properties.remove(name);
		} else {
			properties.setProperty(name, value);
		}
	}
}
