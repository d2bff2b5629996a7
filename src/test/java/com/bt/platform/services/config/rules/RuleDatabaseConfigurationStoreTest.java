package com.bt.platform.services.config.rules;

import static org.junit.Assert.assertEquals;

import com.bt.platform.services.config.ConfigurationStoreFactory;
import com.bt.platform.services.persistence.hibernate.HibernateDelegator;
import com.bt.platform.services.rules.Rule;
import com.bt.platform.services.rules.RuleC;
import com.bt.platform.services.rules.RuleDefinition;
import com.bt.platform.services.system.configurationloader.DomainXMLMappingLoaderTaskC;

import org.junit.Test;

/**
 * The "dbrule" store of platform/config/configuration-stores.xml reads the rules of a name from the test database
 * (RuleC mapped by the tests' hibernate/Rule.hbm.xml).
 */
public class RuleDatabaseConfigurationStoreTest
{
	@Test
	public void loadsTheRulesStoredUnderTheLocationsName() throws Exception
	{
		new DomainXMLMappingLoaderTaskC().execute(null);
		HibernateDelegator delegator = new HibernateDelegator(true);
		RuleC rule = new RuleC("Discounts");
		rule.setDescription("ten percent off");
		delegator.createEntity((Object) rule);
		delegator.createEntity((Object) new RuleC("Surcharges"));

		RuleDefinition definition = (RuleDefinition) ConfigurationStoreFactory.getInstance().getConfigurationStore("dbrule")
				.loadConfiguration("dbrule://Discounts");

		assertEquals("dbrule://Discounts", definition.getLocationUrl());
		// Exactly one rule is expected, so "Surcharges" must not appear in the definition.
		assertEquals(1, definition.getRules().size());
		Rule loaded = definition.getRules().get(0);
		assertEquals("ten percent off", loaded.getDescription());
	}
}
