/*
 * Stands in for rules found by reference name; until setReferencedRules is called, its rule list
 * is whatever RuleSetC started with.
 */
package com.bt.platform.services.rules;

import java.util.List;

public class RuleReferenceC extends RuleSetC implements RuleReference {

	private String referenceName;
	private String referenceRepositoryName;
	private boolean isReferenceResolved;

	public RuleReferenceC() {
		this(null, null);
	}

	public RuleReferenceC(String referenceName) {
		this(referenceName, null);
	}

	public RuleReferenceC(String referenceName, String referenceRepositoryName) {
		this.referenceName = referenceName;
		this.referenceRepositoryName = referenceRepositoryName;
	}

	public List<Rule> getReferencedRules() {
		return getRules();
	}

	/**
	 * Marks the reference resolved and pushes local scope down into the newly set rules, so this
	 * reference's scope must already be set before the call.
	 */
	public void setReferencedRules(List<Rule> rules) {
		setRules(rules);
		isReferenceResolved = true;
		propagateScope();
	}

	boolean isReferenceResolved() {
		return isReferenceResolved;
	}

	public String getReferenceName() {
		return referenceName;
	}

	/**
	 * Also sets the rule's own name to the reference name.
	 */
	public void setReferenceName(String refName) {
		this.referenceName = refName;
		setName(refName);
	}

	public String getReferenceRepositoryName() {
		return referenceRepositoryName;
	}

	public void setReferenceRepositoryName(String refRepositoryName) {
		this.referenceRepositoryName = refRepositoryName;
	}

	public String toString() {
		return "RuleReference: " + referenceName;
	}
}
