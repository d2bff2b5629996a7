package com.bt.platform.services.system.configurationloader;

import com.bt.platform.services.utils.xml.JAXMapping;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the cached set of domain specific xml mapping files 
 */

public final class DomainXMLMappingManager
{
    private static DomainXMLMappingManager manager = new DomainXMLMappingManager();
        
    protected JAXMapping mapping = null;

    /**
     * Plain HashMap with no locking; writes are expected during startup loading.
     */
    private Map mappings = new HashMap();

    private DomainXMLMappingManager() {  
    }
    
    public static DomainXMLMappingManager getInstance() {
        return manager;
    }

    /**
     * These are the over-all default xml mappings (mapping names starting with 'default')
     */
    public void setMapping(JAXMapping mapping) {
        this.mapping = mapping;
    }
    public JAXMapping getMapping() {
        return this.mapping;
    }
    
    /**
     * These are specific non-default mappings, keyed by mapping group
     */
    public JAXMapping getMapping(String mappingName) {
        return (JAXMapping) this.mappings.get(mappingName);
    }
    
    public void addMapping(String mappingName, JAXMapping mapping) {
        // A second mapping under the same group replaces the first.
        this.mappings.put(mappingName, mapping);
    }
    
}
