/*
 * Turns each DebugRequest into calls on a Debugger and returns a DebugResponse. process picks a
 * handler by operation name, and the handler acts on the debugger. The debugger's breakpoints and
 * current execution frame are then copied into the response. Expression results and child-value
 * lookups are stored in the debugger's execution frame, so they reach the client through that
 * copied frame. setDebugger must be called before process. Connect blocks on the debugger's
 * monitor, and the init flag tells disconnect and terminate to wake that waiting thread rather
 * than shut the debugger down.
 */
package com.bt.platform.services.tools;

import com.bt.platform.services.rules.utils.PropertyBeanUtils;
import com.bt.platform.utils.logger.Logger;

import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class will perform the action based on the DebugRequest
 *
 */
class DebugRequestProcessor {

	/**
	 * Shared by every handler and by the tail of process.
	 */
	protected Debugger debugger;

	protected static Logger logger = Logger.getLogger(DebugRequestProcessor.class);

	/*
	 * Indicates whether the client socket connection is in debug
	 * initialization phase or not
	 */
	private boolean isDebugInitInProgress;

	public DebugRequestProcessor() {
	}

	/**
	 * Sets the debugger
	 *
	 */
	void setDebugger(Debugger debugger) {
		this.debugger = debugger;
	}

	/**
	 * Processes the DebugRequest and returns DebugResponse
	 *
	 */
	public DebugResponse process(DebugRequest request) {
		String operation = request.getOperation();
		DebugResponse response = new DebugResponse();

		// The constants are the receivers of equals, so a null operation matches none and falls
		// through to processCustomRequest, which throws UnsupportedOperationException.
		if (DebugRequest.ADD_BREAKPOINT_OP.equals(operation)) {
			processAddBreakpoint(request, response);
		} else if (DebugRequest.REMOVE_BREAKPOINT_OP.equals(operation)) {
			processRemoveBreakpoint(request, response);
		} else if (DebugRequest.REMOVEALL_BREAKPOINT_OP.equals(operation)) {
			processRemoveAllBreakpoints(request, response);
		} else if (DebugRequest.CHANGE_BREAKPOINT_STATUS_OP.equals(operation)) {
			processBreakpointStatus(request, response);
		} else if (DebugRequest.ADD_WATCH_OP.equals(operation)) {
			processAddWatch(request, response);
		} else if (DebugRequest.REMOVE_WATCH_OP.equals(operation)) {
			processRemoveWatch(request, response);
		} else if (DebugRequest.REMOVEALL_WATCH_OP.equals(operation)) {
			processRemoveAllWatch(request, response);
		} else if (DebugRequest.EVALUATE_EXPRESSION.equals(operation)) {
			processEvaluateExpression(request, response);
		} else if (DebugRequest.STEP_OP.equals(operation)) {
			processStep(request, response);
		} else if (DebugRequest.RESUME_OP.equals(operation)) {
			processResume(request, response);
		} else if (DebugRequest.CONNECT_OP.equals(operation)) {
			processConnect(request, response);
		} else if (DebugRequest.DISCONNECT_OP.equals(operation)) {
			processDisconnect(request, response);
		} else if (DebugRequest.TERMINATE_OP.equals(operation)) {
			processTerminate(request, response);
		} else if (DebugRequest.GET_CHILD_VALUES.equals(operation)) {
			processGetChildValues(request, response);
		} else {
			processCustomRequest(request, response);
		}

		// Runs only if the handler returned normally; an exception from a handler propagates out
		// of process with no response built.
		response.setBreakpoints(debugger.getAllBreakPoints());
		response.setCurrentFrame(debugger.getCurrentExecutionFrame());

		return response;
	}

	protected void processAddBreakpoint(DebugRequest request, DebugResponse response) {
		// BreakpointLineNo must be a decimal int; if it is missing or not numeric,
		// Integer.parseInt throws NumberFormatException out of process.
		int breakpointlineNo = Integer.parseInt(request.getParameters().get("BreakpointLineNo"));
		BreakPoint breakpoint = createBreakpoint(request, breakpointlineNo);
		debugger.addBreakPoint(breakpoint);
	}

	protected void processRemoveBreakpoint(DebugRequest request, DebugResponse response) {
		int breakpointlineNo = Integer.parseInt(request.getParameters().get("BreakpointLineNo"));
		// The BreakPoint passed is newly built from the request's file and line, not the instance
		// the debugger holds.
		BreakPoint breakpoint = createBreakpoint(request, breakpointlineNo);
		debugger.removeBreakPoint(breakpoint);
	}

	protected void processRemoveAllBreakpoints(DebugRequest request, DebugResponse response) {
		debugger.removeAllBreakPoints();
	}

	protected void processBreakpointStatus(DebugRequest request, DebugResponse response) {
		String val = request.getParameters().get("BreakpointLineNo");
		// Boolean.parseBoolean yields false for a missing value or anything other than "true"
		// (ignoring case), so "yes" disables.
		boolean isEnable = Boolean.parseBoolean(request.getParameters().get("BreakpointEnable"));

		// Without a line number, the status change applies to every breakpoint.
		if (val != null) {
			int breakpointlineNo = Integer.parseInt(val);
			BreakPoint breakpoint = createBreakpoint(request, breakpointlineNo);
			debugger.enableBreakpoint(breakpoint, isEnable);
		} else {
			debugger.enableAllBreakpoints(isEnable);
		}
	}

