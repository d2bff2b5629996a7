/*
 * Describes a rule set whose rules come from a named reference, optionally in a named repository.
 */
package com.bt.platform.services.rules;

import java.util.List;

public interface RuleReference extends RuleSet {
	public String getReferenceName();

	public String getReferenceRepositoryName();

	public List<Rule> getReferencedRules();

	public void setReferencedRules(List<Rule> rules);
}
