package com.bt.platform.services.process.event;

/**
 * Internal timeout of a process state, with no event name and the source "Internal".
 */
public final class StateTimeoutEvent extends AbstractEvent {

	public StateTimeoutEvent(String processInstanceId, String processName) {
		super(null, processInstanceId, processName, "Internal");
	}
}
