/*
 * Holds the class descriptors unmarshalled from one mapping file together with the namespace
 * prefixes declared in that file. Each declaration is stored in a prefix-to-URI map and also
 * appended to a prebuilt string of xmlns attributes, which Marshaller writes onto the root
 * element. Mapping.loadMapping sets the mapping back-reference after unmarshalling.
 */
package com.bt.platform.services.utils.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MappingDescriptor {
	private List<ClassDescriptor> classDescriptors = new ArrayList<ClassDescriptor>();
	private Map<String, String> declaredNamespaces = new HashMap<String, String>(); // prefix, uri
	/**
	 * Built as declarations arrive; prefix "a" with URI "urn:x" adds ` xmlns:a="urn:x"`.
	 */
	private StringBuilder namespaceAttr = new StringBuilder();
	
	Mapping mapping;

	public List<ClassDescriptor> getClassDescriptors() {
		return classDescriptors;
	}

	public void setClassDescriptors(List<ClassDescriptor> classDescriptors) {
		this.classDescriptors = classDescriptors;
	}

	public void setDeclaredNamespaces(Map<String, String> declNamespaces) {
		for (Map.Entry<String, String> entry : declNamespaces.entrySet()) {
			addDeclaredNamespace(entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * Adding a prefix again replaces its URI in the map but appends a second attribute to the
	 * string.
	 */
	public void addDeclaredNamespace(String prefix, String uri) {
		declaredNamespaces.put(prefix, uri);
		namespaceAttr.append(" xmlns:").append(prefix).append("=").append("\"").append(uri).append("\"");
	}
	
	public Map<String, String> getDeclaredNamespaces() {
		return declaredNamespaces;
	}
	
	public String getNamespaceUri(String prefix) {
		return declaredNamespaces.get(prefix);
	}
	
	/**
	 * Returns the live builder, so anything a caller appends changes what later root elements get.
	 */
	public StringBuilder getNamespaceAttributes() {
		return namespaceAttr;
	}
	
	
	

}
