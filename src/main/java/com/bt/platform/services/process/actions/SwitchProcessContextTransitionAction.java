/*
 * Hands the current transition's actions over to another process instance: when the configured
 * ProcessName and ProcessInstanceId do not both match the running process, it posts a
 * ContextSwitch notification on the internal channel carrying this transition's action definitions
 * and the original event.
 */
package com.bt.platform.services.process.actions;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.ParameterDescriptor;
import com.bt.platform.services.process.config.ParameterDescriptors;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.event.NotificationEvent;
import com.bt.platform.services.process.impl.ExecuteCompositeTransitionAction;

public class SwitchProcessContextTransitionAction extends
		ExecuteCompositeTransitionAction {

	private static final String PARAM_PROCESS_NAME = "ProcessName";
	private static final String PARAM_PROCESS_INSTANCE_ID = "ProcessInstanceId";
	
	public static final String PARAM_ISSYNCCALL_KEY = "IsSyncCall";

	@Override
    @ParameterDescriptors( {
        @ParameterDescriptor(name = PARAM_PROCESS_NAME, type = "java.lang.String"),
        @ParameterDescriptor(name = PARAM_PROCESS_INSTANCE_ID, type = "java.lang.String")
    })
	public void executeAction(Event event) throws ProcessExecutionException {

		com.bt.platform.services.process.Process process = getProcessExecutionContext().getCurrentProcess();

		String currProcessName = process.getProcessDefinition().getProcessName();
		String currProcInstanceId = process.getProcessInstanceId();

		String processName = getParameterValueAsString(PARAM_PROCESS_NAME);
		String processInstanceId = getParameterValueAsString(PARAM_PROCESS_INSTANCE_ID);

		// The switch is skipped only when the name and the id both match; the same name with
		// another id still posts, and an unset parameter never matches, so it posts too.
		if (!(currProcessName.equals(processName) && currProcInstanceId
				.equals(processInstanceId))) {

			NotificationEvent notifEvent = new NotificationEvent(processInstanceId, processName,
					"ContextSwitch");

			// For switch call, all the TA associated with this transition should
			// fire

			notifEvent.setTransitionActionDefinitions(getTransitionActionDefinitions());
			// The triggering event is stored under _OriginalEvent, so it stays reachable from the
			// notification after the switch.
			notifEvent.addAttribute("_OriginalEvent", event);

			notifEvent.setChannel("DefaultInternalChannel");

			// IsSyncCall defaults to true, so the event is posted synchronously unless the
			// parameter is explicitly false.
			Boolean isSync = (Boolean) getParameterValue(PARAM_ISSYNCCALL_KEY,
					Boolean.TRUE);

			notifEvent.setAsync(isSync.booleanValue() == false);

			postEvent(notifEvent);

		}

	}

}
