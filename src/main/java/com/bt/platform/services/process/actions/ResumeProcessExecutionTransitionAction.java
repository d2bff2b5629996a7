/*
 * Resumes, through the shared ProcessExecutionEngine instance, the process identified by the
 * triggering event's process name and instance id. No action parameters are read.
 */
package com.bt.platform.services.process.actions;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;

public class ResumeProcessExecutionTransitionAction extends RuleBasedTransitionAction
{

   @Override
   public void executeAction(Event event) throws ProcessExecutionException
   {
      ProcessExecutionEngine.getInstance().resume(event.getProcessName(), event.getProcessInstanceId());
   }

}
