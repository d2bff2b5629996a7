/*
 * Describes one mapped field for the Castor FieldDescriptor interface: Java name, type, accessor
 * names, collection kind and handler, with XML details kept in a separate XMLFieldDescriptor.
 * setTypeName and setCollectionClassName turn short names into full class names and set the
 * primitive, collection and map flags. The four-argument constructor stores its type unchanged.
 * setHandlerClassName creates the handler once, and the containing ClassDescriptor sets the
 * back-reference when it indexes the field. Several interface methods return fixed null or false
 * values.
 */
package com.bt.platform.services.utils.xml;

import org.exolab.castor.mapping.AbstractFieldHandler;
import org.exolab.castor.mapping.FieldHandler;

/**
 * In a typical use-case, the setters of the FieldHandlers are called explicitly
 * to associate the java class/field with the corresponding XML element/attribute.
 * For easier interoperability with external tools and impending complexity, 
 * xxx descriptor beans are defined, and actual descriptors are populated
 * with these beans
 * 
 * 
 */
public class FieldDescriptor implements org.exolab.castor.mapping.FieldDescriptor {
	
	/**
	 * Also serves as a marker: setClassDescriptor replaces typeName only while it still equals
	 * this value.
	 */
	private static final String DEFAULT_TYPE = "java.lang.String";
	
	String fieldName;
	String typeName = DEFAULT_TYPE;
	/**
	 * True by default to match the default String type.
	 */
	boolean isPrimitive = true;
	boolean isContainer;
	boolean isCollection;
	boolean isMap;
	String collectionClassName;//resolved collection class, e.g. java.util.ArrayList
	private String handlerClassName;
	/**
	 * Created only once; later setHandlerClassName calls change the stored name but keep the first
	 * handler.
	 */
	private FieldHandler fieldHandler;
	String getMethod;
	String setMethod;
	
	//extended fields - castor does not provide them
	private ClassDescriptor containingClassDescriptor;
	//separating the xml info from regular java pojo related info to avoid clutter
	XMLFieldDescriptor xmlFieldDescriptor;
	
	public FieldDescriptor(String fieldName, String xmlFieldName, 
			String type, boolean isPrimitive, 
			boolean isAttribute){
		this(fieldName, xmlFieldName, type, isPrimitive);
	}
	
	/**
	 * Sets typeName as given without calling resolveType, so short names like "int" stay as given
	 * and isPrimitive comes from the caller; the XML name goes to a new XMLFieldDescriptor.
	 */
	public FieldDescriptor(String fieldName, String xmlFieldName, 
			String typeName, boolean isPrimitive){
			this.fieldName = fieldName;
			this.typeName = typeName;
			this.isPrimitive = isPrimitive;
			// The no-arg constructor leaves xmlFieldDescriptor null, so getXmlFieldName,
			// getLocations and ClassDescriptor.addFieldDescriptor need setXmlFieldDescriptor to be
			// called first.
			this.xmlFieldDescriptor = new XMLFieldDescriptor();
			this.xmlFieldDescriptor.setXmlFieldName(xmlFieldName);
	}
	

	public FieldDescriptor(){
	}
	
	public void setHandlerClassName(String handlerClassName) {
		this.handlerClassName = handlerClassName;
		if(fieldHandler == null){
			try{
				// Uses the context class loader and the no-arg constructor. Any failure, such as a
				// missing class or a class that is not a FieldHandler, becomes an
				// IllegalArgumentException.
				this.fieldHandler = (FieldHandler)Class.forName(handlerClassName, 
						true, Thread.currentThread().getContextClassLoader()).newInstance();
				// AbstractFieldHandler subclasses are handed this descriptor.
				if(fieldHandler instanceof AbstractFieldHandler){
					((AbstractFieldHandler) fieldHandler).setFieldDescriptor(this);
				}		
			}catch(Exception e){
				throw new IllegalArgumentException(e);
			}
		}
	}
	
	public String getHandlerClassName() {
		return handlerClassName;
	}
	
	public String[] getLocations() {
        return xmlFieldDescriptor.locations;
    }
	
	public void setContainingClassDescriptor(org.exolab.castor.mapping.ClassDescriptor containingClassDescriptor) {
		// The cast requires this package's ClassDescriptor; any other implementation throws a
		// ClassCastException.
		this.containingClassDescriptor = (ClassDescriptor)containingClassDescriptor;
	}

