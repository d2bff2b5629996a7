/*
 * Holds the stored settings of one milestone in a process: its name, parent name, timeout,
 * calendar, rule name and parameters, and the set of jeopardy mappings attached to it. Values pass
 * through the accessors unchanged, except for the timeout, which is stored in seconds and read
 * back in milliseconds.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.domain.model.AuditableEntityC;

import java.util.Set;

/**
 * Runtime structures for milestone definitions
 */
public class MilestoneDefinitionRuntimeC extends AuditableEntityC {
	private String processName;
	private String name;
	private String parentName;
	private Long timeout; // in seconds
	private String calendar;

	private String ruleName;
	private String ruleParameters;

	/**
	 * Each element links this milestone to one JeopardyDefinitionRuntimeC through a
	 * MilestoneJeopardyMapRuntimeC. The getter and setter hand over this same set reference.
	 */
	private Set<MilestoneJeopardyMapRuntimeC> map;

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	/**
	 * A stored 90 reads as 90000. A stored 0 or -5 reads as -1, just like null, so zero cannot be
	 * told apart from unset.
	 */
	public long getTimeout() {
		// timeout in milliseconds, -1L when not set or not positive
		return (timeout != null) ? ((timeout.longValue() > 0L) ? timeout
				.longValue() * 1000L : -1L) : -1L;
	}

	/**
	 * Takes seconds with no conversion, so passing the getTimeout result back in would multiply it
	 * by 1000 a second time.
	 */
	public void setTimeout(Long timeout) {
		this.timeout = timeout;
	}

	public String getCalendar() {
		return calendar;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getRuleParameters() {
		return ruleParameters;
	}

	public void setRuleParameters(String ruleParameters) {
		this.ruleParameters = ruleParameters;
	}

	public Set<MilestoneJeopardyMapRuntimeC> getMap() {
		return map;
	}

	public void setMap(Set<MilestoneJeopardyMapRuntimeC> map) {
		this.map = map;
	}

}
