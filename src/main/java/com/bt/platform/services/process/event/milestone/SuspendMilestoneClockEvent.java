/*
 * Stops the process milestone clock and the current state's milestone clock, and records the
 * moment of suspension as a string of epoch milliseconds in the execution context. That attribute
 * is the shared flag read by isMilestoneClockSuspended, getSuspendedTime and
 * ResumeMilestoneClockEvent.resume; suspend does nothing while it is present, so repeated suspends
 * keep the first timestamp. For long-running processes the timestamp is also written to the model
 * entries map.
 */
package com.bt.platform.services.process.event.milestone;

import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.State;
import com.bt.platform.services.process.event.NotificationEvent;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SuspendMilestoneClockEvent extends NotificationEvent {
   public static final String SUSPEND_MILESTONECLOCK_TIMESTAMP = "_SuspendMilestoneClockTimestamp";
   public static final String SUSPEND_MILESTONECLOCK_ON_STATE = "_SuspendMilestoneClockOnState"; 
   /**
    * Passed only to the state milestone; -1 is used when no duration is given.
    */
   private long suspendDuration = -1;
   private boolean excludeHolidays = true;
   
   public SuspendMilestoneClockEvent(String processInstanceId, String processName, Object source) { 
      this(null, processInstanceId, processName, source);
   }
   
   public SuspendMilestoneClockEvent(String eventName, String processInstanceId, String processName, Object source) { 
      this(eventName, processInstanceId, processName, source, -1);
   }

   public SuspendMilestoneClockEvent(String processInstanceId, String processName, Object source, long suspendDuration) {
      this(null, processInstanceId, processName, source, suspendDuration);
   }
    
   public SuspendMilestoneClockEvent(String eventName, String processInstanceId, String processName, Object source, long suspendDuration) {
      super(eventName, processInstanceId, processName, source);
      this.suspendDuration = suspendDuration;
      isValidOnAllSubStates = true;
   }
   
   public void setExcludeHolidays(boolean excludeHolidays) {
      this.excludeHolidays = excludeHolidays;
   }
   
   public void updateProcessExecutionContext(ProcessExecutionContext ctx) {
      // The parent copies this event's context attributes into ctx before the clocks are
      // suspended.
      super.updateProcessExecutionContext(ctx);
      suspend(ctx, suspendDuration, excludeHolidays);
   }
   
   private static Map<String, Object> getModelEntries(ProcessExecutionContext ctx) {
      Map<String, Object> modelEntries = (Map<String, Object>)ctx.getAttribute("_ModelEntries");
      if(modelEntries == null) {
         modelEntries = new HashMap<String, Object>();
         ctx.addAttribute("_ModelEntries", modelEntries);
      }
      return modelEntries;
   }

   public static boolean isMilestoneClockSuspended(ProcessExecutionContext ctx) {
      String suspendMilestoneTimestamp = (String)ctx.getAttribute(SUSPEND_MILESTONECLOCK_TIMESTAMP);
      return suspendMilestoneTimestamp != null;
   }

   public static boolean isMilestoneClockSuspended() {
      // Uses the engine's current context instead of a passed one, otherwise the same check as the
      // overload above.
      ProcessExecutionContext ctx = ProcessExecutionEngine.currentContext();
      String suspendMilestoneTimestamp = (String)ctx.getAttribute(SUSPEND_MILESTONECLOCK_TIMESTAMP);
      return suspendMilestoneTimestamp != null;
   }

   public static long getSuspendedTime() {
      ProcessExecutionContext ctx = ProcessExecutionEngine.currentContext();
      String suspendMilestoneTimestamp = (String)ctx.getAttribute(SUSPEND_MILESTONECLOCK_TIMESTAMP);
      // Returns -1 when not suspended; a stored value of "5000" gives 5000.
      return suspendMilestoneTimestamp != null ? Long.parseLong(suspendMilestoneTimestamp) : -1;
   }

   public static void suspend(ProcessExecutionContext ctx, long suspendDuration) {
      suspend(ctx, suspendDuration, true);
   }
     
   public static void suspend(ProcessExecutionContext ctx) {
      suspend(ctx, -1, true);
   }
   
   public static void suspend(ProcessExecutionContext ctx, long suspendDuration, boolean excludeHolidays) {
      String suspendMilestoneTimestamp = (String)ctx.getAttribute(SUSPEND_MILESTONECLOCK_TIMESTAMP);
      // Keeps the first suspension: a call while already suspended changes neither the clocks nor
      // the timestamp.
      if(suspendMilestoneTimestamp == null) {
         long timestamp = System.currentTimeMillis();
         if(logger.isDebugEnabled()) {
            logger.debug("Suspending Milestone clock at:" + new Date(timestamp) + " for duration:" + suspendDuration);
         }
         com.bt.platform.services.process.Process process = ctx.getCurrentProcess(); 
         // The process milestone is suspended without duration or holiday flag; only the state
         // milestone receives them.
         process.getMilestone().suspendClock();
         State currentState = process.getCurrentState();
         currentState.getMilestone().suspendClock(suspendDuration, excludeHolidays);
         String suspendTs = new Long(timestamp).toString();
         if(process.getProcessDefinition().getLifeCycleDefinition().isLongRunning()) {
            Map<String, Object> modelEntries = getModelEntries(ctx);
            modelEntries.put(SUSPEND_MILESTONECLOCK_TIMESTAMP, suspendTs);
         }
         // Stored last, after both clocks are suspended; its presence is what resume and the
         // suspended checks rely on.
         ctx.addAttribute(SUSPEND_MILESTONECLOCK_TIMESTAMP, suspendTs);
      }
   }
}
