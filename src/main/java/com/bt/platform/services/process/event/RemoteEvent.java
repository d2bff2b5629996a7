/*
 * Wraps another event as its payload together with a lookup name, copying the payload's name,
 * process instance id, process name and source into its own fields; the payload itself is kept in
 * the inherited request field.
 */
package com.bt.platform.services.process.event;

/* 
 * Event and its payload (Event)
 */

public class RemoteEvent extends AbstractEvent {
   private String lookupName;
   
   public RemoteEvent(Event payload, String lookupName) {
      super(payload.getEventName(), payload.getProcessInstanceId(), payload.getProcessName(), payload.getSource());
      request = payload;
      this.lookupName = lookupName;
   }
   
   public String getLookupName() {
      return lookupName;
   }

   public Event getPayload() {
      return (Event)request;
   }
}
