/*
 * Resolves platform services for callers: EJB-backed services are found by asking the shared
 * ServiceRegistry for a home object and calling its create method by reflection, while persistence
 * and XML services are handed to their own registries. The create, update, remove and transaction
 * manager getters substitute a default JNDI name when given null. Reflection failures become
 * ServiceNotFoundException or MalformedCodebaseException carrying the lookup name.
 */
package com.bt.platform.services;

import com.bt.platform.domain.exceptions.MalformedCodebaseException;
import com.bt.platform.services.business.BusinessService;
import com.bt.platform.services.business.CreateService;
import com.bt.platform.services.business.FetchService;
import com.bt.platform.services.business.RemoveService;
import com.bt.platform.services.business.UpdateService;
import com.bt.platform.services.exceptions.ServiceNotFoundException;
import com.bt.platform.services.persistence.PersistenceService;
import com.bt.platform.services.persistence.PersistenceServiceRegistry;
import com.bt.platform.services.utils.xml.XMLMarshaller;
import com.bt.platform.services.utils.xml.XMLServiceRegistry;
import com.bt.platform.services.utils.xml.XMLUnmarshaller;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.ejb.EJBLocalHome;
import javax.transaction.TransactionManager;

/**
 * This is the implementation class of the functions defined by the RegistryService API interface. 
 *
 * All the functionalities reflected on this class are accessible via its component home
 * object defined by the RegistryServiceHome interface.
 *
 * This object serves as the central registry for all the enterprise services of the platform.
 *
 */
public class RegistryServiceBean extends AbstractEnterpriseServiceBean implements RegistryService
{

    /**
     * One registry instance shared by every bean instance; each EJB getter asks it for the object
     * bound under the lookup name.
     */
    private final static ServiceRegistry sr = ServiceRegistry.getInstance();
    
    
    /**
     * @see com.bt.platform.services.RegistryService#getService(String)
     */    
    public Service getService(String lookupName)
    {
    	// Null parameter types and null arguments select the no-argument create method, since
    	// reflection treats a null type array as empty.
    	return getService(lookupName, null, null);
    }
    
    /**
     * @see com.bt.platform.services.RegistryService#getBusinessService(String)
     */
    public BusinessService getBusinessService(String lookupName)
    {
    	
		Object businessServiceHome = sr.getService(lookupName);
		try
		{
			// The home is typed Object, so its no-argument create is found by reflection on the
			// runtime class.
			Method createMethod = businessServiceHome.getClass().getMethod("create", new Class[] {});
			return (BusinessService) createMethod.invoke(businessServiceHome, new Object[] {});
		}
		catch(Exception e)
		{
			throw new ServiceNotFoundException(e,
                    "sys.service.servicenotfound",
                    new Object[] {lookupName},
                    "The service "+lookupName+" could not be located");
		}    	
    }
    
    /**
     * @see com.bt.platform.services.RegistryService#getCreateService(String)
     */
	public CreateService getCreateService(String lookupName)
	{
		// A null name falls back to "ejb/CreateService"; getUpdateService and getRemoveService
		// follow the same pattern with their own defaults.
		if(lookupName == null)
		{
			lookupName = RegistryService.DEFAULT_CREATE_SERVICE_LOOKUP_NAME;
		}
		Object serviceHome = sr.getService(lookupName);
		try
		{
			Method createMethod = serviceHome.getClass().getMethod("create", new Class[] {});
			return (CreateService) createMethod.invoke(serviceHome, new Object[] {});
		}
		catch(Exception e)
		{
			throw new ServiceNotFoundException(e,
					"sys.service.servicenotfound",
					new Object[] {lookupName},
					"The service "+lookupName+" could not be located");
		}
	}
	
	/**
	 * @see com.bt.platform.services.RegistryService#getUpdateService(String)
	 */
	public UpdateService getUpdateService(String lookupName)
	{
		if(lookupName == null)
		{
			lookupName = RegistryService.DEFAULT_UPDATE_SERVICE_LOOKUP_NAME;
		}
		Object serviceHome = sr.getService(lookupName);
		try
		{
			Method createMethod = serviceHome.getClass().getMethod("create", new Class[] {});
			return (UpdateService) createMethod.invoke(serviceHome, new Object[] {});
		}
		catch(Exception e)
		{
			throw new ServiceNotFoundException(e,
					"sys.service.servicenotfound",
					new Object[] {lookupName},
					"The service "+lookupName+" could not be located");
		}
	}
	
