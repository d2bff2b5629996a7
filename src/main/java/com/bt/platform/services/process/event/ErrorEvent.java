package com.bt.platform.services.process.event;

/**
 * Class representing the failure processing of an event
 * 
 */
public class ErrorEvent extends StateChangeEvent {

	/**
	 * Constructor for error event which is valid on all substates
	 * 
	 * @param eventName
	 * @param processInstanceId
	 * @param processName
	 * @param source
	 */
	public ErrorEvent(String eventName, String processInstanceId,
			String processName, Object source) {
		super(eventName, processInstanceId, processName, source);
		// Error events must be accepted whatever sub-state the process is in.
		isValidOnAllSubStates = true;
	}

	public ErrorEvent(String processInstanceId, String processName,
			Object source) {
		this(null, processInstanceId, processName, source);
	}

	/**
	 * Returns cause of the failure in the processing of event
	 * 
	 * @return a Throwable representing the cause of error
	 */
	public Throwable getCause() {
		// The cause is carried as the request; a request that is not a Throwable makes this throw
		// ClassCastException.
		return (Throwable) getRequest();
	}

	/**
	 * Check if the cause is no event found
	 * 
	 * @return false if error cause is no event match else returns true
	 */
	public boolean isEventMatch() {
		Throwable cause = getCause();
		// Only a NoEventMatchException counts as a missed match; any other cause, or none, returns
		// true.
		if (cause instanceof NoEventMatchException) {
			return false;
		}
		return true;
	}
}
