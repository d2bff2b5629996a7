/*
 * An action naming a list of actions in another repository; the resolved list is supplied through
 * setReferencedAction.
 */
package com.bt.platform.services.rules;

import java.util.List;

public interface ActionListReference extends Action
{
    public String getName();

    public String getReferenceRepositoryName();

    public List<Action> getReferencedActions();

    public void setReferencedAction(List<Action> action);

}
