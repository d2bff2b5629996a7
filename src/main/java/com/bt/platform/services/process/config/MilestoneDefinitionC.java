/*
 * Holds one milestone's configuration as plain mutable fields: the event that marks it, its group,
 * an optional remote process name and instance, a timeout, a condition, calendar names and a list
 * of jeopardy definitions. Values are set and read through paired accessors with no checks, so any
 * object field may be null until it is set. Of the boolean flags, only the async flag starts as
 * true. The clone method produces a separate copy whose timeout is cloned but whose other
 * references are shared with the original.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.rules.Condition;

import java.io.Serializable;
import java.util.List;

/**
 * Implementation to capture definition of a Milestone.
 */

public class MilestoneDefinitionC implements Serializable, Cloneable {

  public static final String CALENDAR_KEY = "-MilestoneCalendar";

  private String milestoneName;

  private String milestoneGroup;

  private String eventName;    //may be local or may be received from a remote process

  /**
   * Defaults to true, so a definition that never calls setAsync is treated as asynchronous.
   */
  private boolean isAsync = true;

  private boolean isRelativeTime = false;

  private boolean isRestartClock = false;

  private String  milestoneMissedEventName;

  private String remoteProcessName;

  private String remoteProcessInstanceId;

  private TimeoutDefinition timeout;

  private Condition milestoneCondition;

  /**
   * Read and written through setCalendarName and getCalendarName, not through accessors named
   * after the field.
   */
  private String calendar;

  private String jeopardyCalendar;

  private boolean dispatchMilestoneMissedEvent = false;

  /**
   * Stored and returned by reference, so later changes to the caller's list show through here;
   * stays null until setJeopardyDefinitions is called.
   */
  private List<JeopardyDefinitionC> jeopardyDefs;

  public TimeoutDefinition getTimeout() {
    return timeout;
  }

  public void setTimeout(TimeoutDefinition timeout) {
    this.timeout = timeout;
  }

  public String getMilestoneName() {
    return milestoneName;
  }

  public void setMilestoneName(String milestoneName) {
    this.milestoneName = milestoneName;
  }

  public String getMilestoneGroup() {
    return milestoneGroup;
  }

  public void setMilestoneGroup(String milestoneGroup) {
    this.milestoneGroup = milestoneGroup;
  }

  public String getEventName() {
    return eventName;
  }

  public void setEventName(String eventName) {
    this.eventName = eventName;
  }

  public String getMilestoneMissedEventName() {
    return milestoneMissedEventName;
  }

  public void setMilestoneMissedEventName(String eventName) {
    this.milestoneMissedEventName = eventName;
  }

  public String getRemoteProcessName() {
    return remoteProcessName;
  }

  public void setRemoteProcessName(String processName) {
    this.remoteProcessName = processName;
  }

  public String getRemoteProcessInstanceId() {
    return remoteProcessInstanceId;
  }

  public void setRemoteProcessInstanceId(String procInstId) {
    this.remoteProcessInstanceId = procInstId;
  }

  public boolean isAsync() {
    return isAsync;
  }

  public void setAsync(boolean isAsync) {
    this.isAsync = isAsync;
  }

  public boolean isRestartClock() {
    return isRestartClock;
  }

  public void setRestartClock(boolean isRestartClock) {
    this.isRestartClock = isRestartClock;
  }

  public Condition getMilestoneCondition() {
    return milestoneCondition;
  }

  public void setMilestoneCondition(Condition milestoneCondition) {
    this.milestoneCondition = milestoneCondition;
  }


  /**
   * super.clone copies every field by reference, including the flags, remote process details,
   * calendars and jeopardy list, so those stay shared with the original; the setter calls below
   * assign the same values again.
   */
  public MilestoneDefinitionC clone() throws CloneNotSupportedException{
    MilestoneDefinitionC clonedMilestone = (MilestoneDefinitionC) super.clone();

    clonedMilestone.setEventName(eventName);
    clonedMilestone.setMilestoneCondition(milestoneCondition);
    clonedMilestone.setMilestoneMissedEventName(milestoneMissedEventName);
    clonedMilestone.setMilestoneName(milestoneName);

    // Only the timeout gets its own copy, so changing it on the clone leaves the original's
    // timeout untouched; a null timeout stays null in the clone.
    if (timeout != null) {
      clonedMilestone.setTimeout(timeout.clone());
    }
    return clonedMilestone;
  }

  public boolean isRelativeTime() {
    return isRelativeTime;
  }

  public void setRelativeTime(boolean isRelativeTime) {
    this.isRelativeTime = isRelativeTime;
  }

  /**
   * Returns null when no list was ever set, so callers iterating it must check first.
   */
  public List<JeopardyDefinitionC> getJeopardyDefinitions() {
    return jeopardyDefs;
  }

  public void setJeopardyDefinitions(List<JeopardyDefinitionC> jeopardyDefs) {
    this.jeopardyDefs = jeopardyDefs;
  }

  public boolean isDispatchMilestoneMissedEvent() {
    return dispatchMilestoneMissedEvent;
  }

  public void setDispatchMilestoneMissedEvent(boolean dispatchMilestoneMissedEvent) {
    this.dispatchMilestoneMissedEvent = dispatchMilestoneMissedEvent;
  }

  public void setCalendarName(String calendar) {
    this.calendar = calendar;
  }

  public String getCalendarName() {
    return calendar;
  }

  public String getJeopardyCalendar() {
    return jeopardyCalendar;
  }

  public void setJeopardyCalendar(String jeopardyCalendar) {
    this.jeopardyCalendar = jeopardyCalendar;
  }

}
