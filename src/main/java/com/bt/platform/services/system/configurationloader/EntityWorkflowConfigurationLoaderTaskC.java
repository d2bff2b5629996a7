/*
 * Task that loads, in array order, every entity workflow configuration file listed in the
 * platform.workflow.EntityWorkflowConfigurationMBean properties, using the inherited loader. Files
 * loaded before a failing one stay registered. The first failure is rethrown as
 * ResourceNotFoundException naming that file, and no later files are loaded.
 */
package com.bt.platform.services.system.configurationloader;

import com.bt.platform.domain.exceptions.ResourceNotFoundException;
import com.bt.platform.services.Task;
import com.bt.platform.services.exceptions.ServiceException;

public class EntityWorkflowConfigurationLoaderTaskC extends EntityWorkflowConfigurationLoader implements Task
{
    private static EntityWorkflowConfigurationMBean workflowMBean = null;

    static {
        workflowMBean = new EntityWorkflowConfigurationMBeanC("platform.workflow.EntityWorkflowConfigurationMBean");
    }

    public Object execute(Object[] args) throws ServiceException
    {
        String[] entityWorkflowConfigurationFileNames = workflowMBean.getWorkflowConfigurationFileNames();
        for (int i = 0; i < entityWorkflowConfigurationFileNames.length; i++) {
            try {
                loadEntityWorkflowConfiguration(entityWorkflowConfigurationFileNames[i]);
            } catch (Exception e) {
                // Every exception, unmarshalling errors included, is reported here with the
                // file-not-found message key.
                throw new ResourceNotFoundException(e, "sys.io.filenotfound", new Object[]{entityWorkflowConfigurationFileNames[i]}, "The file: " + entityWorkflowConfigurationFileNames[i] + " could not be loaded. " +
                        "Possible reasons:Path to the file is incorrect,the path to the file is not in the classpath, the file does not exist in the specified location");
            }
        }
        return null;
    }
}
