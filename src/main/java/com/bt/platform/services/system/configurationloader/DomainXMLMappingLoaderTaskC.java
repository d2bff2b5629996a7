/*
 * Builds the domain XML mappings. A static block picks the property descriptor for the default XML
 * conversion strategy, and execute walks every mapping name it lists. Names starting with
 * "default" are added to one mapping, which is stored at the end as DomainXMLMappingManager's
 * overall mapping. Other names are grouped by the text before their first dot, and each group's
 * mapping is registered with the manager when the group is first seen. A failure on any file stops
 * the run with ServiceException before the overall mapping is stored.
 */
package com.bt.platform.services.system.configurationloader;

import com.bt.platform.services.Task;
import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.services.utils.xml.JAXMapping;
import com.bt.platform.services.utils.xml.XMLConvertorMBeanRegistry;
import com.bt.platform.services.utils.xml.XMLServiceRegistry;
import com.bt.platform.utils.logger.Logger;

import java.util.Iterator;
import java.util.Set;

public class DomainXMLMappingLoaderTaskC implements Task
{
    private static DomainXMLMappingMBean domainConfigMBean = null;

    static {
        // The strategy is embedded in both descriptor names; for a strategy "s" the property file
        // name becomes "xmlmapping.s.DomainXMLMappingMBean".
        String defaultXMLStrategy = XMLConvertorMBeanRegistry.getInstance().getMBean().getDefaultXMLConversionStrategy();
        domainConfigMBean = new DomainXMLMappingMBeanC("xmlmapping." + defaultXMLStrategy + ".DomainXMLMappingMBean", "platform.xmlmapping." + defaultXMLStrategy + ".DomainXMLMappingMBean");
    }

    public Object execute(Object[] args) throws ServiceException
    {
        Set domainMappingFileNamesSet = domainConfigMBean.getDomainMappingNames();
        Iterator iterator = domainMappingFileNamesSet.iterator();
        // The overall mapping is created fresh on every execute, while group mappings below stay
        // in the manager across runs and receive the same files again if execute is repeated.
        JAXMapping domainMapping = XMLServiceRegistry.getInstance().newMapping();
        while (iterator.hasNext()) {
            String mappingName = (String) iterator.next();
            String mappingFileName = domainConfigMBean.getMappingFileName(mappingName);
            try {
                // The test is on the mapping name, not the file name, so any name beginning
                // "default", such as "defaultOrders", joins the overall mapping.
                if (mappingName.startsWith("default")) {
                    // start with 'default*' -> default
                    Logger.getLogger(getClass()).debug("Adding mapping file under default category:" + mappingFileName);
                    domainMapping.addMapping(mappingFileName);
                } else {
                    String mappingPrefix = mappingName;
                    // other names are grouped by the part before the first dot
                    int firstDot = mappingName.indexOf(".");
                    if (firstDot >= 0) {
                        mappingPrefix = mappingName.substring(0, firstDot);
                    }
                    Logger.getLogger(getClass()).debug("Adding mapping file under category:" + mappingPrefix + " " + mappingFileName);
                    JAXMapping specificMapping = DomainXMLMappingManager.getInstance().getMapping(mappingPrefix);
                    if (specificMapping != null) {
                        specificMapping.addMapping(mappingFileName);
                    } else {
                        specificMapping = XMLServiceRegistry.getInstance().newMapping();
                        DomainXMLMappingManager.getInstance().addMapping(mappingPrefix, specificMapping);
                        specificMapping.addMapping(mappingFileName);
                    }
                }
            } catch (Exception e) {
                Logger.getLogger(getClass()).error("Unable to load mapping file:" + mappingFileName);
                throw new ServiceException(e, "Unable to load mapping file: " + mappingFileName);
            }
        }
        DomainXMLMappingManager.getInstance().setMapping(domainMapping);
        return null;
    }

}
