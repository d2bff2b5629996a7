/*
 * Audited record of one state transition: source and target state names, sub state, triggering
 * event runtime, owning process runtime and an optional milestone runtime. The full constructor
 * sets everything except the milestone, which only setMilestone fills. The no-argument constructor
 * leaves all fields unset, for callers that fill them through the setters.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.domain.model.AuditableEntityC;
import com.bt.platform.services.process.EventRuntime;
import com.bt.platform.services.process.MilestoneRuntime;
import com.bt.platform.services.process.ProcessRuntime;
import com.bt.platform.services.process.StateTransitionRuntime;

public class StateTransitionRuntimeC extends AuditableEntityC implements
		StateTransitionRuntime {

	private String fromState;
	private String toState;
	private String subState;
	private EventRuntime event;
	private ProcessRuntime process;
	/**
	 * Neither constructor sets this field, so it stays null until setMilestone is called.
	 */
	private MilestoneRuntime milestone;

	public StateTransitionRuntimeC(String fromState, String toState,
			String subState, EventRuntime event, ProcessRuntime process) {
		this.fromState = fromState;
		this.toState = toState;
		this.subState = subState;
		this.event = event;
		this.process = process;
	}

	/**
	 * The audit fields are initialised by the AuditableEntityC constructor; the transition fields
	 * stay null.
	 */
	public StateTransitionRuntimeC() {
		super();
	}

	public String getFromState() {
		return fromState;
	}

	public void setFromState(String fromState) {
		this.fromState = fromState;
	}

	public String getToState() {
		return toState;
	}

	public void setToState(String toState) {
		this.toState = toState;
	}

	public String getSubState() {
		return subState;
	}

	public void setSubState(String subState) {
		this.subState = subState;
	}

	public EventRuntime getEvent() {
		return event;
	}

	public void setEvent(EventRuntime event) {
		this.event = event;
	}

	@Override
	public ProcessRuntime getProcess() {
		return process;
	}

	public void setProcess(ProcessRuntime process) {
		this.process = process;
	}

	public MilestoneRuntime getMilestone() {
		return milestone;
	}

	public void setMilestone(MilestoneRuntime milestone) {
		this.milestone = milestone;
	}
}
