package com.bt.platform.services;

import com.bt.platform.services.business.BusinessService;
import com.bt.platform.services.business.CreateService;
import com.bt.platform.services.business.FetchService;
import com.bt.platform.services.business.RemoveService;
import com.bt.platform.services.business.UpdateService;
import com.bt.platform.services.persistence.PersistenceService;
import com.bt.platform.services.utils.xml.XMLMarshaller;
import com.bt.platform.services.utils.xml.XMLUnmarshaller;

import javax.transaction.TransactionManager;

/**
 * The central registry through which the enterprise services of the platform
 * are looked up, hiding the use of JNDI from the callers.
 *
 */
public interface RegistryService extends Service, Registry
{
	
	/**
	 * getCreateService uses this name when it is passed null. The object bound there must have a
	 * public no-argument create() returning a CreateService, otherwise callers get
	 * ServiceNotFoundException. Changing the value redirects every caller that passes null.
	 */
	public static final String DEFAULT_CREATE_SERVICE_LOOKUP_NAME = 
								"ejb/CreateService";
	
	/**
	 * getUpdateService uses this name when it is passed null. Its home must have a public
	 * no-argument create() returning an UpdateService, or the call ends in
	 * ServiceNotFoundException. Renaming the binding needs this value changed too.
	 */
	public static final String DEFAULT_UPDATE_SERVICE_LOOKUP_NAME = 
								"ejb/UpdateService";
	
	/**
	 * getRemoveService uses this name when it is passed null. Its home must have a public
	 * no-argument create() returning a RemoveService, or the call ends in
	 * ServiceNotFoundException. getFetchService and getBusinessService have no such default.
	 */
	public static final String DEFAULT_REMOVE_SERVICE_LOOKUP_NAME =
								"ejb/RemoveService";
	/**
	 * To be used only with stateless session beans.
	 * @param lookupName JNDI name of the service
	 * @return Service
	 * @see #getService(String, Class[], Object[])
	 */
	public Service getService(String lookupName);
	
	/**
	 * To be used only with stateful session beans.
	 * @param lookupName JNDI name of the service
	 * @param paramTypes types of parameters of the ejbCreate() method of the
	 * stateful session bean, if any.
	 * @param params parameters of the ejbCreate() method of the stateful session
	 * bean, if any.
	 * @return Service
	 * @see #getService(String)
	 */
	public Service getService(String lookupName, Class[] paramTypes, Object[] params);

	/**
	 * Returns the service created from the home object specified by the
	 * lookupName parameter
	 *
	 * @param lookupName Name of the home object to look up in the JNDI tree
	 * @return the service created from the home object specified by the
	 * lookupName parameter
	 */
	public BusinessService getBusinessService(String lookupName);
	
	/**
	 * Returns the service created from the home object specified by the
	 * lookupName parameter
	 * 
	 * <pre>
	 * The CreateService will be returned. Instances of this returned 
	 * service is entitled to create and persist a component.
	 * </pre>
	 * 
	 * @param lookupName Name of the service ejb placed in to the JNDI tree,
	 * defaults to "ejb/CreateService"
	 * @return the service created from the home object specified by the
	 * lookupName parameter
	 */
	public CreateService getCreateService(String lookupName);
	
	/**
	 * Returns the service created from the home object specified by the
	 * lookupName parameter
	 * 
	 * <pre>
	 * The UpdateService will be returned.
	 * </pre>
	 * @param lookupName Name of the service ejb placed in to the JNDI tree,
	 * defaults to "ejb/UpdateService"
	 * @return the service created from the home object specified by the
	 * lookupName parameter
	 */
	public UpdateService getUpdateService(String lookupName);
	
	/**
	 * Returns the service created from the home object specified by the
	 * lookupName parameter
	 *
	 * @param lookupName Name of the home object to look up in the JNDI tree
	 * @return the service created from the home object specified by the
	 * lookupName parameter
	 * @see FetchService
	 */
	public FetchService getFetchService(String lookupName);

	/**
	 * Returns the service created from the home object specified by the
	 * lookupName parameter
	 *
	 * @param lookupName Name of the home object to look up in the JNDI tree,
	 * defaults to "ejb/RemoveService"
	 * @return the service created from the home object specified by the
	 * lookupName parameter
	 * @see RemoveService
	 */
	public RemoveService getRemoveService(String lookupName);
	
	/**
	 * This method finds the exact implementation class for the PersistenceService suitable for
	 * driving the specified persistence strategy. More often this parameter will take string
	 * forms like cmp, jdbc, castor, toplink, jdo etc.
	 * @param persistenceStrategy The Strategy used on the resource
	 */
	public PersistenceService getPersistenceService(String persistenceStrategy);
	
	/**
	 * This method finds the exact implementation class for the PersistenceService suitable for
	 * driving the specified persistence strategy. More often this parameter will take string
	 * forms like cmp, jdbc, castor, toplink, jdo etc.
	 * @param entityName The entity to be persisted
	 * @param persistenceStrategy The Strategy used on the resource
	 */
	public PersistenceService getPersistenceService(String entityName, String persistenceStrategy);
	
	/**
	 * This method finds the TransactionManager suitable 
	 * for controlling transactions in an JTA enabled server .
	 * @param lookupName JNDI name of the transaction manager,
	 *  defaults to "javax/transaction/TransactionManager" */
	
	public TransactionManager getTransactionManager(String lookupName);
	
	/**
	 * This method finds the exact implementation class for the XMLMarshaller suitable
	 * for driving the specified marshalling strategy. More often this parameter will take string
	 * forms like castor,jaxp, etc.
	 * @param xmlMarshallerStrategy The Strategy used for marshalling
	 */
	public XMLMarshaller getXMLMarshaller(String xmlMarshallerStrategy);
	
	/**
	 * This method finds the exact implementation class for the XMLUnmarshaller suitable
	 * for driving the specified unmarshalling strategy. More often this parameter will take string
	 * forms like castor,jaxp, etc.
	 * @param xmlUnmarshallerStrategy The Strategy used for unmarshalling
	 */
	public XMLUnmarshaller getXMLUnMarshaller(String xmlUnmarshallerStrategy);
}
