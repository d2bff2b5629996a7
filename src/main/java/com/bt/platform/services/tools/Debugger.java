/*
 * A process-wide debugger that suspends a rule-executing thread at breakpoints so that a
 * controlling thread can inspect variables and watch expressions and then resume it. The executing
 * thread calls run(), which captures an ExecutionFrame, wakes waiters and blocks on the Debugger
 * monitor. A controller, either local or a remote client served by ClientRequestWorker, then calls
 * step() or continueTillNextBreakPoint(); each of these wakes the suspended thread and waits for
 * the next stop. System properties switch debugging on and off. A helper thread per executing
 * thread resets the shared state when that thread dies.
 */
package com.bt.platform.services.tools;

import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.expression.Expression;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.services.rules.expression.ExpressionEvaluatorFactory;
import com.bt.platform.services.rules.expression.ExpressionParser;
import com.bt.platform.utils.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Debugger {
	private static final String PROCESS_ENABLE_DEBUGGING_KEY = "process.debug.enable";

	private static final int DEFAULT_DEBUGGER_PORT = 31000;

	private static final int DEFAULT_SLEEP_TIME = 5000;

	/**
	 * Per-thread marker that is set once a monitor thread has been started for the current thread,
	 * so each executing thread gets only one monitor.
	 */
	private static ThreadLocal threadCtx = new ThreadLocal();

	/**
	 * Created eagerly, so if the remote property is already set when the class loads, the
	 * constructor starts the server at that moment.
	 */
	private static Debugger instance = new Debugger();

	protected Logger logger = Logger.getLogger(getClass());

	protected List<BreakPoint> breakPoints = new ArrayList<BreakPoint>();

	protected Map<String, Map<String, BreakPoint>> breakPointsByFileName = new HashMap<String, Map<String, BreakPoint>>();

	protected ExecutionFrame executionFrame = new ExecutionFrame();

	/**
	 * When true, run() returns at once. It is set by enableAllBreakpoints(false) or by a failed
	 * server start, and cleared by addBreakPoint.
	 */
	private boolean isAllBreakpointDisabled = false;

	/**
	 * Set by terminate() and cleared by startDebug(); while true, run() never suspends.
	 */
	private boolean isSuspendAllBreakpoints = false;

	/**
	 * Non-null while the debugger is stepping. Once set, every run() call suspends, even for
	 * points that are not in breakPoints.
	 */
	protected BreakPoint currentBreakPoint;

	/**
	 * The last point passed to run(). Its file and line fill the frame.
	 */
	protected BreakPoint currentExecutingBreakpoint;

	private DebugRequestProcessor requestProcessor = new DebugRequestProcessor();

	private ClientRequestWorker worker;

	protected Debugger() {
		if (isRemoteDebugging()) {
			startDebuggerServer(getListenPort());
		}
	}

	public static Debugger getInstance() {
		return instance;
	}

	/*
	 * BREAKPOINT RELATED METHODS
	 */
	public synchronized void addBreakPoint(BreakPoint bp) {
		breakPoints.add(bp);
		// Adding any breakpoint re-arms a debugger that was turned off through
		// enableAllBreakpoints(false).
		isAllBreakpointDisabled = false;
	}

	public synchronized void removeBreakPoint(BreakPoint bp) {
		breakPoints.remove(bp);
	}

	public synchronized void removeAllBreakPoints() {
		breakPoints.clear();
		breakPointsByFileName.clear();
	}

	public synchronized void removeAllBreakPoints(String fileName) {
		// Only the flat list is filtered by file here; the per-file map entry is dropped as a
		// whole.
		breakPoints.removeIf(bp -> fileName.equals(bp.getFileName()));
		breakPointsByFileName.remove(fileName);
	}

	public synchronized List<BreakPoint> getAllBreakPoints() {
		// Returns the field itself, so callers see later additions and removals.
		return breakPoints;
	}

	public synchronized void enableBreakpoint(BreakPoint bp, boolean isEnable) {
		if (isEnable) {
			bp.enable();
		} else {
			bp.disable();
		}
	}

	public synchronized void enableAllBreakpoints(boolean isEnable) {
		for (int i = 0; i < breakPoints.size(); i++) {
			BreakPoint breakpoint = breakPoints.get(i);
			enableBreakpoint(breakpoint, isEnable);
		}
		// Run after the loop so the flag matches the final state, even when the list is empty.
		isAllBreakpointDisabled = !isEnable;
	}

	public synchronized BreakPoint getCurrentBreakPoint() {
		return currentBreakPoint;
	}

	public synchronized BreakPoint getCurrentExecutingBreakPoint() {
		return currentExecutingBreakpoint;
	}

	/*
	 * DEBUGGER EXECUTION RELATED METHODS
	 */

	public synchronized final void run(BreakPoint breakPoint) {
		// Suspended or disabled: the executing thread passes straight through without touching
		// state.
		if (isAllBreakpointDisabled || isSuspendAllBreakpoints) {
			return;
		}

		// Registers the exit watcher before any wait, so a controller is released if this thread
		// dies while suspended.
		monitorUserThread();

		currentExecutingBreakpoint = breakPoint;
		// An unregistered point does not start a stop, but if currentBreakPoint is still set from
		// an earlier stop it suspends anyway; that is how step() halts at the very next point.
		if (breakPoints.contains(breakPoint)) {
			currentBreakPoint = breakPoint;
		}

		if (currentBreakPoint != null) {
			executionFrame.setFileName(currentExecutingBreakpoint.fileName);
			executionFrame.setCurrentLineNo(currentExecutingBreakpoint.lineNo);
			// Clears the variables from the previous stop before the fresh snapshot is taken.
			executionFrame.getVariables().clear();
			Map<String, Object> variables = getScopedVariables();
			for (String name : variables.keySet()) {
				Object val = variables.get(name);
				executionFrame.addVariable(name, new ObjectValue(val));
			}
			
			// Re-evaluates watches at each stop, so their values reflect the variables just
			// captured.
			evaluateAllExpressions();

			// Wakes a controller blocked in step() or continueTillNextBreakPoint(), then releases
			// the monitor through wait().
			notifyAll();

			try {
				if (logger.isDebugEnabled()) {
					logger
							.debug("Waiting on the breakpoint at "
									+ currentExecutingBreakpoint);
				}
				wait();
			} catch (Exception e) {
				// probably the thread was interrupted (User might have stopped
				// the process)
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called by the controller: it wakes the suspended thread and waits until run() notifies again
	 * at the next point, or until terminate() or the monitor thread wakes it. It does nothing when
	 * no thread is stopped.
	 */
	public synchronized void step() {
		if (currentExecutingBreakpoint == null || currentBreakPoint == null) {
			return;
		}

		notifyAll();

		try {
			wait();
		} catch (Exception e) {
			// probably the thread was interrupted (User might have stopped
			// the process)
			e.printStackTrace();
		}
	}

	public synchronized void continueTillNextBreakPoint() {
		if (currentExecutingBreakpoint == null || currentBreakPoint == null) {
			return;
		}

		// Clearing this lets the following run() calls pass unless their point is in breakPoints.
		currentBreakPoint = null;

		notifyAll();

		// With breakpoints disabled, run() never notifies, so the controller does not wait.
		if (!isAllBreakpointDisabled) {
			try {
				wait();
			} catch (Exception e) {
				// probably the thread was interrupted (User might have stopped
				// the process)
				e.printStackTrace();
			}
		}
	}

	public synchronized void startDebug() {
		currentBreakPoint = null;
		currentExecutingBreakpoint = null;
		isSuspendAllBreakpoints = false;
	}

	/**
	 * Releases both the suspended thread and any waiting controller; later run() calls return at
	 * once until startDebug().
	 */
	public synchronized void terminate() {
		isSuspendAllBreakpoints = true;
		notifyAll();
	}

	/**
	 * Accepts every location.
	 */
	public boolean isValidBreakpointLocation(String configName, int lineNo) {
		return true;
	}

	/*
	 * EXPRESSION WATCH RELATED METHODS
	 */
	public synchronized void addExpression(String expression) {
		// Evaluated at once so the watch has a value before the next stop.
		Object result = evaluateExpression(expression);
		executionFrame.addExpression(expression, new ObjectValue(result));
	}

	public synchronized void removeExpression(String expression) {
		executionFrame.getExpressions().remove(expression);
	}

	public synchronized void removeAllExpressions() {
		executionFrame.getExpressions().clear();
	}
	
	public synchronized ExecutionFrame getCurrentExecutionFrame() {
		return executionFrame;
	}

	/**
	 * One evaluator instance is reused for all watches within a single stop.
	 */
	private void evaluateAllExpressions() {
		ExpressionEvaluator evaluator = ExpressionEvaluatorFactory.newExpressionEvaluator();
		for (String expr : executionFrame.getExpressions().keySet()) {
			Object val = evaluateExpression(expr, evaluator);
			executionFrame.addExpression(expr, new ObjectValue(val));
		}
	}

	/*
	 * FOR EVALUATING THE EXPRESSIONS
	 */
	protected Object evaluateExpression(String expression) {
		ExpressionEvaluator evaluator = ExpressionEvaluatorFactory
				.newExpressionEvaluator();
		return evaluateExpression(expression, evaluator);
	}

	protected Object evaluateExpression(String expression,
			ExpressionEvaluator evaluator) {
		Object result = null;

		try {
			// Parse, compile, then evaluate. A failure at any stage becomes the result instead of
			// propagating.
			Expression parsedExpression = ExpressionParser.parseExpression(
					null, expression);
			Expression compiledExpr = evaluator
					.compileExpression(parsedExpression);
			result = evaluator.evaluate(compiledExpr);
		}
		catch (Throwable e) {
			// For example, a parse error makes the watch show the exception message as its value;
			// this is null if the exception has no message.
			result = e.getMessage();
		}

		return result;
	}


	public boolean isEnabled() {
		// Setting the remote key alone also counts as enabled.
		return existsSystemProperty(getEnableDebuggingKeyName()) || isRemoteDebugging();
	}
	
	public boolean isRemoteDebugging() {
		return existsSystemProperty(getEnableRemoteDebuggingKeyName());
	}

	public synchronized void enableDebugging() {
		System.setProperty(getEnableDebuggingKeyName(), "true");
	}

	public synchronized void disableDebugging() {
		System.getProperties().remove(getEnableDebuggingKeyName());
	}

	public synchronized void enableRemoteDebugging() {
		if (isRemoteDebugging()) {
			return;
		}
		
		enableDebugging();
		// The server is started before the remote key is set. If the start fails, the key is still
		// set, but isAllBreakpointDisabled turns breakpoints off.
		startDebuggerServer(getListenPort());
		
		System.setProperty(getEnableRemoteDebuggingKeyName(), "true");
	}

	public synchronized void disableRemoteDebugging() {
		if (!isRemoteDebugging()) {
			return;
		}
		
		disableDebugging();
		stopDebuggerServer();
		
		System.getProperties().remove(getEnableRemoteDebuggingKeyName());
	}

	protected String getEnableRemoteDebuggingKeyName() {
		return getEnableDebuggingKeyName() + ".remote";
	}

	// Methods that can be overrided
	// =======================================================================
	protected int getListenPort() {
		return DEFAULT_DEBUGGER_PORT;
	}
	
	protected DebugWireProtocolAdaptor getDebugWireProtocolAdaptor() {
		return new DebugWireProtocolAdaptor();
	}
	
	/**
	 * Copies every RuleExecutionContext attribute into a new map, so the frame holds the values
	 * present at the time of the stop.
	 */
	protected Map<String, Object> getScopedVariables() {
		Map<String, Object> vars = new HashMap<String, Object>();
		for (String var : RuleExecutionContext.getAttributeNames()) {
			vars.put(var, RuleExecutionContext.getAttribute(var));
		}
		return vars;
	}

	protected ExpressionEvaluator getExpressionEvaluator() {
		return RuleExecutionContext.getExpressionEvaluator();
	}

	protected String getEnableDebuggingKeyName() {
		return PROCESS_ENABLE_DEBUGGING_KEY;
	}

	private boolean existsSystemProperty(String propertyName) {
		String val = System.getProperty(propertyName);
		return (val != null);
	}
	
	private void monitorUserThread() {
		final Thread t = Thread.currentThread();
		Object val = threadCtx.get();

		// Only the first run() on a given thread starts a watcher.
		if (val == null) {
			// monitor the thread that is executing the attach activity in
			// separate thread
			threadCtx.set(new Boolean(true));
			Thread monitorThread = new Thread(new Runnable() {

				public void run() {
					try {
						// Blocks until the executing thread ends.
						t.join();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					// Wakes any waiting controller and resets the current points and the frame, so
					// a later session starts empty.
					synchronized (Debugger.this) {
						Debugger.this.notifyAll();
						Debugger.this.currentExecutingBreakpoint = null;
						Debugger.this.currentBreakPoint = null;
						Debugger.this.executionFrame = new ExecutionFrame();
					}
				}
			});

			monitorThread.setDaemon(true);
			monitorThread.start();
		}		
	}
	
	/**
	 * On success a daemon worker serves client requests. On failure breakpoints are disabled, so
	 * run() never blocks with no client attached.
	 */
	private void startDebuggerServer(int listenPort) {
		DebugTransportInterface transport =
				new DebugTransportInterface(getDebugWireProtocolAdaptor());

		try {
			transport.startServer(listenPort);

			requestProcessor.setDebugger(this);
			worker = new ClientRequestWorker(transport, requestProcessor);
			Thread workerThread = new Thread(worker, "DebugRequestListener");
			workerThread.setDaemon(true);
			workerThread.start();
			
			logger.debug("Debugger running, listening on:" + listenPort);
		}
		catch (Exception e) {
			logger.debug("Debugger not running");
			isAllBreakpointDisabled = true;
		}
	}

	private void stopDebuggerServer() {
		// the worker is absent when the server failed to start
		if (worker != null) {
			worker.shutdown();
		}
	}

	/**
	 * Serves one request at a time: it blocks in listen(), hands the request to the processor and
	 * writes back the response, repeating until shutdown() sets the flag.
	 */
	class ClientRequestWorker implements Runnable {

		private DebugTransportInterface transport;
		private DebugRequestProcessor requestProcessor;
		private boolean isShutdown;

		ClientRequestWorker(DebugTransportInterface transport,
				DebugRequestProcessor requestProcessor) {
			this.transport = transport;
			this.requestProcessor = requestProcessor;
		}

		void shutdown() {
			isShutdown = true;
			transport.stopServer();
		}

		public void run() {
			while (!isShutdown) {
				synchronized (transport) {
					try {
						// wait for client to connect
						DebugRequest request = transport.listen();
						DebugResponse response = requestProcessor
								.process(request);
						transport.writeDebugResponse(response);

						// client disconnected
						if (request.getOperation().equals("Disconnect")) {
							transport.disconnectClient();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						// pause before listening again after an error
						try {
							// Waits 5000 ms before listening again, so a repeating error does not
							// spin the loop.
							Thread.sleep(DEFAULT_SLEEP_TIME);
						}
						catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
			}
		}
	}
}
