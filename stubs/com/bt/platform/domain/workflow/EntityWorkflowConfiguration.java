/*
 * Stand-in for the maker's domain library (not served by any registry): the workflow configuration of one
 * entity (its name, its entity class and its service descriptors keyed by service classification), a plain
 * bean that the XML unmarshaller fills.
 */
package com.bt.platform.domain.workflow;

import java.util.HashMap;
import java.util.Map;

public class EntityWorkflowConfiguration {
	private String name;
	private String className;
	private Map serviceDescriptors = new HashMap();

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

	public Map getServiceDescriptors() {
		return serviceDescriptors;
	}

	public void setServiceDescriptors(Map serviceDescriptors) {
		this.serviceDescriptors = serviceDescriptors != null ? serviceDescriptors : new HashMap();
	}

	/**
	 * @return the service descriptor configured for the classification (e.g. "CREATE SERVICE"), or null when
	 *         there is none
	 */
	public Object getServiceDescriptor(String serviceClassification) {
		return serviceDescriptors.get(serviceClassification);
	}
}
