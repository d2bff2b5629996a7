/*
 * Notification describing a process lifecycle step, such as entering or leaving a state or running
 * a transition action, named by one of the event-name constants. It records its creation time, an
 * event data payload and, optionally, the triggered process's name, instance id and context
 * attributes kept in insertion order. When applied to an execution context it stores itself under
 * a fixed key and then calls every listener registered in that context, passing itself. It is
 * asynchronous, not persistent, not resubmittable and valid in every sub-state.
 */
package com.bt.platform.services.process.event;

import com.bt.platform.services.process.ProcessChangeEventData;
import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.ProcessStateChangeEventListener;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProcessStateChangeNotificationEvent extends NotificationEvent {
   private static final long serialVersionUID = 1L;
   public static final String STATE_ENTER_EVENT =  "com.bt.platform.services.process.event.StateEnterEvent";
   public static final String STATE_EXIT_EVENT =  "com.bt.platform.services.process.event.StateExitEvent";
   public static final String TRANSITION_ACTION_EXECUTE_BEGIN_EVENT =  "com.bt.platform.services.process.event.TransitionActionExecuteBeginEvent";
   public static final String TRANSITION_ACTION_EXECUTE_END_EVENT =  "com.bt.platform.services.process.event.TransitionActionExecuteEndEvent";
   public static final String DECISION_NOTIFICATION_EVENT = "com.bt.platform.services.process.event.DecisionNotificationEvent";
   public static final String FORK_NOTIFICATION_EVENT = "com.bt.platform.services.process.event.ForkNotificationEvent";
   public static final String CALL_ENTER_NOTIFICATION_EVENT = "com.bt.platform.services.process.event.CallEnterNotificationEvent";
   public static final String CALL_EXIT_NOTIFICATION_EVENT = "com.bt.platform.services.process.event.CallExitNotificationEvent";
   private String triggeredProcessName;
   private String triggeredProcessInstanceId;
   /**
    * Separate from the parent's private context map; these entries are meant for the triggered
    * process and are not copied into the context when the event is applied.
    */
   private Map<String, Object> ctxAttributes;
   private Calendar createdTimestamp;
   private ProcessChangeEventData eventData;
   
   public ProcessStateChangeNotificationEvent(String eventName, String processInstanceId, String processName,
         Object source, ProcessChangeEventData eventData) {
      super(eventName, processInstanceId, processName, source);
      this.eventData = eventData;
      // Captured at construction, so it marks when the event was built rather than when it is
      // handled.
      createdTimestamp = Calendar.getInstance();
      setAllowResubmission(false);
      setPersistent(false);
      isValidOnAllSubStates = true;
      setAsync(true);
   }
  
   public String getTriggeredProcessInstanceId() {
      return triggeredProcessInstanceId;
   }
   
   public void setTriggeredProcessInstanceId(String triggeredProcessInstanceId) {
      this.triggeredProcessInstanceId = triggeredProcessInstanceId;
   }
   
   public String getTriggeredProcessName() {
      return triggeredProcessName;
   }

   
   public void setTriggeredProcessName(String triggeredProcessName) {
      this.triggeredProcessName = triggeredProcessName;
   }

   
   public ProcessChangeEventData getEventData() {
      return eventData;
   }
   
   public void addTriggeredProcessContextAttribute(String name, Object val) {
      if(ctxAttributes == null) {
         // LinkedHashMap keeps entries in the order they were added; it is created only on first
         // use, so the getters return null until then.
         ctxAttributes = new LinkedHashMap<String, Object>(8);
      }
      ctxAttributes.put(name, val);
   }
   
   public Object getTriggeredProcessContextAttribute(String name) {
      return ctxAttributes != null ? ctxAttributes.get(name) : null;
   }
   
   /**
    * Returns the live map itself, and null when nothing was added.
    */
   public Map<String, Object> getTriggeredProcessContextAttributes() {
      return ctxAttributes;
   }

   
   public Calendar getCreatedTimestamp() {
      return createdTimestamp;
   }

   /**
    * This override does not call the parent version, so values added with addCtxAttribute are not
    * copied into the context.
    */
   public void updateProcessExecutionContext(ProcessExecutionContext ctx) {
      ctx.addAttribute("_ProcessChangeEvent", this);
      List<ProcessStateChangeEventListener> listeners = (List<ProcessStateChangeEventListener>)ctx.getAttribute("_ProcessStateChangeEventListener");
      if(listeners != null) {
         // Iterates by index while holding the list's monitor, so code that adds or removes
         // listeners must synchronize on the same list to avoid changing it during notification.
         synchronized(listeners) {
            for(int i = 0; i < listeners.size(); i++) {
               listeners.get(i).notifyChangeEvent(this);
            }
         }
      }
   }
}
