package com.bt.platform.services.process.event;

/**
 * Carries no process instance id; the optional pattern is kept separately from the process name.
 */
public class BroadcastEvent extends StateChangeEvent {

	private String processInstancePattern;

	/**
	 * Constructor for broadcast without a process name
	 * 
	 * @param source
	 */
	public BroadcastEvent(Object source) {
		super(null, null, source);
	}

	/**
	 * Constructor for broadcast to the given process
	 * 
	 * @param processName
	 * @param source
	 */
	public BroadcastEvent(String processName, Object source) {
		super(null, processName, source);
	}

	public BroadcastEvent(String processName, String processInstancePattern,
			Object source) {
		super(null, processName, source);
		this.processInstancePattern = processInstancePattern;
	}

	/**
	 * Constructor used when the event is built by class name (EventGenerator, EventRuntimeC): the
	 * process instance id given is taken as the pattern.
	 */
	public BroadcastEvent(String eventName, String processInstancePattern, String processName,
			Object source) {
		super(eventName, null, processName, source);
		this.processInstancePattern = processInstancePattern;
	}

	public String getProcessInstancePattern() {
		return processInstancePattern;
	}

}