    public org.exolab.castor.mapping.ClassDescriptor getContainingClassDescriptor() {
        return containingClassDescriptor;
    }
	
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}	
	
	public String getXmlFieldName() {
		return xmlFieldDescriptor.xmlFieldName;
	}
	
	public String getTypeName(){
		return typeName;
	}
	
	public void setTypeName(String type) {
		typeName = type;
		// Unlike the constructor, this setter normalises the name and recomputes isPrimitive.
		resolveType();
	}

	public Class getFieldType() {
		return null;
	}

	
	public ClassDescriptor getClassDescriptor() {
		return xmlFieldDescriptor.classDescriptor;
	}
	
	public void setClassDescriptor(ClassDescriptor classDesc) {
		this.xmlFieldDescriptor.classDescriptor = classDesc;
		// For example, a typeName still at "java.lang.String" with a descriptor for "Order"
		// becomes "Order"; a type that was set explicitly is kept. Either way the field becomes
		// non-primitive, and classDesc must not be null on the default path.
		if(typeName.equals(DEFAULT_TYPE)){
			typeName = classDesc.className;
		}
		isPrimitive = false;
	}
	
	
	public FieldHandler getHandler() {
		return fieldHandler;
	}
	
	public boolean isTransient() {
		return false;
	}
	
	public boolean isImmutable() {
		return false;
	}
	
	public boolean isRequired() {
		return false;
	}
	
	public boolean isMultivalued() {
		// True only after setCollectionClassName has been given a non-null name.
		return isCollection;
	}

	public String getGetMethod() {
		return getMethod;
	}

	public void setGetMethod(String method) {
		this.getMethod = method;
	}

	public String getSetMethod() {
		return setMethod;
	}

	public void setSetMethod(String method) {
		this.setMethod = method;
	}

	public String getCollectionClassName() {
		return collectionClassName;
	}

	public void setCollectionClassName(String collClass) {
		this.collectionClassName = collClass;
		resolveCollectionType();
	}
	
	public XMLFieldDescriptor getXmlFieldDescriptor() {
		return xmlFieldDescriptor;
	}

	public void setXmlFieldDescriptor(XMLFieldDescriptor xmlFieldDesc) {
		this.xmlFieldDescriptor = xmlFieldDesc;
	}
	
	public boolean isContainer() {
		return isContainer;
	}

	public void setContainer(boolean isContainer) {
		this.isContainer = isContainer;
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
	
	/**
	 * Normalises simple type names to their java.lang wrapper class names
	 * and marks those types as primitive
	 */
	private void resolveType(){
		// A null typeName leaves both fields unchanged. Short names compare case-insensitively and
		// full names exactly, so "INTEGER" becomes "java.lang.Integer" and is primitive. "int" or
		// "java.util.Date" reach the else branch, keep their name and are not primitive.
		if(typeName != null){
			if(typeName.equalsIgnoreCase("string") ||
					typeName.equals("java.lang.String")){
				typeName = "java.lang.String";
				isPrimitive = true;
			}else if(typeName.equalsIgnoreCase("integer") || 
					typeName.equals("java.lang.Integer")){
				typeName = "java.lang.Integer";
				isPrimitive = true;
			}else if(typeName.equalsIgnoreCase("boolean") || 
					typeName.equals("java.lang.Boolean")){
				typeName = "java.lang.Boolean";
				isPrimitive = true;
			}else if(typeName.equalsIgnoreCase("float") ||
					typeName.equals("java.lang.Float")){
				typeName = "java.lang.Float";
				isPrimitive = true;
			}else if(typeName.equalsIgnoreCase("double") ||
					typeName.equals("java.lang.Double")){
				typeName = "java.lang.Double";
				isPrimitive = true;
			}else if(typeName.equalsIgnoreCase("long") ||
					typeName.equals("java.lang.Long")){
				typeName = "java.lang.Long";
				isPrimitive = true;
			}else if(typeName.equalsIgnoreCase("byte") ||
					typeName.equals("java.lang.Byte")){
				typeName = "java.lang.Byte";
				isPrimitive = true;
			}else{
				isPrimitive = false;
			}
		}
	}
	
	private void resolveCollectionType(){
		//map the short or interface name onto the concrete collection class
		if(collectionClassName != null){
			// isCollection is set before the name is checked, so it stays true even when the name
			// is rejected below.
			isCollection = true;
			// Short names match case-sensitively, unlike resolveType, so "List" reaches the
			// exception.
			if(collectionClassName.equals("list") || collectionClassName.equals("arraylist") || 
					collectionClassName.equals("java.util.List") || collectionClassName.equals("java.util.ArrayList")){
				collectionClassName = "java.util.ArrayList";
			}else if(collectionClassName.equals("set") || collectionClassName.equals("hashset") || 
					collectionClassName.equals("java.util.Set") || collectionClassName.equals("java.util.HashSet")){
				collectionClassName = "java.util.HashSet";
			}else if(collectionClassName.equals("sortedset") || 
					collectionClassName.equals("java.util.SortedSet") || collectionClassName.equals("java.util.TreeSet")){
				// For example, "java.util.SortedSet" becomes "java.util.TreeSet".
				collectionClassName = "java.util.TreeSet";
			}else if(collectionClassName.equals("vector") || 
					collectionClassName.equals("java.util.Vector")){
				collectionClassName = "java.util.Vector";
			}else if(collectionClassName.equals("array")){
				// Arrays get the marker "Array" instead of a class name.
				collectionClassName = "Array";
			}else if(collectionClassName.equals("map") || collectionClassName.equals("java.util.Map") || 
					collectionClassName.equals("java.util.HashMap")){
				// Maps also set isMap while isCollection stays true, so isMultivalued reports them
				// as well.
				isMap = true;
				collectionClassName = "java.util.HashMap";
			}else if(collectionClassName.equals("hashtable") || 
					collectionClassName.equals("java.util.Hashtable")){
				isMap = true;
				collectionClassName="java.util.Hashtable";
			}else{
				// Any other name, including a fully qualified class not listed here, throws an
				// IllegalArgumentException.
				throw new IllegalArgumentException("Invalid collection type :" + collectionClassName);
			}
		}
	}
}
