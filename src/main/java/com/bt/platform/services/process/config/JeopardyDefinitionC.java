/*
 * One jeopardy level for a milestone, with the event to raise when it is reached. The point is
 * given as a percentage of the timeout left, a fixed time left before the deadline, or an absolute
 * time. getJeopardyTimeout turns this into a time counted from the milestone start. clone makes a
 * field-by-field copy, which milestone definitions use when they are cloned.
 */
package com.bt.platform.services.process.config;

import java.io.Serializable;

public class JeopardyDefinitionC implements Serializable, Cloneable {
	public static final String RED_CODE="RED";
	public static final String AMBER_CODE="AMBER";
	public static final String GREEN_CODE="GREEN";
	public static final String JEOPARDY_KEY = "_Jeopardy_";
	
	private String jeopardyLevel;
	private String jeopardyEventName;
	/**
	 * Zero means unused; a positive value takes precedence over timeOutInMillis in
	 * getJeopardyTimeout.
	 */
	private int timeLeftPercent;
	/**
	 * -1 means no fixed time; unless isAbsolute, the value is read as time left before the
	 * deadline.
	 */
	private long timeOutInMillis=-1L;
	private boolean isAbsolute;
	/**
	 * Defaults to true and is only stored and returned here.
	 */
	private boolean excludeHolidays = true;
	
	public JeopardyDefinitionC() {}
	
	/**
	 * @param jeopardyLevel - Code (RED/AMBER/GREEN) Identifying the level of jeopardy
	 * @param jeopardyEventName - name of the jeopardy event
	 * @param timeLeftPercent - percentage of the milestone timeout left at jeopardy
	 */
	public JeopardyDefinitionC(String jeopardyLevel, String jeopardyEventName, int timeLeftPercent) {
		this.jeopardyLevel=jeopardyLevel;
		this.jeopardyEventName=jeopardyEventName;
		this.timeLeftPercent=timeLeftPercent;
	}
	
	/**
	 * The hours, minutes and seconds are converted to milliseconds through TimeoutDefinition.
	 */
	public JeopardyDefinitionC(String jeopardyLevel, String jeopardyEventName, int hr, int min, int sec) {
		this.jeopardyLevel=jeopardyLevel;
		this.jeopardyEventName=jeopardyEventName;
		TimeoutDefinition timeoutDef = new TimeoutDefinition(hr, min, sec);
		this.timeOutInMillis = timeoutDef.getTimeoutMillis();
	}	
	
	/**
	 * @param jeopardyLevel - Code (RED/AMBER/GREEN) Identifying the level of jeopardy
	 * @param jeopardyEventName - name of the jeopardy event
	 * @param timeoutDef - time left for milestone achievement
	 * 
	 * - ** milestoneTimeout - jeopardyTimeout = timeleft**
	 */
	public JeopardyDefinitionC(String jeopardyLevel, String jeopardyEventName, TimeoutDefinition timeoutDef) {
		this.jeopardyLevel=jeopardyLevel;
		this.jeopardyEventName=jeopardyEventName;
		this.timeOutInMillis = timeoutDef.getTimeoutMillis();
	}
	
	public JeopardyDefinitionC(String jeopardyLevel, String jeopardyEventName, long millis, boolean isAbsolute) {
		this.jeopardyLevel=jeopardyLevel;
		this.jeopardyEventName=jeopardyEventName;
		this.timeOutInMillis = millis;
		this.isAbsolute=isAbsolute;
	}
	
	public String getJeopardyLevel() {
		return jeopardyLevel;
	}
	
	public void setJeopardyLevel(String jeopardyLevel) {
		this.jeopardyLevel=jeopardyLevel;
	}
	
	public String getJeopardyEventName() {
		return jeopardyEventName;
	}
	
	public void setJeopardyEventName(String jeopardyEventName) {
		this.jeopardyEventName=jeopardyEventName;
	}
	
	public int getTimeLeftPercent() {
		return timeLeftPercent;
	}
	
	public void setTimeLeftPercent(int timeLeft) {
		this.timeLeftPercent=timeLeft;
	}
	
	public TimeoutDefinition getTimeout() {
		return null;
	}
	
	public void setTimeout(TimeoutDefinition timeoutDef) {
		this.timeOutInMillis = timeoutDef.getTimeoutMillis();
	}
	
	/**
	 * An absolute definition returns its stored millis and ignores the timeout. Otherwise, timeout
	 * 10000 with 25% left gives 10000 - 2500 = 7500, and with 3000 ms left gives 7000. A result
	 * below zero, such as 10000 - 12000, is clamped to 0, and integer division truncates, so
	 * timeout 10 at 33% gives 7.
	 */
	public long getJeopardyTimeout(long timeout) {
		if(isAbsolute) {
			return timeOutInMillis;
		}
		long val=0L;
		if(timeLeftPercent > 0) {
			val=timeout - (timeout*timeLeftPercent/100);
		} else if(timeOutInMillis >=0L){
			val=timeout - this.timeOutInMillis;
		} else {
			throw new RuntimeException("Invalid Jeopardy definition, No timeout defined");
		}
		if(val < 0L) {
			val = 0L;
		}
		return val;
	}
	
	public boolean isExcludeHolidays() {
		return this.excludeHolidays;
	}
	
	public void setExcludeHolidays(boolean excludeHolidays) {
		this.excludeHolidays=excludeHolidays;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder("JeopardyDefinition: ");
		sb.append(jeopardyLevel).append(" Event:").append(jeopardyEventName);
		sb.append(" TimeLeftPercent:").append(timeLeftPercent);
		sb.append(" TimeoutInMillis:").append(timeOutInMillis);
		return sb.toString();
	}
	
    /**
     * A shallow copy through Object.clone; since the class is Cloneable, the catch branch is not
     * expected to run.
     */
    public Object clone() {
        try {
            return super.clone();
        }
        catch (Exception e) {
            // should not happen
            throw new RuntimeException("Unable to clone");
        }
    }	
}
