/*
 * A rule that holds child rules, optional else rules and an if-else flag.
 */
package com.bt.platform.services.rules;

import java.util.List;

public interface RuleSet extends Rule {

	public List<Rule> getRules();

	public List<Rule> getElseRules();

	public void addRule(Rule rule);

	public boolean isIfelse();
}
