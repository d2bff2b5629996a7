package com.bt.platform.services.process.config;

import com.bt.platform.services.rules.Condition;

import java.io.Serializable;

/**
 * A named condition of a decision node, used as the key of the node's transition map. A null
 * condition marks the default branch.
 */
public class DecisionConditionDefinitionC implements Serializable {

	private static final long serialVersionUID = 1L;

	private String conditionName;
	private Condition condition;

	public DecisionConditionDefinitionC() {
	}

	public String getConditionName() {
		return conditionName;
	}

	public void setConditionName(String conditionName) {
		this.conditionName = conditionName;
	}

	/**
	 * Returns null for the default branch.
	 */
	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * Equal when the condition names are equal (two null names are equal); the condition itself
	 * is not compared. The name must not change while the object is a map key.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DecisionConditionDefinitionC)) {
			return false;
		}
		String otherName = ((DecisionConditionDefinitionC) obj).conditionName;
		// Two definitions with the same name but different conditions are equal, so as map keys a
		// later put replaces the earlier one. A null name equals only another null name.
		return (conditionName == null) ? (otherName == null) : conditionName.equals(otherName);
	}

	public int hashCode() {
		// Consistent with equals: a null name hashes to 0.
		return (conditionName == null) ? 0 : conditionName.hashCode();
	}
}
