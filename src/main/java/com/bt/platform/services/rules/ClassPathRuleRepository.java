/*
 * Rule repository that registers itself in RuleRepositoryCache under its location during
 * construction. Its rule definition is the first configuration definition it finds, or null when
 * there is none.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.services.rules.utils.RuleRepositoryCache;

import java.util.Iterator;

public class ClassPathRuleRepository extends RuleRepositoryC {

    public ClassPathRuleRepository(String ruleLocation) {
        super(ruleLocation);
        RuleRepositoryCache.getInstance().addRepository(ruleLocation, this);
    }

    @Override
    public RuleDefinition getRuleDefinition() throws InvalidConfigurationException {
        Iterator iter = getConfigurationDefinitions().iterator();
        if (iter.hasNext()) {
            return (RuleDefinition)iter.next();
        }
        return null;
    }
}
