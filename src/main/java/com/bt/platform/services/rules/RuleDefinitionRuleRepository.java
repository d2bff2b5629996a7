/*
 * Presents an already built RuleDefinition as a repository that is always loaded, has no
 * configuration store, and does nothing on load or reload. getConfigurationDefinitions returns the
 * values of the definitions map inherited from RuleRepositoryC.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.config.ConfigurationDefinition;
import com.bt.platform.services.config.ConfigurationStore;
import com.bt.platform.services.config.InvalidConfigurationException;

import java.util.Collection;

public class RuleDefinitionRuleRepository extends RuleRepositoryC {

	public RuleDefinitionRuleRepository(RuleDefinition ruleDef) {
		super(ruleDef);
	}

	public Collection<ConfigurationDefinition> getConfigurationDefinitions()
			throws InvalidConfigurationException {
		return this.definitions.values();
	}

	public ConfigurationStore getConfigurationStore() {
		return null;
	}

	public boolean isLoaded() {
		return true;
	}

	public void load() throws InvalidConfigurationException {
	}

	public void reload() throws InvalidConfigurationException {
	}

}
