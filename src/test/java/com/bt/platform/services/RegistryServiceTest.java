/*
 * Deploys the example server once and registers a workflow configuration named "Message" for
 * ExternalSystemMessage, then reaches business services both by entity name through
 * ApplicationContextUtils and by lookup name through the registry EJB. The tests take created
 * entities through update, fetch and remove, run a bulk create through a bean whose before-create
 * hook is overridden, and check three failure paths, each ending in its own exception. Every
 * lookup depends on the configuration and the gateway entry made in deploy, so deploy has to
 * finish before any test runs.
 */
package com.bt.platform.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bt.platform.domain.model.DefaultEntityCollectionC;
import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntityC;
import com.bt.platform.domain.model.EntityCollection;
import com.bt.platform.domain.workflow.EntityWorkflowConfiguration;
import com.bt.platform.domain.workflow.EntityWorkflowConfigurationManager;
import com.bt.platform.domain.workflow.WorkflowStateC;
import com.bt.platform.services.application.ApplicationGateway;
import com.bt.platform.services.business.CreateService;
import com.bt.platform.services.business.ejb.CreateServiceBean;
import com.bt.platform.services.business.ejb.CreateServiceComponent;
import com.bt.platform.services.business.ejb.UpdateServiceComponent;
import com.bt.platform.services.exceptions.CreateException;
import com.bt.platform.services.exceptions.EnvironmentVariableNotFoundException;
import com.bt.platform.services.exceptions.ServiceNotFoundException;
import com.bt.platform.services.persistence.PersistenceServiceRegistry;
import com.bt.platform.services.transport.ExternalSystemMessage;
import com.bt.platform.services.utils.ApplicationContextUtils;

import example.ExampleServer;

import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The business services as the code reaches them: the registry EJB from JNDI, the service homes it looks up and
 * creates, the beans working on the hibernate persistence of the test database.
 */
public class RegistryServiceTest
{
	@BeforeClass
	public static void deploy() throws Exception
	{
		ExampleServer.deploy();
		// The configuration is built here rather than loaded, and its name "Message" is the key
		// that getCreateService("Message") resolves in the first test.
		EntityWorkflowConfiguration config = new EntityWorkflowConfiguration();
		config.setName("Message");
		config.setClassName(ExternalSystemMessage.class.getName());
		Map<String, ServiceDescriptor> services = new HashMap<String, ServiceDescriptor>();
		// The map keys name service roles; only the create role points at a lookup name,
		// "ejb/CreateService", here.
		services.put("CREATE SERVICE", new ServiceDescriptorC("CreateMessage", "ejb/CreateService", null, null));
		// One descriptor object serves both the single and the batch persistence roles, and its
		// "hibernate" strategy matches the name the tests pass to PersistenceServiceRegistry when
		// they close the service.
		ServiceDescriptorC persistence = new ServiceDescriptorC("Persistence", null, null, null);
		persistence.setProperty("persistenceStrategy", "hibernate");
		services.put("PERSISTENCE SERVICE", persistence);
		services.put("BATCH PERSISTENCE SERVICE", persistence);
		// The business descriptor's lookup name is asserted at the end of the bulk create test.
		services.put("BUSINESS SERVICE", new ServiceDescriptorC("Business", "ejb/BusinessService", null, null));
		config.setServiceDescriptors(services);
		EntityWorkflowConfigurationManager.getInstance().addWorkflowConfiguration(config);
		// Entering "Message" comes after the configuration is registered, so the gateway finds it.
		ApplicationGateway.enter("Message");
	}

	@Test
	public void theCreateServiceOfAnEntityPersistsItThroughItsBeanAndTheOtherServicesWorkOnIt() throws Exception
	{
		CreateService create = ApplicationContextUtils.getCreateService("Message");
		assertTrue(create instanceof CreateServiceComponent);
		// The helper builds an unsaved message; the create must return it with a positive object
		// id and a creation timestamp.
		ExternalSystemMessage message = (ExternalSystemMessage) create.createEntity(message("p-1"));
		assertTrue(message.getObjectId() > 0);
		assertTrue(message.getCreationTimestamp() != null);

		RegistryService registry = RegistryServiceLookupHelper.getRegistryService();
		assertTrue(registry instanceof RegistryServiceComponent);
		message.setChannelName("Retry");
		// The registry is given null as the service name here and for removal, while fetch gets an
		// explicit lookup name.
		registry.getUpdateService(null).updateEntity(message);
		ExternalSystemMessage fetched = (ExternalSystemMessage) registry.getFetchService("ejb/FetchService").fetchEntity(message.getObjectId());
		// The fetch by object id must return the channel name "Retry" set before the update, so
		// the change was stored.
		assertEquals("Retry", fetched.getChannelName());
		registry.getRemoveService(null).removeEntity(fetched);
		// The hibernate service is closed between the remove and the last fetch, which then has to
		// find nothing for the removed id.
		PersistenceServiceRegistry.getInstance().getService("hibernate").close();
		assertNull(registry.getFetchService("ejb/FetchService").fetchEntity(message.getObjectId()));
	}

