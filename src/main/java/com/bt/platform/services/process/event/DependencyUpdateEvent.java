package com.bt.platform.services.process.event;

/**
 * Only valid in the given newSubState, unlike error and kill events, which apply in every
 * sub-state.
 */
public class DependencyUpdateEvent extends SubStateChangeEvent {

	/**
	 * The serialVersionUID
	 */
	private static final long serialVersionUID = -3644679717545307409L;

	/**
	 * Constructor for event which is valid on specified substate
	 * 
	 * @param eventName
	 * @param processInstanceId
	 * @param processName
	 * @param source
	 * @param newSubState
	 */
	public DependencyUpdateEvent(String eventName, String processInstanceId,
			String processName, Object source, String newSubState) {
		super(eventName, processInstanceId, processName, source, newSubState);
	}

	/**
	 * Constructor for event which is valid on specified substate
	 * 
	 * @param processInstanceId
	 * @param processName
	 * @param source
	 * @param newSubState
	 */
	public DependencyUpdateEvent(String processInstanceId, String processName,
			Object source, String newSubState) {
		this(null, processInstanceId, processName, source, newSubState);
	}
}
