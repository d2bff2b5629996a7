/*
 * Repeats the composite action's execution, super.executeAction, in one of two modes. With
 * CollectionVariable set, it makes one pass per element of the named context value, placing the
 * element (and, for maps, the key) into the context before each pass and stopping early when the
 * BreakConditionKey attribute holds Boolean true. Otherwise it is rule-driven: the initializer
 * rule runs once, the control rule is evaluated before every pass, and the counting rule runs
 * after every pass. Rule failures become ProcessExecutionException.
 */
package com.bt.platform.services.process.actions;

import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.ParameterDescriptor;
import com.bt.platform.services.process.config.ParameterDescriptors;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.impl.ExecuteCompositeTransitionAction;
import com.bt.platform.services.rules.RuleExecutionException;
import com.bt.platform.utils.utilities.StringUtils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoopTransitionAction extends ExecuteCompositeTransitionAction
{
   private static final String INITIALIZER_RULE = "LoopInitializerRule";
   private static final String COUNTING_RULE    = "LoopCountingRule";
   private static final String CONTROL_RULE     = "LoopControlRule";

   /**
    * Result key read from the control rule when LoopControlVariableName is null or empty.
    */
   private static final String DEFAULT_LOOPING_CONDITION = "com.bt.platform.services.process.actions.LOOP";
   private static final String LOOPING_CONDITION_VARIABLE_NAME = "LoopControlVariableName";

   private static final String COLLECTION_VARIABLE_NAME      = "CollectionVariable";
   private static final String PARAM_BREAK_CONDITION_KEY = "BreakConditionKey";

   @Override
   @ParameterDescriptors(
         {
            @ParameterDescriptor(name = COLLECTION_VARIABLE_NAME, type = "java.lang.String"),
            @ParameterDescriptor(name = INITIALIZER_RULE, type = "java.lang.String"),
            @ParameterDescriptor(name = COUNTING_RULE, type = "java.lang.String"),
            @ParameterDescriptor(name = CONTROL_RULE, type = "java.lang.String"),
            @ParameterDescriptor(name = LOOPING_CONDITION_VARIABLE_NAME, type = "java.lang.String"),
            @ParameterDescriptor(name = PARAM_BREAK_CONDITION_KEY, type = "java.lang.String")
         }
   )
   public void executeAction(Event event) throws ProcessExecutionException
   {
      String collectionVariableName = getParameterValueAsString(COLLECTION_VARIABLE_NAME);

      ProcessExecutionContext ctx = getProcessExecutionContext();

      if (collectionVariableName != null)
      {
         Object col = ctx.getAttribute(collectionVariableName);
         // A missing collection ends the action with a warning, and no pass runs.
         if (col == null)
         {
            logger.warn("No collection variable found in the process context : " + collectionVariableName);
            return;
         }

         String breakConditionKey = getParameterValueAsString(PARAM_BREAK_CONDITION_KEY);
         // An Iterator is consumed by this loop, so the same object left in the context yields no
         // passes on a later run.
         if (col instanceof Iterator)
         {
            Iterator iter = (Iterator)col;
            while (iter.hasNext())
            {
               ctx.addAttribute(collectionVariableName + "_value", iter.next());
               super.executeAction(event);
               if (breakConditionKey != null && isBreakCondition(breakConditionKey,ctx ))
               {
                  break;
               }
            }
         }
         else if (col instanceof Map)
         {
            // Maps iterate their keys and look up each value. For example, {a=1, b=2} gives one
            // pass with name_key=a and name_value=1, and another with b and 2.
            Iterator iter = ((Map)col).keySet().iterator();
            while (iter.hasNext())
            {
               Object key = iter.next();
               Object value = ((Map)col).get(key);
               ctx.addAttribute(collectionVariableName + "_key", key);
               ctx.addAttribute(collectionVariableName + "_value", value);
               super.executeAction(event);
               if (breakConditionKey != null && isBreakCondition(breakConditionKey,ctx ))
               {
                  break;
               }
            }
         }
         else if (col instanceof Collection)
         {
            // Lists are indexed, and the size is re-read on each pass, so the body changing the
            // list changes how many passes run.
            if (col instanceof List)
            {
               for (int i = 0; i < ((List)col).size(); i++)
               {
                  ctx.addAttribute(collectionVariableName + "_value", ((List)col).get(i));
                  super.executeAction(event);
                  if (breakConditionKey != null && isBreakCondition(breakConditionKey,ctx ))
                  {
                     break;
                  }
               }
            }
            else
            {
               Iterator iter = ((Collection)col).iterator();
               while (iter.hasNext())
               {
                  ctx.addAttribute(collectionVariableName + "_value", iter.next());
                  super.executeAction(event);
                  if (breakConditionKey != null && isBreakCondition(breakConditionKey,ctx ))
                  {
                     break;
                  }
               }
            }
         }
         else if (col.getClass().isArray())
         {
            int length = Array.getLength(col);
            for (int i = 0; i < length; i++)
            {
               Object item = Array.get(col, i);
               ctx.addAttribute(collectionVariableName + "_value", item);
               super.executeAction(event);
               if (breakConditionKey != null && isBreakCondition(breakConditionKey,ctx ))
               {
                  break;
               }
            }
         }
      }
      else
      {
         // Rule mode takes its inputs from the RuleInputParams context attribute and its
         // repository from the RuleRepository parameter. The same map is passed to every rule
         // call.
         Map<String, Object> ruleInputParams = (Map<String, Object>)getProcessExecutionContext().getAttribute("RuleInputParams");
         String ruleRepositoryLocation = getParameterValueAsString("RuleRepository");
         String initRuleName = getParameterValueAsString(INITIALIZER_RULE);
         String counterRuleName = getParameterValueAsString(COUNTING_RULE);
         String controlRuleName = getParameterValueAsString(CONTROL_RULE);
         String loopingCondition = getParameterValueAsString(LOOPING_CONDITION_VARIABLE_NAME);

         if (StringUtils.isEmpty(loopingCondition))
         {
            loopingCondition = DEFAULT_LOOPING_CONDITION;
         }

         // If the rule name or repository is null, the initializer rule is skipped without notice.
         executeRule(initRuleName, ruleRepositoryLocation, ruleInputParams);

         try
         {
            // The loop runs only while the result equals Boolean.TRUE. A null result, such as from
            // a missing repository or control rule name, ends the loop before the first pass.
            Object val = executeRule(ruleRepositoryLocation, controlRuleName, ruleInputParams, loopingCondition);
            while (Boolean.TRUE.equals(val))
            {
               super.executeAction(event);

               executeRule(counterRuleName, ruleRepositoryLocation, ruleInputParams);

               val = executeRule(ruleRepositoryLocation, controlRuleName, ruleInputParams, loopingCondition);
            }
         }
         catch (RuleExecutionException e)
         {
            logger.error("Unable to execute rule:" + controlRuleName);
            throw new ProcessExecutionException(e, "Unable to execute rule");
         }
      }

   }

   /**
    * Runs a rule for its side effects with no result key and discards the result. It does nothing
    * when either name is null, and wraps RuleExecutionException with the failing rule and location
    * logged.
    */
   private void executeRule(String ruleName, String ruleRepositoryLocation, Map<String, Object> ruleInputParams) throws ProcessExecutionException
   {
      if (ruleRepositoryLocation != null && ruleName != null)
      {
         try
         {
            executeRule(ruleRepositoryLocation, ruleName, ruleInputParams, null);
         }
         catch (RuleExecutionException e)
         {
            logger.error("Failed to execute rule:'"+ ruleName + "' from :'" + ruleRepositoryLocation+"'");
            throw new ProcessExecutionException(e, "Failed to execute rule");
         }
      }
   }

   /**
    * Only an actual Boolean true breaks the loop; a string "true" or an absent attribute lets it
    * continue.
    */
   private boolean isBreakCondition(String breakConditionKey, ProcessExecutionContext ctx) throws ProcessExecutionException
   {
      Object val = ctx.getAttribute(breakConditionKey);
      if (val != null && val instanceof Boolean)
      {
         return ((Boolean)val).booleanValue();
      }
      return false;
   }

   /**
    * Guards the inherited rule call. It returns null when the repository or rule name is missing,
    * which the control loop treats as the stop signal.
    */
   protected Object executeRule(String ruleRepositoryLocation, String ruleName, Map<String, Object> params, String resultKey) throws RuleExecutionException
   {
      if (ruleRepositoryLocation != null && ruleName != null)
      {
         return super.executeRule(ruleRepositoryLocation, ruleName, params, resultKey, false);
      }
      return null;
   }
}
