/*
 * Runs three configuration startup tasks once for the class, then checks what they set up.
 * Entering an entity through ApplicationGateway selects its workflow services, and a property-file
 * MBean can be changed through the platform MBean server. The store factory resolves schemes, and
 * a file store's definition is written, loaded through a repository, and reloaded when its MBean
 * is told. Tests share the static state the startup tasks and ApplicationGateway.enter leave
 * behind. The file test also changes install.root and the context class loader.
 */
package com.bt.platform.services.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bt.platform.domain.application.ApplicationContext;
import com.bt.platform.domain.exceptions.EntityWorkflowConfigurationException;
import com.bt.platform.services.application.ApplicationGateway;
import com.bt.platform.services.config.mbean.MBeanRegistrationTask;
import com.bt.platform.services.system.configurationloader.DomainXMLMappingLoaderTaskC;
import com.bt.platform.services.system.configurationloader.EntityWorkflowConfigurationLoaderTaskC;
import com.bt.platform.services.utils.ApplicationContextUtils;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The configuration startup tasks, run as the launcher runs them, then the stores and repositories that load
 * through the mappings they set up.
 */
public class ConfigurationStoreTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * BeforeClass, so the mappings and MBeans these tasks register are set up once and shared by
	 * every test.
	 */
	@BeforeClass
	public static void runStartupTasks() throws Exception
	{
		new DomainXMLMappingLoaderTaskC().execute(null);
		new EntityWorkflowConfigurationLoaderTaskC().execute(null);
		new MBeanRegistrationTask().execute(null);
	}

	@Test
	public void entityWorkflowGivesTheServicesOfTheEnteredEntity()
	{
		// Entering Customer picks the application whose preferences and service descriptors the
		// lookups below read.
		ApplicationGateway.enter("Customer");
		assertEquals("Europe/London", ApplicationContext.getApplication().getPreferences().getTimeZone());
		assertEquals("ejb/CreateService", ApplicationContextUtils.getCreateServiceDescriptor().getLookupName());
		try
		{
			// Customer's workflow has a create service but no fetch one, so this lookup must throw
			// EntityWorkflowConfigurationException.
			ApplicationContextUtils.getFetchServiceDescriptor();
			fail("Customer has no fetch service");
		}
		catch (EntityWorkflowConfigurationException expected)
		{
		}
	}

	@Test
	public void listedPropertyFilesAreMBeansAJmxClientChanges() throws Exception
	{
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		// The trailing ,* matches the MBean whatever other key properties it has; next() throws if
		// none matched, which fails the test.
		ObjectName name = server.queryNames(new ObjectName("test:name=config.ApplicationMBean,*"), null).iterator().next();
		assertEquals("test-app", server.getAttribute(name, "application.name"));
		server.setAttribute(name, new Attribute("application.timeZone", "UTC"));
		assertEquals("UTC", server.getAttribute(name, "application.timeZone"));
	}

	@Test
	public void unknownStoreSchemeIsRefused()
	{
		assertEquals(FileConfigurationStore.class, ConfigurationStoreFactory.getInstance().getConfigurationStore("file").getClass());
		try
		{
			ConfigurationStoreFactory.getInstance().getConfigurationStore("ftp");
			fail("no ftp store");
		}
		catch (RuntimeException expected)
		{
			assertTrue(expected.getMessage().contains("ftp"));
		}
	}

	@Test
	public void definitionStoredToAFileLoadsBackAndReloadsWhenItsMBeanIsTold() throws Exception
	{
		// The file store places this location under install.root, as the check for
		// config/store/definition.xml in the temporary folder confirms.
		String location = "file://config/store/definition.xml";
		ConfigurationDefinitionC definition = new ConfigurationDefinitionC();
		definition.setContent("first");
		// A JVM-wide property, set before storing so the file lands in the temporary folder.
		System.setProperty("install.root", folder.getRoot().getPath());
		ConfigurationStoreFactory.getInstance().getConfigurationStore("file").storeConfiguration(location, definition);
		File stored = new File(folder.getRoot(), "config/store/definition.xml");
		assertTrue(stored.isFile());

		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		// A loader rooted at the temporary folder, with the previous loader as its parent, is
		// current while the repository loads; finally restores the previous one for later tests.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {folder.getRoot().toURI().toURL()}, previous));
		try
		{
			ConfigurationRepositoryC repository = new ConfigurationRepositoryC(location);
			repository.load();
			assertEquals("first", ((ConfigurationDefinitionC) repository.getConfigurationDefinition(location)).getContent());

			// Rewrites the stored file on disk, replacing first with second, so the next assertion
			// shows what the MBean-triggered reload picked up.
			Files.write(stored.toPath(), new String(Files.readAllBytes(stored.toPath()), "UTF-8").replace("first", "second").getBytes("UTF-8"));
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			// Finds the dynamic MBean whose name key holds the stored file's path; get() fails the
			// test if none was registered.
			ObjectName name = server.queryNames(new ObjectName("*:type=Dynamic,*"), null).stream()
					.filter(n -> n.getKeyProperty("name").contains("store/definition.xml")).findFirst().get();
			server.setAttribute(name, new Attribute("UpdateConfiguration", "true"));
			assertEquals("second", ((ConfigurationDefinitionC) repository.getConfigurationDefinition(location)).getContent());
			// The flag reads back false after the reload, so setting it to true acts as a one-shot
			// trigger.
			assertEquals("false", server.getAttribute(name, "UpdateConfiguration"));
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(previous);
		}
	}

	@Test
	public void missingDefinitionIsAnInvalidConfiguration()
	{
		try
		{
			new ConfigurationRepositoryC("file://config/none.xml").load();
			fail("nothing at that location");
		}
		catch (InvalidConfigurationException expected)
		{
		}
	}
}
