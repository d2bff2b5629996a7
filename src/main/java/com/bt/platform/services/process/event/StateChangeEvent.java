/*
 * Base event for moves between states, holding the from and to state names and storing an optional
 * sub-state as an event attribute. It reports a state change when the parent already does or when
 * the two state names differ.
 */
package com.bt.platform.services.process.event;

public class StateChangeEvent extends AbstractEvent {
   private static final long serialVersionUID = 1L;
   protected static final String ATTR_SUBSTATE_KEY = "_SubState";
   private String fromState;
   private String toState;
   
   public StateChangeEvent(String eventName, String processInstanceId, String processName, Object source) {
      super(eventName, processInstanceId, processName, source);
   }
   
   public StateChangeEvent(String processInstanceId, String processName, Object source) {
      super(null, processInstanceId, processName, source);
   }
   
   public String getFromState() {
      return fromState;
   }
   
   public String getToState() {
      return toState;
   }
   
   public void setFromState(String fromState) {
      this.fromState = fromState;
   }
   
   public void setToState(String toState) {
      this.toState = toState;
   }

   public void setSubState(String newSubState) {
      addAttribute(ATTR_SUBSTATE_KEY, newSubState);
   }

   
   public String getSubState() {
      // Reads the attribute map directly and returns null when no attribute was ever added.
      return attributes != null ? (String)attributes.get(ATTR_SUBSTATE_KEY) : null;
   }
   
   public boolean isStateChanged() {
      boolean val = super.isStateChanged();
      if(!val) {
         // fromState must be set before this runs, since a null fromState throws
         // NullPointerException here; from "A" to "A" gives false, from "A" to "B" gives true.
         return !fromState.equals(toState);
      }
      return true;
   }
}
