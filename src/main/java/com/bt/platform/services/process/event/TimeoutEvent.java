/*
 * State change event for timeouts that is accepted whatever sub-state the process is in, through
 * the inherited isValidOnAllSubStates flag.
 */
package com.bt.platform.services.process.event;

public class TimeoutEvent extends StateChangeEvent {
   
   public TimeoutEvent(String eventName, String processInstanceId, String processName, 
         Object source) {
      super(eventName, processInstanceId, processName, source);
      isValidOnAllSubStates = true;
   }

}
