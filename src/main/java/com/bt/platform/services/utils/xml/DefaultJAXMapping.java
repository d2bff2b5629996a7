package com.bt.platform.services.utils.xml;

/**
 * A wrapper to castor mapping used by <code>Marshaller</code> or 
 * <code>UnMarshaller</code> implementations
 * 
 * Enables custom mapping implementations to be provided in lieu of castor mappings
 * 
 * 
 */
public class DefaultJAXMapping implements JAXMapping {

	private Mapping mapping;
	
	public DefaultJAXMapping(){
		mapping = new Mapping();
	}
	
	/**
	 * Loads the file at once, so a bad path fails during construction.
	 */
	public DefaultJAXMapping(String mappingFilePath){
		mapping = new Mapping();
		addMapping(mappingFilePath);
	}
	
	
	/**
	 * Files load in array order into the same Mapping.
	 */
	public void addMappings(String[] mappingFilePaths) {
		for(int i=0; i<mappingFilePaths.length; i++){
			addMapping(mappingFilePaths[i]);
		}
	}

	public void addMapping(String mappingFilePath) {
		mapping.loadMapping(mappingFilePath);
	}

	/**
	 * Typed as Object so that mapping kinds other than castor can be returned; callers here cast
	 * it to Mapping.
	 */
	public Object getMapping() {
		return mapping;
	}
}
