/*
 * Overrides executeAction with an empty body, so executing this action does nothing.
 */
package com.bt.platform.services.process.actions;

import com.bt.platform.services.process.event.Event;

public class ExecuteRulesTransitionAction extends RuleBasedTransitionAction {

    @Override
    public void executeAction(Event event) {
    }
}
