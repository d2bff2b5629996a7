package com.bt.platform.services.process.event;

/**
 * Internal timeout of a process state, with no event name and the source "Internal".
 */
public final class StateTimeoutEvent extends AbstractEvent {

	public StateTimeoutEvent(String processInstanceId, String processName) {
		super(null, processInstanceId, processName, "Internal");
	}

	/**
	 * Constructor used when the event is built by class name (EventGenerator, EventRuntimeC).
	 */
	public StateTimeoutEvent(String eventName, String processInstanceId, String processName, Object source) {
		super(eventName, processInstanceId, processName, source);
	}
}
