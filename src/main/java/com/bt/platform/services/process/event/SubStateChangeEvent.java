/*
 * Notification that sets the sub-state of the running process's current state to a new value
 * carried in the sub-state attribute. Applying it first copies the inherited context attributes,
 * then records the state's previous sub-state before overwriting it, and isStateChanged compares
 * the two.
 */
package com.bt.platform.services.process.event;

import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.State;

public class SubStateChangeEvent extends NotificationEvent {
   private static final long serialVersionUID = 7030220247515009232L;
   private String oldSubState;
   
   public SubStateChangeEvent(String eventName, String processInstanceId, String processName, Object source, String newSubState) {
      super(eventName, processInstanceId, processName, source);
      addAttribute(ATTR_SUBSTATE_KEY, newSubState);
      isValidOnAllSubStates = true;
   }

   public SubStateChangeEvent(String processInstanceId, String processName, Object source, String newSubState) {
      this(null, processInstanceId, processName, source, newSubState);
   }
   
   public String getOldSubState() {
      return oldSubState;
   }
   
   public String getNewSubState() {
      return (String)getAttribute(ATTR_SUBSTATE_KEY);
   }
   
   public void updateProcessExecutionContext(ProcessExecutionContext ctx) {
      super.updateProcessExecutionContext(ctx);
      State state = ctx.getCurrentProcess().getCurrentState();
      // Must be read before setSubState below, otherwise the previous value would be lost and
      // isStateChanged could not detect a change.
      oldSubState = state.getSubState();
      String newSubState = getNewSubState(); 
      state.setSubState(newSubState);
      if(logger.isDebugEnabled()) {
         logger.debug(state + " changed substate from " + oldSubState + " to " + newSubState);
      }
   }
   
   public boolean isStateChanged() {
      boolean val = super.isStateChanged();
      if(!val) {
         String newSubState = getNewSubState();
         // Changed when at least one value is non-null and they differ: null to "x" and "x" to "y"
         // are changes, null to null and "x" to "x" are not. Until updateProcessExecutionContext
         // has run, oldSubState is null.
         return (newSubState != null || oldSubState != null) && (newSubState == null || !newSubState.equals(oldSubState));
      }
      return val;
   }

}
