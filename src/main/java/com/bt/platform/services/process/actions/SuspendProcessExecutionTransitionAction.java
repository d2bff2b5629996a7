/*
 * Suspends the process instance named by the triggering event's process name and instance id
 * through the engine singleton, once the inherited rule condition allows it.
 */
package com.bt.platform.services.process.actions;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;

public class SuspendProcessExecutionTransitionAction extends
		RuleBasedTransitionAction {
	
	@Override
	public void executeAction(Event event) throws ProcessExecutionException {
		ProcessExecutionEngine.getInstance().suspend(event.getProcessName(), event.getProcessInstanceId());		
	}

}
