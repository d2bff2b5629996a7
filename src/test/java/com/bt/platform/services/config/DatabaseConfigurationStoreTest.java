/*
 * Checks a round trip between the file store and the database store. A repository at a file
 * location exports its one definition, and the "dbrule" store loads it back as a
 * ConfigurationDefinitionC row. A fresh repository then imports the stored definitions into files
 * under a temporary install.root. The store MBean's class-name attribute is swapped for the test,
 * and the finally block puts it back and deletes every ConfigurationDefinitionC row, so later runs
 * see the old attribute and an empty table.
 */
package com.bt.platform.services.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.persistence.hibernate.HibernateDelegator;
import com.bt.platform.services.system.configurationloader.DomainXMLMappingLoaderTaskC;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A repository's definitions exported from the file store into the database store ("dbrule", here reading the
 * ConfigurationDefinitionC rows of the tests' hibernate/ConfigurationDefinition.hbm.xml) and imported back into
 * files under install.root.
 */
public class DatabaseConfigurationStoreTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void definitionsGoFromTheFileStoreIntoTheDatabaseAndBack() throws Exception
	{
		// The mapping loader task runs first, before any store or repository is used.
		new DomainXMLMappingLoaderTaskC().execute(null);
		String location = "file://config/test/exported.xml";
		ConfigurationStore db = ConfigurationStoreFactory.getInstance().getConfigurationStore("dbrule");
		Map<String, String> attributes = db.getConfigurationStoreMBean().getAttributes();
		// Map.put returns the previous value, kept so the finally block can restore it; when the
		// attribute was absent this is null and null is put back.
		String className = attributes.put("ConfigurationDefinitionClassName", ConfigurationDefinitionC.class.getName());
		try
		{
			// Exporting the repository of this file location writes its definition into the
			// database store; the next lines expect exactly one row, with content "exported".
			new ConfigurationRepositoryC(location).exportConfigurations();
			List<ConfigurationDefinition> stored = db.loadConfigurations();
			assertEquals(1, stored.size());
			assertEquals("exported", ((ConfigurationDefinitionC) stored.get(0)).getContent());

			System.setProperty("install.root", folder.getRoot().getPath());
			ConfigurationRepositoryC imported = new ConfigurationRepositoryC();
			imported.importConfigurations();
			assertEquals("exported", ((ConfigurationDefinitionC) imported.getConfigurationDefinition(location)).getContent());
			assertTrue(new File(folder.getRoot(), "config/test/exported.xml").isFile());
		}
		finally
		{
			attributes.put("ConfigurationDefinitionClassName", className);
			// The HQL bulk delete runs whether or not the assertions passed, so the one-row count
			// holds again on the next run.
			new HibernateDelegator(true).executeUpdate("delete from " + ConfigurationDefinitionC.class.getName(), null);
		}
	}
}
