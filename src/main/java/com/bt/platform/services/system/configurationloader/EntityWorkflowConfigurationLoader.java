/*
 * Loads entity workflow configurations from XML files. Each file is unmarshalled by the inherited
 * loadConfigurationObject, using the workflow mapping for the default XML conversion strategy. The
 * result is then registered with EntityWorkflowConfigurationManager; subclasses choose which files
 * to load.
 */
package com.bt.platform.services.system.configurationloader;

import com.bt.platform.domain.workflow.EntityWorkflowConfiguration;
import com.bt.platform.domain.workflow.EntityWorkflowConfigurationManager;
import com.bt.platform.services.utils.xml.XMLConvertorMBeanRegistry;

public abstract class EntityWorkflowConfigurationLoader extends ConfigurationLoader
{
    protected EntityWorkflowConfigurationLoader()
    {
        super();
    }

    /**
     * Loads the entity workflow configuration from the specified file
     *
     * @param fileName - the name of the entity workflow configuration file
     */
    protected void loadEntityWorkflowConfiguration(String fileName)
    {
        // The cast requires the mapping to produce an EntityWorkflowConfiguration; any other root
        // object gives a ClassCastException.
        EntityWorkflowConfiguration entityWorkflowConfiguration = (EntityWorkflowConfiguration) super.loadConfigurationObject(fileName);
        EntityWorkflowConfigurationManager.getInstance().addWorkflowConfiguration(entityWorkflowConfiguration);
    }

    protected String getXMLMappingFilePath()
    {
        String defaultXMLStrategy = XMLConvertorMBeanRegistry.getInstance().getMBean().getDefaultXMLConversionStrategy();
        // For a strategy "s" this returns "platform/workflow/s/mapping.xml"; the strategy is read
        // again on every call.
        return "platform/workflow/" + defaultXMLStrategy + "/mapping.xml";
    }
}
