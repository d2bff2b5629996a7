/*
 * Serializable holder of a single class name, filled either by the no-argument constructor and its
 * setter or given at once to the one-argument constructor.
 */
package com.bt.platform.services.persistence.graph.config;

import java.io.Serializable;

/**
 * One explicitly listed schema class, by its class name.
 */
public final class ClassConfiguration implements Serializable {
	
	private String className;
	
	/**
	 * Leaves the class name null until setClassName is called.
	 */
	public ClassConfiguration() {
	}
	
	public ClassConfiguration(String className) {
		this.className = className;
	}
	
	public String getClassName() {
		return className;
	}
	
	public void setClassName(String className) {
		this.className = className;
	}
}
