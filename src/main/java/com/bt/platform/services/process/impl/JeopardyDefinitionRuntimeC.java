/*
 * Holds the stored settings of one jeopardy (level, timeout, percent flag and event name) and
 * turns them into a JeopardyDefinitionC through createJeopardyDefinition. The percent flag decides
 * whether the timeout becomes a time-left percentage or a TimeoutDefinition.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.domain.model.AuditableEntityC;
import com.bt.platform.services.process.config.JeopardyDefinitionC;
import com.bt.platform.services.process.config.TimeoutDefinition;

public class JeopardyDefinitionRuntimeC extends AuditableEntityC {
	private String level;
	private Long timeout;
	private Boolean timeoutAsPercent;

	private String eventName;

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public Long getTimeout() {
		return timeout;
	}

	public void setTimeout(Long timeout) {
		this.timeout = timeout;
	}

	public boolean isTimeoutAsPercent() {
		// A null flag reads as false, so an unset flag means the timeout is used as a plain value
		// rather than a percentage.
		return timeoutAsPercent != null && timeoutAsPercent.booleanValue();
	}

	public void setTimeoutAsPercent(Boolean timeoutAsPercent) {
		// A null argument is stored as false.
		this.timeoutAsPercent = (timeoutAsPercent != null) ? timeoutAsPercent
				.booleanValue() : false;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	JeopardyDefinitionC createJeopardyDefinition() {
		JeopardyDefinitionC def = new JeopardyDefinitionC();
		def.setJeopardyLevel(level);
		// With the flag set, a timeout of 25 becomes setTimeLeftPercent(25). Without it, the same
		// 25 becomes new TimeoutDefinition(25, 13). A null timeout sets neither.
		if (isTimeoutAsPercent() && timeout != null) {
			// intValue keeps only the low 32 bits of the long.
			int timeLeftPercent = timeout.intValue();
			def.setTimeLeftPercent(timeLeftPercent);
		} else if (timeout != null) {
			def.setTimeout(new TimeoutDefinition(timeout.intValue(),
					13));
		}
		// The event name is copied only when present, so a null name leaves the definition's own
		// value untouched.
		if (eventName != null) {
			def.setJeopardyEventName(eventName);
		}
		return def;
	}
}
