/*
 * Carries a scheduler-raised timeout that reports a missed milestone, given either as a full
 * milestone definition or by name only. Both constructors fix the source to the scheduler marker
 * and make the event asynchronous, non-persistent and not resubmittable.
 */
package com.bt.platform.services.process.event;

import com.bt.platform.services.process.config.MilestoneDefinitionC;

public class MilestoneMissedEvent extends TimeoutEvent {
   private MilestoneDefinitionC missedMilestone;
   private String missedMilestoneName;
   
   public MilestoneMissedEvent(String eventName, String processInstanceId, String processName, MilestoneDefinitionC missedMilestone) {
      super(eventName, processInstanceId, processName, "<Scheduler>");
      this.missedMilestone = missedMilestone;
      setAllowResubmission(false);
      setPersistent(false);
      setAsync(true);
   }

   public MilestoneMissedEvent(String eventName, String processInstanceId, String processName, String missedMilestoneName) {
      super(eventName, processInstanceId, processName, "<Scheduler>");
      this.missedMilestoneName = missedMilestoneName;
      setAllowResubmission(false);
      setPersistent(false);
      setAsync(true);
   }

   
   /**
    * Returns null when the event was built with the name-only constructor, because that
    * constructor sets only the name field.
    */
   public MilestoneDefinitionC getMissedMilestone() {
      return missedMilestone;
   }
}
