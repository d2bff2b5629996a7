/*
 * Configuration repository that also yields the rule definition it loaded, possibly throwing
 * InvalidConfigurationException.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.config.ConfigurationRepository;
import com.bt.platform.services.config.InvalidConfigurationException;

public interface RuleRepository extends ConfigurationRepository {
	RuleDefinition getRuleDefinition() throws InvalidConfigurationException;
}
