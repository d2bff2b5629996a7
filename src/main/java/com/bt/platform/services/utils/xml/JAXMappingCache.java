package com.bt.platform.services.utils.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches JAXMappings indexed by a Mapping key.
 * Populated lazily. Designed to be used in a read-only 
 * mode as far as possible. However, removeMapping() is provided 
 * for refresh. Currently just a singleton
 * 
 */
public final class JAXMappingCache {
	/**
	 * Created eagerly, so a single cache is shared by every caller in the class loader.
	 */
	protected final static JAXMappingCache singleton = new JAXMappingCache();
	protected Map mappingCache = null;
	
	private JAXMappingCache(){
		mappingCache = new HashMap();
	}
	
	public static JAXMappingCache getInstance(){
		return singleton;
	}
	
	public JAXMapping getMapping(String key){
		// Reads lock the map, as writes do; callers do a second lookup under their own lock.
		synchronized(mappingCache){
			return (JAXMapping)mappingCache.get(key);
		}
	}
	
	public void setMapping(String key, JAXMapping mapping){
		// Writes lock the map itself, which is a different lock from the singleton that the
		// loaders hold.
		synchronized(mappingCache){
			mappingCache.put(key, mapping);
		}
	}
	
	/**
	 * Dropping an entry makes the next lookup reload the file.
	 */
	public void removeMapping(String key){
		synchronized(mappingCache){
			mappingCache.remove(key);
		}
	}
}
