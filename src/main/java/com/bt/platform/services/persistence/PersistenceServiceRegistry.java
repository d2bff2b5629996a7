/*
 * Maps a persistence strategy name to an implementation class name through a
 * PersistenceStrategyMBean built once at class load, then instantiates that class reflectively on
 * every getService call. A null strategy falls back to hibernate. An unmapped strategy raises a
 * configuration exception, and reflection failures become unchecked platform exceptions. The same
 * MBean also answers whether connections close automatically.
 */
package com.bt.platform.services.persistence;

import com.bt.platform.domain.exceptions.MalformedCodebaseException;
import com.bt.platform.domain.exceptions.ResourceBundleConfigurationException;
import com.bt.platform.domain.exceptions.ResourceNotFoundException;
import com.bt.platform.services.Registry;

/**
 * Get a handle for the persistence service from this class. The service that gets
 * instantiated is decided based on the runtime configuration.
 * 
 */
public final class PersistenceServiceRegistry implements Registry
{
    private static PersistenceServiceRegistry instance = new PersistenceServiceRegistry();
    
    /**
     * Built with the two-argument PersistenceStrategyMBeanC constructor, which logs the auto-close
     * setting when debug logging is enabled.
     */
    private static PersistenceStrategyMBean persistenceMBean 
                                    = new PersistenceStrategyMBeanC("persistence.PersistenceMBean",
                                            "platform.persistence.PersistenceMBean");

    private PersistenceServiceRegistry()
    {
    } 
    
    /**
     * @return The persistence service registry instance for the currently running application. 
     */
    public static PersistenceServiceRegistry getInstance()
    {
        return(instance);
    }
    
    public PersistenceService getService(String persistenceStrategy)
    {
        return getService(null, persistenceStrategy);
    }
    
    /**
     * @return true if the connection has to be closed automatically after
     * every unit of work.
     */
    public boolean isAutoConnectionClose()
    {
        // Reads persistence.strategy.autoconnectionclose, passing false as the default.
        return persistenceMBean.isAutoConnectionClose();
    }
    
    public PersistenceService getService(String entityName, String persistenceStrategy)
    {
        // Example: null becomes hibernate, so the key looked up is
        // persistence.strategy.classname.hibernate.
        String persistenceStrategyName = persistenceStrategy == null 
                                            ? "hibernate" 
                                            : persistenceStrategy;
        
        String persistenceDelegatorClassName = persistenceMBean.getStrategyImplClassName(persistenceStrategyName);
        if(persistenceDelegatorClassName == null)
        {
            // The message arguments hold the caller's original value, null when the hibernate
            // default applied, while the text names the resolved strategy.
            throw new ResourceBundleConfigurationException("sys.entity.persistence.config", 
                            new Object[]{persistenceStrategy},
                            "A persistence delegator class has not been defined for the strategy " + persistenceStrategyName); 
        }
        
        PersistenceService delegator = null; 
        
        try
        {
            // One-argument Class.forName uses this registry's own loader, not the thread context
            // loader DAORegistry uses. The class needs an accessible no-argument constructor, and
            // each call returns a new instance.
            delegator = (PersistenceService) Class.forName(persistenceDelegatorClassName).newInstance();
            
 
        }
        catch (ClassNotFoundException e)
        {
            throw new ResourceNotFoundException(e,"sys.service.classnotfound", 
                    new Object[] {persistenceDelegatorClassName}, 
                    "The class " + persistenceDelegatorClassName + " could not be loaded");  
        }
        catch (IllegalAccessException iae) 
        {
            throw new MalformedCodebaseException(iae,"sys.runtime.illegalaccess", 
                    new Object[] {"newInstance", persistenceDelegatorClassName}, 
                    "Insufficient priviliges to invoke method " + "newInstance" + " of class " + persistenceDelegatorClassName);
        } 
        catch (InstantiationException e) 
        {
            throw new MalformedCodebaseException(e,"sys.runtime.illegalinstantiation", 
                    new Object[] {persistenceDelegatorClassName}, 
                    "Failed to instantiate the class " + persistenceDelegatorClassName);
        }

        return(delegator);  
    }
}
