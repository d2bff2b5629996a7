/*
 * When the current process has a parent, turns the inherited event-firing action into a child-end
 * notification. The notification is addressed to the parent's name and instance id, and its source
 * is the child's ProcessId. A top-level process fires nothing and only logs at debug level.
 */
package com.bt.platform.services.process.actions;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.ProcessId;
import com.bt.platform.services.process.event.Event;

public class NotifyChildProcessEndTransitionAction extends FireStateChangeEventTransitionAction
{
   @Override
   public void executeAction(Event event) throws ProcessExecutionException
   {
      com.bt.platform.services.process.Process currProcess = getProcessExecutionContext().getCurrentProcess();
      String parentProcessName = null;

      parentProcessName = currProcess.getParentProcessName();
      
      if (parentProcessName != null)
      {
         // These parameters are added before delegating because the parent class reads everything
         // it needs through getParameterValue.
         addParameter(PARAM_ISNOTIFICATION, true);
         addParameter(PARAM_ISCHILD_END_NOTIFICATION, true);
         addParameter(PARAM_PROCESS_NAME_KEY, parentProcessName);
         addParameter(PARAM_PROCESS_INSTANCE_KEY, currProcess.getParentProcessInstanceId());

         // The source identifies the ending child by its instance id and its definition's process
         // name.
         ProcessId childProcessId = new ProcessId(currProcess.getProcessInstanceId(),
                                                  currProcess.getProcessDefinition().getProcessName());
         
         addParameter(PARAM_EVENT_SOURCE_KEY, childProcessId);
         super.executeAction(event);
      }
      else if (logger.isDebugEnabled())
      {
         logger.debug("No parent to notify");
      }
   }   
}
