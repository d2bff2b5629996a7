/*
 * Makes the state change event target the current process instance. It sets the ProcessName and
 * ProcessInstanceId parameters from the running process before handing control to the parent
 * action.
 */
package com.bt.platform.services.process.actions;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.event.Event;

public class FireSelfEventTransitionAction extends FireStateChangeEventTransitionAction {
    public void executeAction(Event event) throws ProcessExecutionException {
        com.bt.platform.services.process.Process currProcess=this.getProcessExecutionContext().getCurrentProcess();
        addParameter("ProcessName",currProcess.getProcessDefinition().getProcessName());
        addParameter("ProcessInstanceId",currProcess.getProcessInstanceId());
        super.executeAction(event);
    }

}
