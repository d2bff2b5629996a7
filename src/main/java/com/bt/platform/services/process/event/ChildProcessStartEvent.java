/*
 * Event that starts a child process and keeps the parent process name and parent instance id as
 * event attributes. Getters and setters read and write those attributes, so the values also appear
 * in getAttributes.
 */
package com.bt.platform.services.process.event;

/**
 * Class representing the event used to trigger Child process
 * 
 */
public class ChildProcessStartEvent extends StateChangeEvent {

	private static final String PROCESS_NAME_ATTR = "_ParentProcessName";
	private static final String PROCESS_INSTID_ATTR = "_ParentProcessInstanceId";

	public ChildProcessStartEvent(String processInstanceId,
			String processName, Object source) {
		this(null, processInstanceId, processName, source);
	}

	public ChildProcessStartEvent(String eventName, String processInstanceId,
			String processName, Object source) {
		super(eventName, processInstanceId, processName, source);
		// The event source is stored as the parent process name; getParentProcessName casts it, so
		// a non-String source makes that getter throw ClassCastException.
		addAttribute(PROCESS_NAME_ATTR, source);
	}

	public ChildProcessStartEvent(String eventName, String processInstanceId,
			String processName, Object source, String parentProcessName,
			String parentProcessInstanceId) {
		super(eventName, processInstanceId, processName, source);
		setParentProcessName(parentProcessName);
		setParentProcessInstanceId(parentProcessInstanceId);
	}

	public String getParentProcessName() {
		return (String) getAttribute(PROCESS_NAME_ATTR);
	}

	public void setParentProcessName(String parentProcessName) {
		addAttribute(PROCESS_NAME_ATTR, parentProcessName);
	}

	public String getParentProcessInstanceId() {
		return (String) getAttribute(PROCESS_INSTID_ATTR);
	}

	public void setParentProcessInstanceId(String parentProcessInstId) {
		addAttribute(PROCESS_INSTID_ATTR, parentProcessInstId);
	}
}
