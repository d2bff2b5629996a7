/*
 * Evaluates its own condition, then runs its rules in order when it holds and its else rules
 * otherwise. One runtime is passed from child to child and reset between them; in if-else mode the
 * run stops at the first child whose condition holds.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.rules.expression.ExpressionEvaluator;

import java.util.ArrayList;
import java.util.List;

public class RuleSetC extends RuleC implements RuleSet {
	private static final int DEFAULT_SIZE = 4;

	private List<Rule> rules = new ArrayList<Rule>(DEFAULT_SIZE);
	private List<Rule> elseRules = null;
	private boolean isIfElse;
	private boolean scopePropagated;

	public RuleSetC() {
		super();
	}

	public RuleSetC(Rule rule) {
		this(null, rule);
	}

	public RuleSetC(String name, Rule rule) {
		super(name);
		addRule(rule);
	}

	public RuleSetC(List<Rule> rules) {
		this(null, rules);
	}

	public RuleSetC(String name, List<Rule> rules) {
		super(name);
		if (rules != null) {
			setRules(rules);
		}
	}

	public void addRule(Rule rule) {
		this.rules.add(rule);
	}

	public List<Rule> getRules() {
		return rules;
	}

	public void setRules(List<Rule> rules) {
		this.rules = rules;
	}

	public List<Rule> getElseRules() {
		return elseRules;
	}

	public void setElseRules(List<Rule> elseRules) {
		this.elseRules = elseRules;
	}

	public boolean isIfelse() {
		return isIfElse;
	}

	public void setIfelse(boolean isIfElse) {
		this.isIfElse = isIfElse;
	}

	public void executeRule() throws RuleExecutionException {
		super.executeRule();
		// The result read here is the one on the current runtime after super.executeRule()
		// returns.
		if (RuleExecutionContext.currentRuleRuntime().getRuleConditionResult()) {
			executeRule(rules);
		} else {
			if (elseRules != null) {
				executeRule(elseRules);
			}
		}
	}

	void propagateScope() {
		propagateScope(rules);
		if (elseRules != null) {
			propagateScope(elseRules);
		}
	}

	/**
	 * Local scope is copied onto each child, which must then be a RuleC; the flag keeps a nested
	 * set from being walked twice.
	 */
	private void propagateScope(List<Rule> rules) {
		boolean isLocalScope = isLocalScope();
		scopePropagated = true;
		for (Rule rule : rules) {
			if (isLocalScope) {
				((RuleC) rule).setLocalScope(true);
			}
			if (rule instanceof RuleSetC
					&& !((RuleSetC) rule).scopePropagated) {
				((RuleSetC) rule).propagateScope();
			}
		}
	}

	private void executeRule(List<Rule> rules) throws RuleExecutionException {
		RuleExecutionRuntime runtime = null;

		for (Rule rule : rules) {
			// The first call gets null, and each call returns the runtime it used, which the next
			// rule reuses.
			runtime = rule.execute(runtime);

			// Example: children A (false), B (true) and C: A runs and is reset, B runs and the
			// loop breaks, so C is skipped and B's runtime is left unreset.
			if (isIfElse && runtime.getRuleConditionResult()) {
				break;
			}

			runtime.reset();
		}
	}

	public void compileExpression(ExpressionEvaluator evaluator) {
		super.compileExpression(evaluator);
		for (int i = 0; i < rules.size(); i++) {
			rules.get(i).compileExpression(evaluator);
		}
	}
}
