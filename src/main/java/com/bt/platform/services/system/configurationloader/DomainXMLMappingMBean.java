/*
 * Property-backed descriptor for domain XML mapping files, giving all file names, the file for one
 * mapping name, and the set of mapping names.
 */
package com.bt.platform.services.system.configurationloader;

import com.bt.platform.services.utils.mbean.config.PropertyDescriptorMBean;

import java.util.Set;

public interface DomainXMLMappingMBean extends PropertyDescriptorMBean
{
    public String[] getDomainMappingFileNames();

    public String getMappingFileName(String mappingName);

    public Set getDomainMappingNames();
}
