/*
 * Prints a diagnostic dump of each live thread that holds a process or rule execution context.
 * Through reflection it reads each thread's private thread-local map and the engine's private
 * static ThreadLocal fields. For each matching thread it prints the Java stack, the current
 * process, event, state, node and transition action, the enclosing transition actions, and the
 * rule stack. The contexts belong to other running threads, so maps and stacks are cloned before
 * printing. Any reflective failure in setup is printed and ends the dump.
 */
package com.bt.platform.services.tools.process;

import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.config.TransitionActionDefinition;
import com.bt.platform.services.process.config.TransitionActionDefinitionC;
import com.bt.platform.services.process.impl.ExecuteCompositeTransitionAction;
import com.bt.platform.services.rules.RuleDefinition;
import com.bt.platform.services.rules.RuleEngine;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.RuleRepository;

import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class ProcessExecutionContextMonitor {
	private ProcessExecutionContextMonitor() {

	}

	public static void dumpProcessStack() {
		dumpProcessStack(System.out);
	}

	public static void dumpProcessStack(PrintStream ps) {
		try {
			//iterate through all threads.
			int count = Thread.activeCount();
			// The array is sized from a count taken before enumeration, so Thread.enumerate drops
			// threads that do not fit. threadCount is the number of slots actually filled.
			Thread[] threads = new Thread[count];

			int threadCount = Thread.enumerate(threads);

			// this is needed to retrieve the thread details
			Field threadLocalsField = Thread.class
					.getDeclaredField("threadLocals");
			threadLocalsField.setAccessible(true);
				
			//retrieve process and rule execution contexts
			Field recThreadLocalField = RuleExecutionContext.class
					.getDeclaredField("ctx");
			recThreadLocalField.setAccessible(true);
			// This is a static field, hence get(null). The ThreadLocal it holds is the key used to
			// find each thread's rule context in that thread's map.
			ThreadLocal rCtxThreadLocal = (ThreadLocal) recThreadLocalField
					.get(null);

			Class pexClass = Class
					.forName("com.bt.platform.services.process.impl.ProcessExecutionContextC");
			// get the thread local/static variable of process execution context:
			// this is to retrieve the thread value from threadlocal map
			Field pecThreadLocalField = pexClass.getDeclaredField("ctx");

			pecThreadLocalField.setAccessible(true);
			ThreadLocal pCtxThreadLocal = (ThreadLocal) pecThreadLocalField
					.get(null);

			Field taStackField = pexClass
					.getDeclaredField("parentTransitionDefStack");
			taStackField.setAccessible(true);
				
			// look up thread local map entries via getEntry, falling back to get
			Method entryMethod = null;
			Field valueField = null;
			boolean isEntry = false;

			// getEntry returns the map's Entry, a WeakReference whose value field holds the stored
			// object, so isEntry records that one more field read is needed. The fallback get
			// returns the value directly.
			try {
				entryMethod = Class.forName("java.lang.ThreadLocal$ThreadLocalMap").getDeclaredMethod("getEntry",
								new Class[] { ThreadLocal.class });
				valueField = Class.forName("java.lang.ThreadLocal$ThreadLocalMap$Entry")
								.getDeclaredField("value");
				valueField.setAccessible(true);
				isEntry = true;
			} catch (Exception e) {
				entryMethod = Class.forName("java.lang.ThreadLocal$ThreadLocalMap")
						.getDeclaredMethod("get",
								new Class[] { ThreadLocal.class });
			}
			entryMethod.setAccessible(true);
				
			Field ruleStackField = RuleExecutionContext.class.getDeclaredField("ruleExecutionStack");
			ruleStackField.setAccessible(true);
			
			Field currentRuntimeField = RuleExecutionContext.class.getDeclaredField("currentRuntime");
			currentRuntimeField.setAccessible(true);
			
			Field ctxAttrField = RuleExecutionContext.class.getDeclaredField("attributes");
			ctxAttrField.setAccessible(true);
			
			Calendar now = Calendar.getInstance();
			DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			String time = format.format(now.getTime());
			
			ps.println("");
			ps.println("Process dump start:["+time+"]-------------------------------------------");
			ps.println("");
			
			// A single Throwable is reused only to carry each thread's stack trace and print it in
			// the usual format.
			Throwable throwable = new Throwable();
			int processcount = 0;
			// Only the first threadCount slots were filled; any later slots stay null.
			for (int i = 0; i < threadCount; i++) {
				Thread t = threads[i];
				Object threadLocalMap = threadLocalsField.get(t);
				
				if (threadLocalMap != null) {
					
					RuleExecutionContext ctx = null;
					ProcessExecutionContext pCtx = null;
					if (isEntry) {
						WeakReference entry = (WeakReference) entryMethod.invoke(
										threadLocalMap, new Object[] { rCtxThreadLocal });
						if (entry != null) {
							ctx = (RuleExecutionContext) valueField.get(entry);
						}
					} else {
						ctx = (RuleExecutionContext) entryMethod.invoke(threadLocalMap,
										new Object[] { rCtxThreadLocal });
					}
						
					if (isEntry) {
						WeakReference entry = (WeakReference) entryMethod.invoke(
										threadLocalMap, new Object[] { pCtxThreadLocal });
						if (entry != null) {
							pCtx = (ProcessExecutionContext) valueField.get(entry);
						}
					} else {
						pCtx = (ProcessExecutionContext) entryMethod.invoke(threadLocalMap,
										new Object[] { pCtxThreadLocal });
					}
						
					// Threads with neither context are skipped. processcount counts only threads
					// that have a process context.
					if (ctx != null || pCtx != null) {
						ps.println("");
						ps.println("Thread:" + t.getName());
						
						throwable.setStackTrace(t.getStackTrace());
						throwable.printStackTrace(ps);
						ps.println("");
						if (pCtx != null) {
							processcount++;
							printProcessDetails(pCtx,taStackField,ps);
						}
						if(ctx != null){
							ps.println("");
							printRuleDetails(ctx,ctxAttrField,ruleStackField,ps);
						}
					}
				}	
			}

			ps.println("");
			ps.println("Process dump end:["+processcount+" processes running]---------------------------------------");
			ps.println("");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty string when the _RuleEngine attribute or its repository is missing, or when
	 * any lookup throws.
	 */
	private static String getRuleRepositoryLocation(Map attr){
		String location = "";
		try{
			RuleEngine engine = (RuleEngine) attr.get("_RuleEngine");
			if(engine == null){
				return location;
			}
			
			RuleRepository repo = engine.getRuleRepository();
			if(repo == null){
				return location;
			}
			
			RuleDefinition ruleDef = repo.getRuleDefinition();
			return ruleDef.getLocationUrl();
		}catch(Exception e){
			
		}
		return location;
	}
	
	private static void printProcessDetails(ProcessExecutionContext pCtx,Field taStackField,PrintStream ps){
		try{
			ps.println("Process:");
			com.bt.platform.services.process.Process process = pCtx.getCurrentProcess();
			ps.println("\tEvent:"+pCtx.getCurrentEvent());
			ps.println("\tState:"+process.getCurrentState());
			ps.println("\tNode:"+pCtx.getCurrentProcessNode());
			if(pCtx.getCurrentTransition() != null){
				ps.println("\tTo node:"+pCtx.getCurrentTransition().getTo());
			}
			if (pCtx.getCurrentTransitionAction() != null) {
				TransitionActionDefinition taDef = pCtx
						.getCurrentTransitionAction()
						.getTransitionDefinition();
						
				ps.println("\tTransition Action:["+taDef.getCurrentLocator()+"] "+taDef);
						
				// The cast assumes TransitionActionDefinitionC. Any other type throws, the catch
				// swallows it, and the remaining process lines are not printed, including the
				// transition action stack.
				ps.println("\t\tParameters:"
							+ ((TransitionActionDefinitionC) taDef)
									.getParameters());
				
				// Cloning lets toString walk a copy instead of a map the owning thread may be
				// updating.
				HashMap evalparams = (HashMap) pCtx.getTransitionActionParameters();
				if(evalparams != null){
					ps.println("\t\tEvaluated Parameters:"
							+ evalparams.clone());
				}
			}

			printTransitionActionStack((ArrayList) taStackField
					.get(pCtx), ps);
			
		}catch(Exception e){
		}
	}
	
	private static void printRuleDetails(RuleExecutionContext ctx,Field ctxAttrField,Field ruleStackField,PrintStream ps){
		try{
			// The attribute map is copied before the lookup for the same reason.
			Map attrs = (Map)((HashMap)ctxAttrField.get(ctx)).clone();
			ps.println("Rule location:"+getRuleRepositoryLocation(attrs));
			printRuleStack(ruleStackField.get(ctx), ps);
		}catch(Exception e){

		}
	}
	
	private static void printTransitionActionStack(ArrayList taStack,PrintStream ps){
		if (taStack != null && taStack.size() > 0) {
			// clone the stack
			ps.println("\tTransition Action Stack:");
			ArrayList clone = (ArrayList) taStack.clone();
			// Walks down from the last element, so the top of the stack prints first, as in a Java
			// stack trace.
			for (int i = clone.size() - 1; i >= 0; i--) {
				ExecuteCompositeTransitionAction parentTa = (ExecuteCompositeTransitionAction) clone
						.get(i);
				TransitionActionDefinition taDef = parentTa
						.getTransitionDefinition();
				ps.println("\t\tTransition Action:["+taDef.getCurrentLocator()+"] "+taDef);
				ps.println("\t\t\tParameters:"
						+ ((TransitionActionDefinitionC) taDef)
								.getParameters());
			}
		}
	}
	
	private static void printRuleStack(Object ruleStack,PrintStream ps){
		ps.println("Rule Stack:");
		// Stack extends Vector, not ArrayList, so each kind needs its own clone. Any other type,
		// or null, throws after the heading and is swallowed by printRuleDetails.
		if(ruleStack instanceof Stack){
			Stack clone = (Stack)((Stack)ruleStack).clone();
			for(int i=clone.size()-1;i>=0;i--){
				ps.println("\tat "+clone.get(i));
			}
		}else{
			ArrayList clone = (ArrayList)((ArrayList)ruleStack).clone();
			for(int i=clone.size()-1;i>=0;i--){
				ps.println("\tat "+clone.get(i));
			}
		}
	}
}