	protected void processAddWatch(DebugRequest request, DebugResponse response) {
		String expression = request.getParameters().get("Expression");
		debugger.addExpression(expression);
	}

	protected void processRemoveWatch(DebugRequest request, DebugResponse response) {
		String expression = request.getParameters().get("Expression");
		debugger.removeExpression(expression);
	}

	protected void processRemoveAllWatch(DebugRequest request, DebugResponse response) {
		debugger.removeAllExpressions();
	}

	protected void processEvaluateExpression(DebugRequest request, DebugResponse response) {
		String expression = request.getParameters().get("Expression");
		Object val = debugger.evaluateExpression(expression);
		// The result goes into the shared frame, wrapped in ObjectValue, and reaches the client
		// through setCurrentFrame at the end of process.
		debugger.executionFrame.setExpressionVal(new ObjectValue(val));
	}

	protected void processStep(DebugRequest request, DebugResponse response) {
		debugger.step();
	}

	protected void processResume(DebugRequest request, DebugResponse response) {
		debugger.continueTillNextBreakPoint();
	}

	protected void processConnect(DebugRequest request, DebugResponse response) {
		logger.debug("Invoking processConnect()");
		// The monitor must be held to call wait(). The flag, set inside it, is what disconnect and
		// terminate check, and those requests can only arrive on another thread while this one
		// waits.
		synchronized (debugger) {
			isDebugInitInProgress = true;
			debugger.startDebug();

			BreakPoint currentExecutingBreakPoint = debugger.getCurrentExecutingBreakPoint();
			// If the debugger is already stopped at a breakpoint, connect returns at once.
			// Otherwise a single wait() returns on the first notify, and any exception from it,
			// including interruption, is swallowed before the flag is cleared.
			if (currentExecutingBreakPoint == null) {
				try {
					debugger.wait();
				} catch (Exception e) {
				}
			}
			isDebugInitInProgress = false;
		}
		logger.debug("processConnect() done");
	}

	protected void processDisconnect(DebugRequest request, DebugResponse response) {
		// During connect's wait, disconnect only wakes the waiting thread; breakpoints stay and
		// the debugger is not terminated.
		if (isDebugInitInProgress) {
			synchronized (debugger) {
				debugger.notifyAll();
			}
		} else {

			// Breakpoints are cleared before terminate, unlike processTerminate, which keeps them.
			debugger.removeAllBreakPoints();

			debugger.terminate();

		}
	}

	protected void processTerminate(DebugRequest request, DebugResponse response) {
		if (isDebugInitInProgress) {
			synchronized (debugger) {
				debugger.notifyAll();
			}
		} else {
			debugger.terminate();
		}
	}

	protected void processCustomRequest(DebugRequest request, DebugResponse response) {
		// Protected, so a subclass can handle more operations by overriding this fallback.
		throw new UnsupportedOperationException("invalid debug request:" + request.getOperation());
	}

	@SuppressWarnings("unchecked")
	protected void processGetChildValues(DebugRequest request, DebugResponse response) {
		// Path segments are separated by "/", e.g. "order/customer". The first segment is looked
		// up in the frame's variable map, whose values are ObjectValue wrappers. Each later
		// segment is looked up among the previous bean's child properties.
		String path = request.getParameters().get("VariablePath");

		if (logger.isDebugEnabled()) {
			logger.debug("Variable Path:" + path);
		}

		Object bean = debugger.executionFrame.getVariables();

		ObjectValue objValue = null;

		// A null or empty path leaves the frame's expression value unchanged.
		if (path != null && path.length() > 0) {

			StringTokenizer st = new StringTokenizer(path, "/");
			int tokenCount = st.countTokens();

			// The loop stops as soon as a segment resolves to null.
			for (int i = 0; i < tokenCount && bean != null; i++) {
				String propName = st.nextToken();
				if (i == 0) {
					bean = ((ObjectValue) ((Map) bean).get(propName)).getObject();
				} else {
					Map<String, Object> values = PropertyBeanUtils.getChildPropertyValues(bean);

					if (values != null) {
						bean = values.get(propName);
					} else {
						bean = null;
					}
				}
			}

			// The resolved bean is wrapped with its direct child properties only, one level deep.
			if (bean != null) {
				objValue = new ObjectValue(bean);

				Map<String, Object> children = PropertyBeanUtils.getChildPropertyValues(bean);
				if (children != null) {
					for (String propName : children.keySet()) {
						Object val = children.get(propName);
						objValue.addChild(propName, val);
					}
				}
			} else {
				// An unresolved path stores an ObjectValue of null, replacing whatever value the
				// frame held before.
				objValue = new ObjectValue(null);
			}

			debugger.executionFrame.setExpressionVal(objValue);
		}

	}

	private BreakPoint createBreakpoint(DebugRequest request, int breakpointLineNo) {
		// The key here is "fileName", lowercase unlike the other parameter keys; if it is missing,
		// the breakpoint gets a null file name.
		String fileName = request.getParameters().get("fileName");
		return new BreakPoint(breakpointLineNo, fileName);
	}
}
