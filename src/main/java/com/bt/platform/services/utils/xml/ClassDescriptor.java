/*
 * Describes how one Java class maps to an XML element for the Castor ClassDescriptor interface:
 * class, element name, namespace and field descriptors. validate must run after the setters and
 * after mappingDescriptor is linked. It builds prefixed element and field names, registers the
 * namespace and indexes the fields by XML name. getFieldDescriptor reads that index and falls back
 * to the descriptor of the extended class in the same mapping. Several interface methods return
 * fixed null or false values.
 */
package com.bt.platform.services.utils.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.exolab.castor.mapping.AccessMode;

/**
 * In a typical use-case, the setters of the FieldHandlers are called explicitly
 * to associate the java class/field with the corresponding XML element/attribute.
 * For easier interoperability with external tools and impending complexity, 
 * xxx descriptor beans are defined, and actual descriptors are populated
 * with these beans
 * 
 * 
 */
public class ClassDescriptor implements org.exolab.castor.mapping.ClassDescriptor {
	
    String className;
    Class javaClass;//this can be used in lieu of className 
    String xmlElementName;
    String nsAwareXmlElementName;
    String extendsClassName;
    String nsPrefix;
    String nsUri;
    /**
     * Used by validate when both nsUri and nsPrefix are set, and by getFieldDescriptor when
     * extendsClassName is set, so it must be linked before either runs.
     */
    MappingDescriptor mappingDescriptor;
    List<FieldDescriptor> fields = new ArrayList<FieldDescriptor>();
    /**
     * Filled by addFieldDescriptor; a later field with the same XML name replaces the earlier
     * entry.
     */
    private Map<String,FieldDescriptor> fieldsByXmlName = new HashMap<String,FieldDescriptor>();
    
	/**
	 * A null className skips loading; a class that cannot be loaded makes the constructor throw a
	 * RuntimeException wrapping the cause.
	 */
	public ClassDescriptor(String className, String xmlElementName) {
        this.className = className;
        if(this.className != null){
        	try{
				// Passing initialize true runs the class's static initialisers here, through the
				// thread's context class loader.
				this.javaClass = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
			}catch(Exception e){
				throw new RuntimeException(e);
			}
        }
        this.xmlElementName = xmlElementName;        
	}

	public ClassDescriptor(){}

	public void addFieldDescriptor(FieldDescriptor fd){
		// Each field gets the back-reference, but only fields with an XML name are indexed for
		// lookup.
		fd.setContainingClassDescriptor(this);
		if(fd.xmlFieldDescriptor.xmlFieldName != null){
			this.fieldsByXmlName.put(fd.xmlFieldDescriptor.xmlFieldName, fd);
		}
	}
	
	/**
	 * A name not mapped on this class is looked up on the class it extends, if any.
	 */
	public FieldDescriptor getFieldDescriptor(String xmlFieldName){
		FieldDescriptor fd = fieldsByXmlName.get(xmlFieldName);
		if(fd == null && extendsClassName != null){
			// Walks up the chain by class name; each extended name must be registered in the
			// mapping's classDescriptorsByClassName.
			fd = mappingDescriptor.mapping.classDescriptorsByClassName.get(extendsClassName).getFieldDescriptor(xmlFieldName);
		}
		return fd;
	}
	
	public Class getJavaClass() {
		return javaClass;
	}

	public FieldDescriptor[] getFields() {
		// Returns a new array, so changes to it do not touch the list.
		return fields.toArray(new FieldDescriptor[0]);
	}

	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	public FieldDescriptor getIdentity() {
		return null;
	}

	public AccessMode getAccessMode() {
		return null;
	}

	public Object getProperty(String name) {
		return null;
	}

	public void setProperty(String name, Object value) {
	}

	public void addNature(String nature) {
	}

	public boolean hasNature(String nature) {
		return false;
	}
	
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getXmlElementName() {
		return xmlElementName;
	}

	public void setXmlElementName(String xmlElem) {
		this.xmlElementName = xmlElem;
		if(xmlElem != null){
			int ind = xmlElem.indexOf(":");
			if(ind != -1){
				xmlElem = xmlElem.substring(ind+1, xmlElem.length());
				this.nsAwareXmlElementName = xmlElem;
			}
		}
	}

	public String getExtendsClassName() {
		return extendsClassName;
	}

	public void setExtendsClassName(String extendsClassName) {
		this.extendsClassName = extendsClassName;
	}

	/**
	 * Returns the live list, which validate iterates over.
	 */
	public List<FieldDescriptor> getFieldDescriptors() {
		return fields;
	}

	public void setFieldDescriptors(List<FieldDescriptor> fields) {
		this.fields = fields;
	}
	
	public String getNsPrefix() {
		return nsPrefix;
	}

	public void setNsPrefix(String nsPrefix) {
		this.nsPrefix = nsPrefix;
	}
	
	public String getNsUri() {
		return nsUri;
	}

	public void setNsUri(String ns) {
		this.nsUri = ns;
	}
	
	public void validate() {
		if(xmlElementName != null){
			// For example, prefix "ns" and element "order" give "ns:order"; with no prefix the
			// name stays as it is.
			nsAwareXmlElementName = (nsPrefix != null) ? nsPrefix + ":" + xmlElementName : xmlElementName; 
		}
		if(this.nsUri != null && this.nsPrefix != null){
			this.mappingDescriptor.addDeclaredNamespace(this.nsPrefix, this.nsUri);
		}
		for(int i=0; i< fields.size(); i++){
			FieldDescriptor fd = fields.get(i);
			String xmlFieldName = fd.xmlFieldDescriptor.xmlFieldName;
			if(xmlFieldName != null){
				// Field names get the same prefix as the element, e.g. "ns" and "id" give "ns:id".
				fd.xmlFieldDescriptor.setNsAwareXmlFieldName((nsPrefix != null) ? nsPrefix + ":" + xmlFieldName : xmlFieldName);
			}
			if(nsPrefix != null){
				fd.xmlFieldDescriptor.setNsAwareLocation(nsPrefix);//..may need to fix this..for attributes may be it is ok
			}
			// Indexes the field, so getFieldDescriptor finds list entries only after validate, or
			// after an explicit addFieldDescriptor.
			addFieldDescriptor(fd);
		}
	}
}