	/**
	 * @see RegistryService#getRemoveService(String)
	 */
	public RemoveService getRemoveService(String lookupName)
	{
		if(lookupName == null)
		{
			lookupName = RegistryService.DEFAULT_REMOVE_SERVICE_LOOKUP_NAME;
		}
		Object serviceHome = sr.getService(lookupName);
		try
		{
			Method createMethod = serviceHome.getClass().getMethod("create", new Class[] {});
			return (RemoveService) createMethod.invoke(serviceHome, new Object[] {});
		}
		catch(Exception e)
		{
			throw new ServiceNotFoundException(e,
					"sys.service.servicenotfound",
					new Object[] {lookupName},
					"The service "+lookupName+" could not be located");
		}	
	}
	
    
    /**
     * @see com.bt.platform.services.RegistryService#getFetchService(String)
     */
    public FetchService getFetchService(String lookupName)
    {
		// Unlike the create, update and remove getters, there is no default name here, so null is
		// passed to the registry as it is.
		Object serviceHome = sr.getService(lookupName);
		try
		{
			Method createMethod = serviceHome.getClass().getMethod("create", new Class[] {});
			return (FetchService) createMethod.invoke(serviceHome, new Object[] {});
		}
		catch(Exception e)
		{
			throw new ServiceNotFoundException(e,
                    "sys.service.servicenotfound",
                    new Object[] {lookupName},
                    "The service "+lookupName+" could not be located");
		}    	
    }

    /**
     * @see com.bt.platform.services.RegistryService#getPersistenceService(String)
     */
    public PersistenceService getPersistenceService(String persistenceStrategy)
    {
        // A null entity name asks the persistence registry for a service by strategy alone.
        return  getPersistenceService(null, persistenceStrategy);
    }
    /**
     * @see com.bt.platform.services.RegistryService#getPersistenceService(String, String)
     */
    public PersistenceService getPersistenceService(String entityName, String persistenceStrategy)
    {
        return  PersistenceServiceRegistry.getInstance().getService(entityName, persistenceStrategy);
    }
    
    /**
	 * This method finds the TransactionManager suitable 
	 * for controlling transactions in an JTA enabled server .
	 * @param lookupName JNDI name of the transaction manager, defaults to "javax/transaction/TransactionManager" */
    public TransactionManager getTransactionManager(String lookupName)
    {    	
    	// For example, null resolves to "javax/transaction/TransactionManager"; the cast is
    	// outside any try, so a wrongly typed binding throws ClassCastException to the caller.
    	String txnManagerLookupName = lookupName == null ? "javax/transaction/TransactionManager" : lookupName;        
        return (TransactionManager)this.sr.getService(txnManagerLookupName);       
    }

    /**
     * @see com.bt.platform.services.RegistryService#getService(String, Class[], Object[])
     */
	public Service getService(String lookupName, Class[] paramTypes, Object[] params)
	{
		// Checked first so a missing name is rejected before any registry access.
		if (lookupName == null)
		{
			throw new IllegalArgumentException("The lookupName argument is mandatory");
		}
		
		// This cast sits outside the try, so an object that is not an EJBLocalHome fails with
		// ClassCastException rather than a wrapped exception.
		EJBLocalHome home = (EJBLocalHome)sr.getService(lookupName);
		
		try
		{
			// paramTypes must match a create signature exactly; for instance {String.class} with
			// {"abc"} calls create(String), while null and null call create().
			Method m = home.getClass().getMethod("create", paramTypes);
			return(Service)m.invoke(home, params);
		}
		catch (NoSuchMethodException nsme)
		{
			throw new MalformedCodebaseException(nsme, "sys.runtime.methodnotfound",
				new Object[] { "create", home.getClass().getName() },
				"Unable to create instance of stateful session bean " +
				home.getClass().getName());
		}
		catch (IllegalAccessException iae)
		{
			throw new MalformedCodebaseException(iae, "sys.runtime.illegalaccess",
				new Object[] { "create", 
					       home.getClass().getName() },
				"Insufficient priviliges to create instance of stateful session bean " +
				home.getClass().getName());
		}
		catch (InvocationTargetException ite)
		{

			// Unwraps the exception thrown inside create, so the caller sees the bean's own
			// failure as the cause.
			throw new ServiceNotFoundException(ite.getCause(), "Unable to create instance of stateful session bean.");
		}

	}
    /**
     * @see com.bt.platform.services.RegistryService#getXMLMarshaller(String)
     */
    public XMLMarshaller getXMLMarshaller(String xmlMarshallerStrategy)
    {
        // Strategy names are resolved entirely by XMLServiceRegistry; getXMLUnMarshaller below
        // does the same for unmarshallers.
        return  XMLServiceRegistry.getInstance().getXMLMarshaller(xmlMarshallerStrategy);
    }
    /**
     * @see com.bt.platform.services.RegistryService#getXMLUnMarshaller(String)
     */
    public XMLUnmarshaller getXMLUnMarshaller(String xmlUnmarshallerStrategy)
    {
        return  XMLServiceRegistry.getInstance().getXMLUnmarshaller(xmlUnmarshallerStrategy);
    }

}
