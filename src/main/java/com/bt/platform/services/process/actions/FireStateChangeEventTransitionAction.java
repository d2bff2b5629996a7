/*
 * Builds an event from this action's parameters and from process-context attributes, then posts it
 * either locally or to a named remote node. When no EventClass is configured, boolean flags choose
 * among four built-in event types. When an EventClass is configured, the named class is
 * instantiated by reflection, using either a fixed constructor signature or an argument list held
 * in the context under ConstructorArg. Attributes and the request are copied from the triggering
 * event or from two context attributes set before this action runs. Those context attributes and
 * the constructor list are then removed, and the built event is stored under _fireStateChangeEvent
 * before fireEvent sends it.
 */
package com.bt.platform.services.process.actions;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.ParameterDescriptor;
import com.bt.platform.services.process.config.ParameterDescriptors;
import com.bt.platform.services.process.event.AbstractEvent;
import com.bt.platform.services.process.event.ChildProcessEndNotificationEvent;
import com.bt.platform.services.process.event.ChildProcessStartEvent;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.event.NotificationEvent;
import com.bt.platform.services.process.event.StateChangeEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FireStateChangeEventTransitionAction extends RuleBasedTransitionAction
{

   public static final String PARAM_PROCESS_NAME_KEY                = "ProcessName";
   public static final String PARAM_PROCESS_INSTANCE_KEY            = "ProcessInstanceId";
   public static final String PARAM_EVENT_TYPE_KEY                  = "EventType";
   public static final String PARAM_EVENT_CLASS_KEY                 = "EventClass";
   public static final String PARAM_EVENT_SOURCE_KEY                = "EventSource";
   public static final String PARAM_CONSTRUCTOR_ARG_KEY             = "ConstructorArg";
   public static final String PARAM_ISSYNCCALL_KEY                  = "IsSyncCall";
   public static final String PARAM_ISWAIT_KEY                      = "IsWait";
   public static final String PARAM_ISASYNC_DISPATCH_KEY            = "IsAsyncDispatch";
   public static final String PARAM_ISCHILD_START_EVENT             = "IsChildStartEvent";

   public static final String PARAM_ISNOTIFICATION                  = "IsNotification";
   public static final String PARAM_ISCHILD_END_NOTIFICATION        = "IsChildEndNotification";
   public static final String PARAM_TRANSITIONACTION_REF_NAME       = "TransitionActionRef";
   public static final String PARAM_TRANSITIONACTION_SET_REPO_LOCATION = "TransitionActionSetRepository";

   public static final String PARAM_REMOTE_NODE_LOOKUP_NAME         = "RemoteNodeName";
   public static final String PARAM_PROPAGATE_EVENT_REQATTR         = "PropagateEventReqAttr";
   
   /**
    * Context attribute holding the attribute map to copy onto the new event when
    * PropagateEventReqAttr is false. It is removed after every run.
    */
   public static final String STATE_CHANGE_EVENT_ATTRIBUTES         = "_StateChangeEventAttributes";

   /**
    * Context attribute holding the request to attach when PropagateEventReqAttr is false. Like the
    * attribute map, it is cleared after every run so it is not reused by the next firing.
    */
   public static final String STATE_CHANGE_EVENT_REQUEST            = "_StateChangeEventRequest";
   
   /**
    * Context key under which the most recently built event is left for later steps to read.
    */
   private static final String FIRE_STATECHANGE_EVENT = "_fireStateChangeEvent";

   /**
    * Cache of loaded event classes keyed by fully qualified name, shared by all instances. It is
    * filled lazily by getEventClass while holding the map's own lock.
    */
   private static Map<String, Class>       eventClasses        = new HashMap<String, Class>();
  
   /**
    * Constructor signature used when an EventClass is given without an EventType. Its order
    * matches the constVals array (processInstanceId, processName, source).
    */
   private static Class[]     defaultConstArgs    = new Class[]{String.class, String.class, Object.class};
   /**
    * Constructor signature used when both EventClass and EventType are given, in the order
    * eventType, processInstanceId, processName, source.
    */
   private static Class[]     defaultConstEventTypesArgs    = new Class[]{String.class,String.class, String.class, Object.class};


   @Override
   @ParameterDescriptors ({
      @ParameterDescriptor(name = PARAM_PROCESS_NAME_KEY, type = "java.lang.String"),
      @ParameterDescriptor(name = PARAM_PROCESS_INSTANCE_KEY, type = "java.lang.String"),
      @ParameterDescriptor(name = PARAM_EVENT_TYPE_KEY, type = "java.lang.String"),
      @ParameterDescriptor(name = PARAM_EVENT_CLASS_KEY, type = "java.lang.String"),
      @ParameterDescriptor(name = PARAM_CONSTRUCTOR_ARG_KEY, type = "java.lang.String"),
      @ParameterDescriptor(name = PARAM_EVENT_SOURCE_KEY, type = "java.lang.String"),
      @ParameterDescriptor(name = PARAM_ISSYNCCALL_KEY, type = "java.lang.Boolean"),
      @ParameterDescriptor(name = PARAM_ISWAIT_KEY, type = "java.lang.Boolean"),
      @ParameterDescriptor(name = PARAM_ISASYNC_DISPATCH_KEY, type = "java.lang.Boolean"),
     
      @ParameterDescriptor(name = PARAM_ISNOTIFICATION, type = "java.lang.Boolean"),
      @ParameterDescriptor(name = PARAM_ISCHILD_START_EVENT, type = "java.lang.Boolean"),
      @ParameterDescriptor(name = PARAM_ISCHILD_END_NOTIFICATION, type = "java.lang.Boolean"),
      @ParameterDescriptor(name = PARAM_TRANSITIONACTION_REF_NAME, type = "java.lang.String"),
      @ParameterDescriptor(name = PARAM_TRANSITIONACTION_SET_REPO_LOCATION, type = "java.lang.String"),
      @ParameterDescriptor(name = PARAM_REMOTE_NODE_LOOKUP_NAME, type = "java.lang.String"),
      @ParameterDescriptor(name = PARAM_CONSTRUCTOR_ARG_KEY, type = "java.lang.String"),
      @ParameterDescriptor(name = PARAM_PROPAGATE_EVENT_REQATTR, type = "java.lang.Boolean"),
      @ParameterDescriptor(name = STATE_CHANGE_EVENT_ATTRIBUTES, type = "java.util.Map"),
      @ParameterDescriptor(name = STATE_CHANGE_EVENT_REQUEST, type = "java.lang.String")
   })
   public void executeAction(Event event) throws ProcessExecutionException
   {
      String processName = getParameterValueAsString(PARAM_PROCESS_NAME_KEY);
      String processInstanceId = getParameterValueAsString(PARAM_PROCESS_INSTANCE_KEY);
      String eventType = getParameterValueAsString(PARAM_EVENT_TYPE_KEY);
      String eventClass = getParameterValueAsString(PARAM_EVENT_CLASS_KEY);
      // Defaults to false, so unless the flag is set, the attributes and request come from the
      // staged context attributes rather than the triggering event.
      boolean propageEventReqAttr =  getParameterValue(PARAM_PROPAGATE_EVENT_REQATTR, false);
      
      // When EventSource is not configured, the action instance itself becomes the event source.
      Object source = getParameterValue(PARAM_EVENT_SOURCE_KEY, this);
      Map<String, Object> eventAttrs = null;
      Object request = null;
      
      
      if(propageEventReqAttr)
      {
    	  eventAttrs = event.getAttributes();
          request = event.getRequest();
      }
      else
      {
          // If the attribute is absent, eventAttrs stays null and the copy loop further down is
          // skipped.
          eventAttrs = (Map<String, Object>)getProcessExecutionContext().getAttribute(STATE_CHANGE_EVENT_ATTRIBUTES);
          request = getProcessExecutionContext().getAttribute(STATE_CHANGE_EVENT_REQUEST);
      }
      
      String remoteNodeName = getParameterValueAsString(PARAM_REMOTE_NODE_LOOKUP_NAME);
      Event stateChangeEvent = null;
      boolean isNotification = getParameterValue(PARAM_ISNOTIFICATION, false);

      // No explicit class, so the event type is chosen from flags. IsNotification picks between
      // the two notification kinds; otherwise IsChildStartEvent picks between a child-start event
      // and a plain StateChangeEvent.
      if (eventClass == null)
      {
         if (isNotification)
         {
            boolean isChildProcessEndNotif = getParameterValue(PARAM_ISCHILD_END_NOTIFICATION, false);
            if (isChildProcessEndNotif)
            {
               stateChangeEvent = new ChildProcessEndNotificationEvent(eventType, processInstanceId, processName, source);
            }
            else
            {
               stateChangeEvent = new NotificationEvent(eventType, processInstanceId, processName, source);
            }
            // Either value may be null when not configured. Both notification kinds receive the
            // same transition action reference.
            String taRefName = getParameterValueAsString(PARAM_TRANSITIONACTION_REF_NAME);
            String taSetRepoLocation = getParameterValueAsString(PARAM_TRANSITIONACTION_SET_REPO_LOCATION);

            ((NotificationEvent)stateChangeEvent).setTransitionActionRef(taSetRepoLocation, taRefName);
         }
         else
         {
            boolean isChildProcessStart = getParameterValue(PARAM_ISCHILD_START_EVENT, false);
            if (isChildProcessStart)
            {
               // The child-start event records the currently executing process as its parent. It
               // also bumps the context's _ForkChildCount counter once per child started.
               stateChangeEvent = new ChildProcessStartEvent(eventType, processInstanceId, processName, source);
               ((ChildProcessStartEvent)stateChangeEvent).setParentProcessName(getProcessExecutionContext().getCurrentProcessName());
               ((ChildProcessStartEvent)stateChangeEvent).setParentProcessInstanceId(getProcessExecutionContext().getCurrentProcessInstanceId());
               incrementChildProcessCount();
            }
            else
            {
               stateChangeEvent = new StateChangeEvent(eventType, processInstanceId, processName, source);
            }
         }
      }
      else
      {
    	  
    	 // The constructor arguments are read from the process context attribute named
    	 // ConstructorArg, not from the action parameter of the same name.
    	 List constArgs = (List)getProcessExecutionContext().getAttribute(PARAM_CONSTRUCTOR_ARG_KEY);
         try
         {           
            Class clazz = getEventClass(eventClass);
            if (constArgs == null)
            {
            	// Example: with EventType "X", the (String, String, String, Object) constructor is
            	// called with X, the instance id, the process name and the source. Without
            	// EventType, the three-argument form is used instead.
            	if(eventType!=null){
            		 Object[] constVals = new Object[]{eventType, processInstanceId, processName, source};
            	     stateChangeEvent = (Event)clazz.getConstructor(defaultConstEventTypesArgs).newInstance(constVals);
            		
            	}else{
            		  Object[] constVals = new Object[]{processInstanceId, processName, source};
                	     stateChangeEvent = (Event)clazz.getConstructor(defaultConstArgs).newInstance(constVals);	
            	}
               
            }
            else
            {
               // Parameter types are taken from each value's runtime class, so getConstructor
               // needs an exact match. For example, the list ["a", 5] looks up (String, Integer),
               // and a constructor declared with int or Object is not found. A null element fails
               // at getClass.
               Class[] argTypes = new Class[constArgs.size()];
               for (int i = 0; i < argTypes.length; i++)
               {
                  argTypes[i] = constArgs.get(i).getClass();
               }
               stateChangeEvent = (Event)clazz.getConstructor(argTypes).newInstance(constArgs.toArray());
            }
         }
         catch (Exception e)
         {
            // Class-loading, lookup and instantiation failures are all logged and rethrown as
            // ProcessExecutionException.
            logger.error(e.getMessage(), e);
            throw new ProcessExecutionException(e, e.getMessage());
         }
      }
      // IsSyncCall defaults to false, which marks the event async. Only one of the follow-up flags
      // is then set: IsAsyncDispatch for async events, IsWait for sync ones, and both default to
      // true.
      Boolean isSync = (Boolean)getParameterValue(PARAM_ISSYNCCALL_KEY, false);
      ((AbstractEvent)stateChangeEvent).setAsync(!isSync);
      
      if(!isSync)
      {
         Boolean isAsyncDispatch = (Boolean)getParameterValue(PARAM_ISASYNC_DISPATCH_KEY, true);

         ((AbstractEvent)stateChangeEvent).setAsyncDispatch(isAsyncDispatch);
      }
      else
      {
         Boolean isWaitForProcessEnd = (Boolean)getParameterValue(PARAM_ISWAIT_KEY, true);
         ((AbstractEvent)stateChangeEvent).setWait(isWaitForProcessEnd);
      }
      ((AbstractEvent)stateChangeEvent).setChannel("DefaultInternalChannel");
      ((AbstractEvent)stateChangeEvent).setRequest(request);
      // Attributes are copied one by one onto the new event, so later changes to the source map
      // are not visible on the event.
      if(eventAttrs != null)
      {
	       for (Map.Entry<String, Object> entry : eventAttrs.entrySet())
	       {
	          ( stateChangeEvent).addAttribute(entry.getKey(), entry.getValue());
	       }
      }       

      // The staging attributes are cleared on both paths, including when attributes were
      // propagated from the event. This happens before firing, so they are gone even if posting
      // throws.
      getProcessExecutionContext().removeAttribute(STATE_CHANGE_EVENT_ATTRIBUTES);
      getProcessExecutionContext().removeAttribute(STATE_CHANGE_EVENT_REQUEST);
      getProcessExecutionContext().removeAttribute(PARAM_CONSTRUCTOR_ARG_KEY);      
      // The event is stored before fireEvent, so it is present in the context even if posting
      // fails.
      getProcessExecutionContext().addAttribute(FIRE_STATECHANGE_EVENT, stateChangeEvent);                                                              


      fireEvent(stateChangeEvent, remoteNodeName);
   }

   /**
    * A null remote node name means the event is posted locally; otherwise it is sent to that node.
    * The method is protected, so subclasses may redirect delivery.
    */
   protected void fireEvent(Event event, String remoteNodeName) throws ProcessExecutionException
   {
      if (remoteNodeName == null)
      {
         postEvent(event);
      }
      else
      {
         postRemoteEvent(event, remoteNodeName);
      }
   }

   /**
    * The child count is kept as a decimal string. An absent value becomes "1", and "2" becomes
    * "3". A non-numeric value throws NumberFormatException.
    */
   private void incrementChildProcessCount()
   {
      String childCountStr = (String)getProcessExecutionContext().getAttribute("_ForkChildCount");
      int childCount = 0;
      if (childCountStr != null)
      {
         childCount = Integer.parseInt(childCountStr);
      }
      childCount++;
      childCountStr = Integer.toString(childCount);
      getProcessExecutionContext().addAttribute("_ForkChildCount", childCountStr, true);
   }


   /**
    * The cache is checked first without the lock, then checked again inside it, so concurrent
    * callers load each name only once. Loading uses the thread context class loader and
    * initializes the class. ClassNotFoundException propagates to executeAction, which wraps it.
    */
   private static Class getEventClass(String eventClass) throws ClassNotFoundException
   {
      Class clazz = eventClasses.get(eventClass);
      if (clazz == null)
      {
         synchronized (eventClasses)
         {
            clazz = eventClasses.get(eventClass);
            if (clazz == null)
            {
               clazz = Class.forName(eventClass, true, Thread.currentThread().getContextClassLoader());
               eventClasses.put(eventClass, clazz);
            }
         }
      }
      return clazz;
   }

}
