/*
 * Writes the triggering event to the info log, followed by either one named process-context
 * attribute or every attribute as name-value pairs.
 */
package com.bt.platform.services.process.actions;

import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.ParameterDescriptor;
import com.bt.platform.services.process.config.ParameterDescriptors;
import com.bt.platform.services.process.event.Event;

import java.util.Set;

public class LogTransitionAction extends RuleBasedTransitionAction
{
   public LogTransitionAction()
   {
   }

   @Override
   @ParameterDescriptors(
      { 
         @ParameterDescriptor(name="LogVariableName", type="java.lang.String")
      }
   )
   public void executeAction(Event event) throws ProcessExecutionException
   {
      logger.info("Logging for Event :" + event);
      logger.info("");
      // When LogVariableName is not configured, the whole context is dumped instead of a single
      // attribute.
      String  logVarName = getParameterValueAsString("LogVariableName");
      if (logVarName != null)
      {
         printProcessExecutionContext(logVarName);
      }
      else
      {
         printProcessExecutionContext(null);
      }
   }
   
   private void printProcessExecutionContext(String variableName)
   {
      ProcessExecutionContext ctx = getProcessExecutionContext();
      if (variableName != null)
      {
         Object value = ctx.getAttribute(variableName);
         // Concatenating with "" logs "null" for a missing attribute instead of failing.
         logger.info(value + "");
      }
      else
      {
         // Each attribute is fetched by name while iterating the name set, giving one log line per
         // attribute.
         Set<String> attrNames = ctx.getAttributeNames();
         for (String attrName : attrNames)
         {
            Object value = ctx.getAttribute(attrName);
            logger.info("Name: " + attrName + " Value: " + value);
         }
      }
   }
}
