package com.bt.platform.services.process.event;

/**
 * Event for killing a process. It is valid for all states
 * 
 */
public class KillEvent extends NotificationEvent {

	/**
	 * Constructor for creating kill event for a process
	 * 
	 * @param processInstanceId
	 * @param processName
	 * @param source
	 */
	public KillEvent(String processInstanceId, String processName, Object source) {
		super(processInstanceId, processName, source);
		// A kill must be accepted in any sub-state of the process.
		isValidOnAllSubStates = true;
	}

	/**
	 * Constructor used when the event is built by class name (EventGenerator, EventRuntimeC).
	 */
	public KillEvent(String eventName, String processInstanceId, String processName, Object source) {
		super(eventName, processInstanceId, processName, source);
		isValidOnAllSubStates = true;
	}
}
