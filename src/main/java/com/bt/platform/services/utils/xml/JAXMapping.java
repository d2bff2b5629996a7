package com.bt.platform.services.utils.xml;

/**
 * An XML mapping encapsulation used by <code>Marshaller</code> or 
 * <code>UnMarshaller</code> implementations
 * 
 *  
 * 
 */
public interface JAXMapping {

	/**
	 * Adds every path in array order into the one mapping.
	 */
	public void addMappings(String[] mappingFilePaths);
	
	public void addMapping(String mappingFilePath);
	
	/**
	 * Returned as Object so that the mapping can be of any kind.
	 */
	public Object getMapping();
}
