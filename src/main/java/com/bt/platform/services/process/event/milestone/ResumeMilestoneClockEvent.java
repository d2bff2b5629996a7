/*
 * Restarts the process milestone clock and the current state's milestone clock after a suspension
 * recorded by SuspendMilestoneClockEvent. The suspend timestamp held in the execution context is
 * the shared state: resume does nothing unless it is present and clears it when done, so a resume
 * without a prior suspend is a no-op. The constructors and static overloads all funnel into the
 * five-argument resume, with -1 meaning measure the suspension up to now and the holiday flags
 * defaulting to true. Long-running processes also get the timestamp cleared in the model entries
 * map.
 */
package com.bt.platform.services.process.event.milestone;

import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.State;
import com.bt.platform.services.process.event.NotificationEvent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ResumeMilestoneClockEvent extends NotificationEvent {
   /**
    * A negative value makes resume compute the suspension as the time from the clamped suspend
    * time to now.
    */
   private long suspendDuration = -1;
   /**
    * Negative means the state milestone resumes with the same duration as the process milestone.
    */
   private long stateMilestoneSuspendDuration = -1;
   private boolean excludeHolidaysInSuspendDuration = true;
   private boolean excludeHolidaysInResumeTime = true;
   
   public ResumeMilestoneClockEvent(String processInstanceId, String processName, Object source) { 
      this(null, processInstanceId, processName, source);
   }
   
   public ResumeMilestoneClockEvent(String eventName, String processInstanceId, String processName, Object source) { 
      this(eventName, processInstanceId, processName, source, -1);
   }

   public ResumeMilestoneClockEvent(String processInstanceId, String processName, Object source, long suspendDuration) {
      this(processInstanceId, processName, source, suspendDuration, true);
   }
   
   public ResumeMilestoneClockEvent(String eventName, String processInstanceId, String processName, Object source, long suspendDuration) {
      this(eventName, processInstanceId, processName, source, suspendDuration, true);
   }

   public ResumeMilestoneClockEvent(String processInstanceId, String processName, Object source, long suspendDuration, boolean excludeHolidays) {
      this(null, processInstanceId, processName, source, suspendDuration, excludeHolidays);
   }
   
   /**
    * This overload leaves excludeHolidaysInSuspendDuration at its default of true.
    */
   public ResumeMilestoneClockEvent(String eventName, String processInstanceId, String processName, Object source, 
                                    long suspendDuration, boolean excludeHolidaysInResumeTime) {
      super(eventName, processInstanceId, processName, source);
      this.suspendDuration = suspendDuration;
      this.excludeHolidaysInResumeTime = excludeHolidaysInResumeTime;
      isValidOnAllSubStates = true;
   }

   public ResumeMilestoneClockEvent(String processInstanceId, String processName, Object source, long suspendDuration, 
         boolean excludeHolidaysInSuspendDuration, boolean excludeHolidaysInResumeTime) {
      this(null, processInstanceId, processName, source, suspendDuration, excludeHolidaysInSuspendDuration, excludeHolidaysInResumeTime);
   }
   
   public ResumeMilestoneClockEvent(String eventName, String processInstanceId, String processName, Object source, 
         long suspendDuration, boolean excludeHolidaysInSuspendDuration, boolean excludeHolidaysInResumeTime) {
      super(eventName, processInstanceId, processName, source);
      this.suspendDuration = suspendDuration;
      this.excludeHolidaysInSuspendDuration = excludeHolidaysInSuspendDuration;
      this.excludeHolidaysInResumeTime = excludeHolidaysInResumeTime;
      isValidOnAllSubStates = true;
   }

   /**
    * Only takes effect if called before the event is applied, since the value is read in
    * updateProcessExecutionContext.
    */
   public void setStateMilestoneSuspendDuration(long duration) {
      stateMilestoneSuspendDuration = duration;
   }
   
   public void updateProcessExecutionContext(ProcessExecutionContext ctx) {
      // Does not call the parent method, so values added with addCtxAttribute are not copied into
      // the context.
      resume(ctx, suspendDuration, stateMilestoneSuspendDuration, excludeHolidaysInSuspendDuration, excludeHolidaysInResumeTime);
   }
   
   private static Map<String, Object> getModelEntries(ProcessExecutionContext ctx) {
      // Creates and registers the map on first use, so later lookups in the same context return
      // the same instance.
      Map<String, Object> modelEntries = (Map<String, Object>)ctx.getAttribute("_ModelEntries");
      if(modelEntries == null) {
         modelEntries = new HashMap<String, Object>();
         ctx.addAttribute("_ModelEntries", modelEntries);
      }
      return modelEntries;
   }
   
   public static void resume(ProcessExecutionContext ctx) {
      resume(ctx, -1, true);
   }
   
   public static void resume(ProcessExecutionContext ctx, long sDuration, boolean excludeHolidaysInResumeTime) {
      resume(ctx, sDuration, -1, excludeHolidaysInResumeTime);
   }
   
   public static void resume(ProcessExecutionContext ctx, long sDuration, long stateMilestoneSDuration, boolean excludeHolidaysInResumeTime) {
      resume(ctx, sDuration, stateMilestoneSDuration, true, excludeHolidaysInResumeTime);
   }

   public static void resume(ProcessExecutionContext ctx, long sDuration, long stateMilestoneSDuration, 
         boolean excludeHolidaysInSuspendDuration, boolean excludeHolidaysInResumeTime) {
      // Stored by SuspendMilestoneClockEvent.suspend as a decimal string of epoch milliseconds;
      // null means the clock is not suspended.
      String suspendMilestoneTimestamp = (String)ctx.getAttribute(SuspendMilestoneClockEvent.SUSPEND_MILESTONECLOCK_TIMESTAMP);
      if(suspendMilestoneTimestamp != null) {
         com.bt.platform.services.process.Process process = ctx.getCurrentProcess(); 
         State currentState = process.getCurrentState(); 
         long suspendDuration = sDuration;
         // the suspension is counted from no earlier than the process milestone start
         long startTime = process.getMilestone().getStartDate().getTimeInMillis();
         long suspendTime = Long.parseLong(suspendMilestoneTimestamp);
         // Clamp example: suspended at 1000 with the milestone started at 1500 gives a suspend
         // time of 1500, so time before the milestone began is not counted.
         if(suspendTime < startTime) {
           suspendTime = startTime;
         }
         // With a negative duration the elapsed time is measured now; suspend time 1500 and
         // current time 4500 give 3000 ms.
         if(suspendDuration < 0) {
            long currTimestamp = new Date().getTime();
            suspendDuration = currTimestamp - suspendTime;
         }
         if(logger.isDebugEnabled()) {
            logger.debug("Resuming milestone clock after (ms):" + suspendDuration);
         }
         process.getMilestone().resumeClock(suspendTime, suspendDuration, excludeHolidaysInSuspendDuration, excludeHolidaysInResumeTime);
         // A non-negative state-specific duration takes precedence; otherwise the state milestone
         // gets the same duration as the process milestone, including one computed above.
         long stateMilestoneSuspendDuration = (stateMilestoneSDuration >= 0 ? stateMilestoneSDuration : suspendDuration);
         currentState.getMilestone().resumeClock(suspendTime, stateMilestoneSuspendDuration, excludeHolidaysInSuspendDuration, excludeHolidaysInResumeTime);
         if(process.getProcessDefinition().getLifeCycleDefinition().isLongRunning()) {
            Map<String, Object> modelEntries = getModelEntries(ctx);
            // Writes a null entry rather than removing the key, matching the entry that suspend
            // writes for long-running processes.
            modelEntries.put(SuspendMilestoneClockEvent.SUSPEND_MILESTONECLOCK_TIMESTAMP, null);
         }
         // Removing the attribute last marks the clock as running again, so a second resume call
         // does nothing.
         ctx.removeAttribute(SuspendMilestoneClockEvent.SUSPEND_MILESTONECLOCK_TIMESTAMP);
      }
   }
}
