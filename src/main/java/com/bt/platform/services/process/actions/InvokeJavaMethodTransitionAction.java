/*
 * Calls a Java method reflectively, described entirely by parameters: a target object or class, a
 * method name, arguments, optional argument types and an exact-match flag. executeAction resolves
 * class names to Class objects and then picks one of eight MethodUtils calls: instance or static,
 * exact or not, with or without explicit types. The method's return value is discarded, and every
 * exception, including reflection and casting failures, is logged and rethrown as
 * ProcessExecutionException.
 */
package com.bt.platform.services.process.actions;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.ParameterDescriptor;
import com.bt.platform.services.process.config.ParameterDescriptors;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.utils.beanutils.MethodUtils;

public class InvokeJavaMethodTransitionAction extends RuleBasedTransitionAction
{

   public static final String PARAM_OBJECT_KEY               = "Object";
   public static final String PARAM_METHOD_NAME_KEY            = "MethodName";
   public static final String PARAM_ARGUMENTS_KEY               = "Arguments";
   public static final String PARAM_ARGUMENTS_TYPES_KEY         = "ArgumentTypes";
   public static final String PARAM_CLASS_KEY               = "Clazz";
   public static final String PARAM_ISEXACT_KEY               = "IsExact";

   
   @Override
   @ParameterDescriptors ({
      @ParameterDescriptor(name = PARAM_OBJECT_KEY, type = "java.lang.String"),
      @ParameterDescriptor(name = PARAM_METHOD_NAME_KEY, type = "java.lang.String"),
      @ParameterDescriptor(name = PARAM_ARGUMENTS_KEY, type = "java.lang.String"),
      @ParameterDescriptor(name = PARAM_ARGUMENTS_TYPES_KEY, type = "java.lang.String"),
      @ParameterDescriptor(name = PARAM_CLASS_KEY, type = "java.lang.String"),
      @ParameterDescriptor(name = PARAM_ISEXACT_KEY, type = "java.lang.String")
   }) 
   public void executeAction(Event event) throws ProcessExecutionException
   {
      try
      {
         Object obj = getParameterValue(PARAM_OBJECT_KEY);
         String methodName = getParameterValueAsString(PARAM_METHOD_NAME_KEY);
         // The value must be an Object[] at run time, even though the descriptor lists String; any
         // other value fails this cast and is wrapped.
         Object[] arguments = (Object[])getParameterValue(PARAM_ARGUMENTS_KEY);
         Object argumentTypesVal = getParameterValue(PARAM_ARGUMENTS_TYPES_KEY);
         Object clazzVal = getParameterValue(PARAM_CLASS_KEY);
         Object isExactVal = getParameterValue(PARAM_ISEXACT_KEY);
         // Exact matching stays on unless the parameter holds an actual Boolean. For example, the
         // string "false" leaves isExact true.
         boolean isExact = true;
         if(isExactVal != null && isExactVal instanceof Boolean)
         {
            isExact = (Boolean) isExactVal;
         }

         Class clazz = null;
         // Clazz may be given as a Class or as a class name, which is loaded and initialized with
         // the thread context class loader. It is only used for static calls.
         if (clazzVal != null)
         {
            if (clazzVal instanceof Class)
            {
               clazz = (Class)clazzVal;
            }
            else
            {
               clazz = Class.forName((String)clazzVal, true, Thread.currentThread().getContextClassLoader());
            }
         }
         
         Class[] argumentTypes = null;
         // ArgumentTypes may be a Class[] or a String[] of class names. For example,
         // {"java.lang.String", "java.lang.Integer"} resolves to {String.class, Integer.class}.
         // Any other type fails the String[] cast.
         if (argumentTypesVal != null)
         {
            if (argumentTypesVal instanceof Class[])
            {
               argumentTypes = (Class[])argumentTypesVal;
            }
            else
            {
               String[] argTypes = (String[])argumentTypesVal;
               argumentTypes = new Class[argTypes.length]; 
               for (int i = 0; i < argTypes.length; i++)
               {
                  argumentTypes[i] = Class.forName(argTypes[i], true, Thread.currentThread().getContextClassLoader());
               }
            }
         }
         
         // A non-null target object selects an instance call, and the class parameter is ignored.
         // Otherwise the method is invoked statically on clazz.
         if(obj != null)
         {
            if(isExact)
            {
               if(argumentTypes == null)
               {
                  MethodUtils.invokeExact(obj, methodName, arguments);
               }
               else
               {
                  MethodUtils.invokeExact(obj, methodName, arguments, argumentTypes);
               }
            }
            else
            {
               if(argumentTypes == null)
               {
                  MethodUtils.invoke(obj, methodName, arguments);
               }
               else
               {
                  MethodUtils.invoke(obj, methodName, arguments, argumentTypes);
               }
            }
         }
         else
         {
            // Static path: the same four-way choice as the instance path, with clazz in place of
            // obj.
            if(isExact)
            {
               if(argumentTypes == null)
               {
                  MethodUtils.invokeStaticExact(clazz, methodName, arguments);
               }
               else
               {
                  MethodUtils.invokeStaticExact(clazz, methodName, arguments, argumentTypes);
               }
            }
            else
            {
               if(argumentTypes == null)
               {
                  MethodUtils.invokeStatic(clazz, methodName, arguments);
               }
               else
               {
                  MethodUtils.invokeStatic(clazz, methodName, arguments, argumentTypes);
               }
            }
         }
      }
      
      catch(Exception e)
      {
         // The original exception is kept as the cause, and its message is reused for both the log
         // entry and the thrown exception.
         logger.error(e.getMessage(), e);
         throw new ProcessExecutionException(e, e.getMessage());
      }
      
   }


}
