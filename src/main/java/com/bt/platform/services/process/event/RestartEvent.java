/*
 * A state change event with no behaviour of its own; the three-argument constructor leaves the
 * event name null, as the parent's matching constructor does.
 */
package com.bt.platform.services.process.event;

public class RestartEvent extends StateChangeEvent {
   
   public RestartEvent(String eventName, String processInstanceId, String processName, Object source) {
      super(eventName, processInstanceId, processName, source);
   }

   public RestartEvent(String processInstanceId, String processName, Object source) {
      super(null, processInstanceId, processName, source);
   }
}
