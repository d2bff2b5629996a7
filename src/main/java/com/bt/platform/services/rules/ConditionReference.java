/*
 * A condition naming a condition in another repository, resolved later through
 * setReferencedCondition.
 */
package com.bt.platform.services.rules;

public interface ConditionReference extends Condition {

    public String getName();

    public String getReferenceRepositoryName();

    public Condition getReferencedCondition();

    public void setReferencedCondition(Condition condition);
}