	@Test
	public void aBulkCreatePersistsWhatTheBeforeHookReturnsAndTheBusinessServiceIsNamedAsSuch() throws Exception
	{
		// The hook returns a new message whose instance id has "-copy" appended, so an input "p-2"
		// becomes "p-2-copy"; the assertion proves the bean persists the hook's return value, not
		// the entity passed in.
		CreateServiceBean bean = new CreateServiceBean()
		{
			@Override
			protected Entity beforeCreate(Entity entity)
			{
				return message(((ExternalSystemMessage) entity).getProcessInstanceId() + "-copy");
			}
		};
		// The collection is typed by the entity's class name, the same one the "Message"
		// configuration uses.
		EntityCollection entities = new DefaultEntityCollectionC(ExternalSystemMessage.class.getName());
		entities.add(message("p-2"));
		ExternalSystemMessage created = (ExternalSystemMessage) bean.createEntities(entities).iterator().next();
		assertEquals("p-2-copy", created.getProcessInstanceId());
		assertTrue(created.getObjectId() > 0 && created.getCreationTimestamp() != null);
		// The created row is removed through the registry before the persistence service is
		// closed.
		RegistryServiceLookupHelper.getRegistryService().getRemoveService(null).removeEntity(created);
		PersistenceServiceRegistry.getInstance().getService("hibernate").close();
		assertEquals("ejb/BusinessService", ApplicationContextUtils.getBusinessServiceDescriptor().getLookupName());
	}

	@Test
	public void aStatelessServiceIsCreatedFromItsHome()
	{
		// A lookup by JNDI name alone, with no entity configuration, must still give the update
		// component.
		Service service = RegistryServiceLookupHelper.getRegistryService().getService("ejb/UpdateService");
		assertTrue(service instanceof UpdateServiceComponent);
	}

	@Test
	public void aFailedCreateReachesTheCallerAsCreateException() throws Exception
	{
		CreateService create = RegistryServiceLookupHelper.getRegistryService().getCreateService(null);
		// no mapping of the plain entity class: the persistence fails
		EntityC message = new EntityC();
		try
		{
			// A plain EntityC reaching the create service must throw CreateException; getting past
			// the call fails the test.
			create.createEntity(message);
			fail();
		}
		catch (CreateException expected)
		{
		}
	}

	@Test
	public void aNameNotBoundIsNoService()
	{
		try
		{
			// A name with nothing bound under it must raise ServiceNotFoundException instead of
			// returning null.
			RegistryServiceLookupHelper.getRegistryService().getBusinessService("ejb/NoSuchService");
			fail();
		}
		catch (ServiceNotFoundException expected)
		{
		}
	}

	@Test
	public void aBeanReadsItsEnvironmentEntries() throws Exception
	{
		// an env-entry of the bean's deployment descriptor
		new InitialContext().rebind("java:comp/env/Source", "Orders");
		// The bean reads its variables by short name: the value bound at java:comp/env/Source
		// comes back for "Source".
		EnterpriseBean bean = new EnterpriseBean();
		assertEquals("Orders", bean.getContextVariable("Source"));
		try
		{
			// An entry with nothing bound must raise EnvironmentVariableNotFoundException.
			bean.getContextVariable("Missing");
			fail();
		}
		catch (EnvironmentVariableNotFoundException expected)
		{
		}
	}

	/**
	 * Process name, channel and "Failed" state are the same for every message; only the process
	 * instance id differs, and the bulk test's hook reads it back.
	 */
	private static ExternalSystemMessage message(String processInstanceId)
	{
		ExternalSystemMessage message = new ExternalSystemMessage();
		message.setProcessName("Order");
		message.setProcessInstanceId(processInstanceId);
		message.setChannelName("Orders");
		message.setWorkflowState(new WorkflowStateC("Failed"));
		return message;
	}
}
