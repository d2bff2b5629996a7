/*
 * Singleton debugger for the process engine, built on Debugger. It supplies the listen port and
 * the property key that enables debugging. It also supplies the variables and expression
 * evaluator, both taken from the calling thread's current process execution context.
 */
package com.bt.platform.services.tools.process;

import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.services.tools.Debugger;

import java.util.HashMap;
import java.util.Map;

public final class ProcessExecutionDebugger extends Debugger {

	private static final int DEFAULT_PROCESS_DEBUGGER_PORT = 33000;
	private static int listenPort = DEFAULT_PROCESS_DEBUGGER_PORT;
	private static final String PROCESS_ENABLE_DEBUGGING_KEY = "process.debug.enable";

	private static ProcessExecutionDebugger debugger = null;
	
	static{
		// A non-numeric process.debug.port prints the parse error and keeps 33000. listenPort is
		// declared above this block, so its default is set before the property is read.
		String val = System.getProperty("process.debug.port");
		if (val != null && val.length() > 0) {
			try {
				listenPort = Integer.parseInt(val);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		debugger = new ProcessExecutionDebugger();
	}
	
	private ProcessExecutionDebugger(){

	}

	public static ProcessExecutionDebugger getInstance() {
		return debugger;
	}


	@Override
	public Map<String, Object> getScopedVariables() {
		// Copies the attributes into a fresh map on each call. A current process context must
		// exist on the calling thread.
		Map<String, Object> vars = new HashMap<String, Object>();
		// add process execution context variables
		ProcessExecutionContext ctx = ProcessExecutionEngine.currentContext();
		for (String var : ctx.getAttributeNames()) {
			vars.put(var, ctx.getAttribute(var));
		}
		return vars;
	}

	@Override
	public ExpressionEvaluator getExpressionEvaluator() {
		return ProcessExecutionEngine.currentContext().getExpressionEvaluator();
	}

	@Override
	protected int getListenPort() {
		return listenPort;
	}

	@Override
	protected String getEnableDebuggingKeyName() {
		return PROCESS_ENABLE_DEBUGGING_KEY;
	}

	@Override
	public boolean isValidBreakpointLocation(String configName, int lineNo) {
		// Every configuration name and line number is accepted as a breakpoint location.
		return true;
	}

}
