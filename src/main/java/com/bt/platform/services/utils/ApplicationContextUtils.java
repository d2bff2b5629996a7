/*
 * Resolves service descriptors, services and new entity instances from the entity workflow
 * configuration held in ApplicationContext. Most descriptor getters go through
 * getServiceDescriptor, which throws EntityWorkflowConfigurationException when a classification is
 * absent. The batch persistence lookup instead falls back to the plain persistence descriptor.
 * getCreateService switches the workflow subject to another entity while it asks the registry
 * service for the create service, then restores the previous subject. newObject builds an entity
 * reflectively from the configured class name.
 */
package com.bt.platform.services.utils;

import com.bt.platform.domain.application.ApplicationContext;
import com.bt.platform.domain.application.ApplicationPreferences;
import com.bt.platform.domain.exceptions.EntityWorkflowConfigurationException;
import com.bt.platform.domain.exceptions.MalformedCodebaseException;
import com.bt.platform.domain.exceptions.ResourceNotFoundException;
import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.workflow.EntityWorkflowConfiguration;
import com.bt.platform.services.RegistryService;
import com.bt.platform.services.RegistryServiceLookupHelper;
import com.bt.platform.services.Service;
import com.bt.platform.services.ServiceDescriptor;
import com.bt.platform.services.application.ApplicationGateway;
import com.bt.platform.services.business.CreateService;
import com.bt.platform.utils.logger.Logger;

/**
 * Utility class, providing generic service-related functions.
 * 
 * 
 */
public final class ApplicationContextUtils
{
    /**
     * Assigned once in the static initializer below and shared by every call; only
     * getCreateService uses it.
     */
    private static RegistryService registryService = null;

    private static Logger logger = Logger.getLogger(ApplicationContextUtils.class);

    /* Initialize the services and utilities */
    static
    {
        registryService = RegistryServiceLookupHelper.getRegistryService();
    }

    private ApplicationContextUtils()
    {
    }

    /**
     * Function to retrieve the entity name
     * 
     * @return
     */
    public static String getEntityName()
    {
        EntityWorkflowConfiguration workflowConfig = null;

        // Any exception from reading the configuration is logged as a warning and handled like a
        // missing configuration, so callers get null rather than an exception.
        try
        {
            workflowConfig = ApplicationContext.getEntityWorkflowConfiguration();
        }
        catch(Exception e)
        {
            logger.warn("Workflow config not defined");
        }

        if(workflowConfig != null)
            return workflowConfig.getName();

        return null;
    }

    public static ServiceDescriptor getCreateServiceDescriptor()
    {
        return getServiceDescriptor("CREATE SERVICE");
    }

    public static CreateService getCreateService(String entityName)
    {
        // Captured before the switch so the finally block can restore the caller's workflow
        // subject.
        String originalEntityName = ApplicationContext.getEntityWorkflowConfiguration().getName();

        // The subject is set to the requested entity only for the duration of the registry lookup
        // below.
        ApplicationGateway.setWorkflowSubject(entityName);

        Service service;
        try
        {
            // The lookup name comes from the "CREATE SERVICE" descriptor read through
            // getServiceDescriptor. If that descriptor is missing, the call throws before the
            // registry is consulted, and the finally block still restores the subject.
            service = registryService.getBusinessService(getCreateServiceDescriptor().getLookupName());
        }
        finally
        {
            // Runs even when the lookup throws, so a failed lookup never leaves the other entity
            // as the workflow subject.
            ApplicationGateway.setWorkflowSubject(originalEntityName);
        }

        // Throws ClassCastException if the service registered under that lookup name is not a
        // CreateService.
        return (CreateService) service;
    }

    public static ServiceDescriptor getUpdateServiceDescriptor()
    {
        return getServiceDescriptor("UPDATE SERVICE");
    }

    public static ServiceDescriptor getRemoveServiceDescriptor()
    {
        return getServiceDescriptor("REMOVE SERVICE");
    }

    public static ServiceDescriptor getFetchServiceDescriptor()
    {
        return getServiceDescriptor("FETCH SERVICE");
    }

    public static ServiceDescriptor getBusinessServiceDescriptor()
    {
        return getServiceDescriptor("BUSINESS SERVICE");
    }

    public static ServiceDescriptor getPersistenceServiceDescriptor() 
    {
        return getServiceDescriptor("PERSISTENCE SERVICE");
    }

    public static ServiceDescriptor getBatchPersistenceServiceDescriptor()
    {
    	// When no batch descriptor is configured, this returns the ordinary persistence
    	// descriptor. That fallback throws in turn if the persistence descriptor is also missing.
    	try
    	{
    		return getServiceDescriptor("BATCH PERSISTENCE SERVICE");
    	}
    	catch(EntityWorkflowConfigurationException e)
    	{
    		return getPersistenceServiceDescriptor();
    	}
    }

    public static ServiceDescriptor getDataAccessServiceDescriptor()
    {
        return getServiceDescriptor("DAO SERVICE");
    }


    /**
     * The classification string, for example "DAO SERVICE", is the key into the current workflow
     * configuration. A key with no descriptor raises EntityWorkflowConfigurationException, with
     * the classification and the entity name as message arguments.
     */
    public final static ServiceDescriptor getServiceDescriptor(String serviceClassification)
    {
        EntityWorkflowConfiguration workflowConfig = ApplicationContext.getEntityWorkflowConfiguration();

        ServiceDescriptor serviceDescriptor = (ServiceDescriptor) workflowConfig.getServiceDescriptor(serviceClassification);

        if(serviceDescriptor == null)
        {
            throw new EntityWorkflowConfigurationException(null, "sys.entity.workflow.config.service", new Object[]{serviceClassification, workflowConfig.getName()}, "The service has not been properly configured for the entity: " + workflowConfig.getName());
        }

        return serviceDescriptor;
    }

    public static Entity newObject()
    {
        EntityWorkflowConfiguration workflowConfig = ApplicationContext.getEntityWorkflowConfiguration();

        String entityClassName = workflowConfig.getClassName();

        // Checked here so that a missing class name surfaces as a configuration error instead of a
        // failure inside Class.forName.
        if(entityClassName == null)
        {
            throw new EntityWorkflowConfigurationException(null, "sys.entity.workflow.config", new Object[]{workflowConfig.getName()}, "The workflow has not been properly configured for the entity: " + workflowConfig.getName());
        }

        try
        {
            // Needs an accessible no-argument constructor and a class implementing Entity. Each
            // reflection failure is rethrown as a platform exception carrying a message key and
            // the class name.
            return (Entity)Class.forName(entityClassName).newInstance();
        }
        catch (ClassNotFoundException e)
        {
            throw new ResourceNotFoundException(e, "sys.service.classnotfound", new Object[]{entityClassName}, "The class " + entityClassName + " could not be loaded.");
        }
        catch (IllegalAccessException iae)
        {
            throw new MalformedCodebaseException(iae, "sys.runtime.illegalaccess", new Object[]{"newInstance", entityClassName}, "Insufficient priviliges to invoke method newInstance of class " + entityClassName);
        }
        catch (InstantiationException ie)
        {
            throw new MalformedCodebaseException(ie, "sys.runtime.illegalinstantiation", new Object[]{entityClassName}, "Failed to instantiate the class " + entityClassName);
        }
    }

    public static ApplicationPreferences getApplicationPreferences()
    {
        return ApplicationContext.getApplication().getPreferences();
    }
}
