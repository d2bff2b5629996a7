/*
 * Runs one instance of a defined process as a state machine, driving its nodes one after another
 * in response to events. transition(Event) checks that the instance may accept the event, stores
 * it, and runs synchronous events at once through call() and run(). Asynchronous events are only
 * stored here. run() takes a start node, executes each node, follows the node's next transition to
 * the target node, and runs that transition's actions. Every failure is routed through
 * handleException. Nodes are created lazily from the definition and cached by name, and the
 * thread-bound execution context carries the current process, event, node and transition for the
 * nodes and actions to read. release() clears the per-run state so the instance can be used again.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.IllegalStateTransitionException;
import com.bt.platform.services.process.Milestone;
import com.bt.platform.services.process.Process;
import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.ProcessNode;
import com.bt.platform.services.process.ProcessNotAliveException;
import com.bt.platform.services.process.State;
import com.bt.platform.services.process.TransitionAction;
import com.bt.platform.services.process.actions.ExecuteTransitionActionReference;
import com.bt.platform.services.process.config.CompositeTransitionActionDefinitionC;
import com.bt.platform.services.process.config.ExceptionNodeDefinitionC;
import com.bt.platform.services.process.config.NodeDefinition;
import com.bt.platform.services.process.config.ProcessDefinition;
import com.bt.platform.services.process.config.TransitionActionDefinition;
import com.bt.platform.services.process.config.TransitionDefinition;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.rules.utils.RuleActionPerformanceMetric;
import com.bt.platform.utils.logger.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements both Runnable and Callable, so the same instance can be handed to an executor or
 * invoked directly; call() wraps run() and returns the process itself.
 */
class ProcessC implements Process, Runnable, Callable {
	private static final int DEFAULT_NODE_SIZE = 8;
	/**
	 * Cache of node instances keyed by node name, filled lazily by getStartNode, getEndNode,
	 * getProcessNode and getExceptionNode, so each name maps to a single node object for the
	 * lifetime of this instance.
	 */
	private Map<String, ProcessNode> nodes = new HashMap<String, ProcessNode>(
			DEFAULT_NODE_SIZE);
	private ProcessDefinition processDef;
	private ProcessNode currentNode;
	private ProcessNode startNode;
	private ProcessNode endNode;
	private State previousState;
	private State currentState;
	private transient Event currentEvent;
	private String parentProcessInstanceId;
	private String parentProcessName;
	private String processInstanceId;
	/**
	 * Set to false when a node's next transition cannot be resolved. It is set back to true once
	 * the failure has been reported, either by transition() throwing or by run() queuing the event
	 * as invalid.
	 */
	boolean isSuccessfulTransition = true;
	private MilestoneC milestone;
	private boolean isSuspended;
	private boolean isFinished;
	/**
	 * Non-null only while run() is executing; transition() uses it to refuse a second concurrent
	 * transition, and isRunning() reads it.
	 */
	private transient Thread thread;
	/**
	 * Numbers transition-action listener events; the begin and end events of one action share the
	 * same number.
	 */
	private AtomicInteger sequenceNo = new AtomicInteger();
	private transient Queue<Event> eventQueue;
	/**
	 * Built fresh at the start of each run when the metric logger has INFO enabled; transition
	 * actions append to it and logTransitionMetrics writes it out.
	 */
	private StringBuilder metricBuf;
	boolean isListenerDefined;

	private static final Logger logger = Logger.getLogger(ProcessC.class);
	private static final Logger metricLogger = Logger.getLogger(ProcessC.class
			.getName() + ".metric");

	ProcessC(ProcessDefinition processDefinition) {
		this.processDef = processDefinition;
	}

	/**
	 * Does nothing unless the definition enables the milestone clock. An existing MilestoneC is
	 * reset through set() rather than replaced, so an instance reused after release() keeps its
	 * milestone object.
	 */
	void init() {
		if (this.processDef.isMilestoneClockEnabled()) {
			if (milestone != null) {
				milestone.set(processDef.getProcessName(),
						processDef.getMilestoneDefinitions(), true);
			} else {
				milestone = new MilestoneC(this.processDef.getProcessName(),
						this.processDef.getMilestoneDefinitions(), true);
			}
		}
	}

	public ProcessDefinition getProcessDefinition() {
		return processDef;
	}

	/**
	 * Created on first use and registered in the node cache under its own name; later calls return
	 * the same node.
	 */
	public ProcessNode getStartNode() {
		if (startNode == null) {
			startNode = processDef.getStartNodeDefinition().createNode(this);
			nodes.put(startNode.getName(), startNode);
		}
		return startNode;
	}

	public ProcessNode getEndNode() {
		if (endNode == null) {
			endNode = processDef.getEndNodeDefinition().createNode(this);
			nodes.put(endNode.getName(), endNode);
		}
		return endNode;
	}

	public ProcessNode getCurrentNode() {
		return currentNode;
	}

	public State getCurrentState() {
		return currentState;
	}

	public State getPreviousState() {
		return previousState;
	}

	/**
	 * Compares state names rather than object identity, and returns false when either state is
	 * null, for example right after entering the start state, where setCurrentState clears
	 * previousState.
	 */
	public boolean isSelfTransition() {
		if (currentState != null && previousState != null
				&& currentState.getName().equals(previousState.getName())) {
			return true;
		}
		return false;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	/**
	 * Unknown names are resolved once through the definition and then served from the cache.
	 */
	public ProcessNode getProcessNode(String nodeName) {
		ProcessNode node = this.nodes.get(nodeName);
		if (node == null) {
			node = createProcessNode(nodeName);
			this.nodes.put(nodeName, node);
		}
		return node;
	}

	/**
	 * Only sets the start state when no state is set, so a process that already carries a state
	 * keeps it. Clearing isFinished is required before each transition, because run() sets it back
	 * to true when it ends.
	 */
	public void start() {
		if (this.currentState == null) {
			this.currentState = (State) getStartNode();
		}
		this.isFinished = false;
	}

	/**
	 * Synchronized on the instance, so runs are serialized, and suspendProcess/resumeProcess wait
	 * until a run ends; the final notifyAll wakes any thread waiting on this monitor.
	 */
	public synchronized void run() {
		long startTime = 0;
		// Sampled once so that the finally block logs metrics only when the buffer was created
		// here.
		boolean isMetricEnabled = metricLogger.isInfoEnabled();
		try {
			if (isMetricEnabled) {
				metricBuf = new StringBuilder();
				startTime = System.currentTimeMillis();
				RuleActionPerformanceMetric.init(metricBuf);
			}
			this.thread = Thread.currentThread();

			// The context belongs to the current thread; it must carry this process and event
			// before any node runs, and it is reset in the finally block.
			ProcessExecutionContextC ctx = (ProcessExecutionContextC) getProcessExecutionContext();
			ctx.setCurrentProcess(this);
			if (currentEvent != null) {
				ctx.setCurrentEvent(currentEvent);
			}

			// Resumes from currentNode when one is set; otherwise this may hydrate the process and
			// can return the exception node or null.
			ProcessNode node = getInitialNode();
			boolean isExecutingExceptionNode = false;
			// If hydration already failed and the run begins in the exception handler, any further
			// failure must end the run rather than re-enter the handler.
			if (node != null && node instanceof ExceptionHandlerC) {
				isExecutingExceptionNode = true;
			}
			while (node != null) {
				ctx.setCurrentProcessNode(node);
				TransitionDefinition transitionDef;
				try {
					executeNode(node);
					transitionDef = null;
				} catch (Exception e) {
					logger.error("Exception in executing node :" + node, e);
					if (currentEvent != null) {
						currentEvent.fail();
					}
					// Marking the exception as stopping makes handleException route to the
					// exception node instead of the null target passed here.
					if (e instanceof ProcessExecutionException) {
						((ProcessExecutionException) e)
								.setStopProcessExecution(true);
					}
					ProcessNode failedNode = node;
					node = handleException(e, node, null,
							isExecutingExceptionNode);
					// Falling back to the state that has just failed on entry would run it again
					// and again: the run ends there, and the next event tries it again.
					if (node == failedNode) {
						break;
					}
					if (node instanceof ExceptionHandlerC) {
						isExecutingExceptionNode = true;
					}
					this.currentNode = node;
					continue;
				}
				// A failure here means the event fits no transition: the event is marked invalid
				// and isSuccessfulTransition is cleared so the caller learns of it.
				try {
					transitionDef = node.getNextTransition();
				} catch (Exception e) {
					logger.error("Exception in getting next transition ", e);
					if (currentEvent != null) {
						currentEvent.invalid();
					}
					this.isSuccessfulTransition = false;
					ProcessNode failedNode = node;
					node = handleException(e, node, null,
							isExecutingExceptionNode);
					if (node == failedNode) {
						break;
					}
					if (node instanceof ExceptionHandlerC) {
						isExecutingExceptionNode = true;
					}
					this.currentNode = node;
					continue;
				}
				// A node with no outgoing transition ends the loop.
				if (transitionDef != null) {
					ctx.setCurrentTransition(transitionDef);
					String nextNode = transitionDef.getTo();
					if (logger.isInfoEnabled()) {
						logger.info("Transitioning to node: " + nextNode);
					}
					ProcessNode fromNode = node;
					// The target is resolved before the actions run so that, if an action fails
					// without asking to stop, handleException can still continue to it.
					node = getNextNode(nextNode);

					// transition actions
					try {
						executeTransitionActions(
								transitionDef.getTransitionActionDefinitions(),
								null);
					} catch (Throwable e) {
						if (currentEvent != null) {
							currentEvent.fail();
						}
						// For example, an action throwing a ProcessExecutionException without the
						// stop flag keeps node as the resolved target; a RuntimeException sends
						// the run to the exception node when one is defined.
						node = handleException(e, fromNode, node,
								isExecutingExceptionNode);
						if (node instanceof ExceptionHandlerC) {
							isExecutingExceptionNode = true;
						}
					}
				} else {
					node = null;
				}
				// A null node ends the loop without overwriting currentNode, so the next run
				// resumes from the last node reached.
				if (node != null) {
					this.currentNode = node;
				}
			}
		} catch (Throwable t) {
			logger.error("Exception in process execution", t);
		} finally {
			// Runs even when the run failed, so the manager is always told the event has finished.
			try {
				ProcessManager.getInstance().exit(this.currentEvent);
			} catch (Exception e) {
				logger.error("Exception in process execution exit", e);
			}
			ProcessExecutionContextC.reset();
			this.thread = null;
			this.isFinished = true;
			if (isMetricEnabled) {
				logTransitionMetrics(startTime);
			}
			if (currentEvent.isAsync()) {
				// Asynchronous events have no caller to throw to, so an invalid transition is
				// recorded with the manager and the flag is reset for the next event.
				if (!this.isSuccessfulTransition) {
					ProcessManager.getInstance().addInvalidEvent(currentEvent);
					this.isSuccessfulTransition = true;
				}
				try {
					ProcessExecutionEngine.getInstance().notifyEventQueue(
							eventQueue, this, currentEvent);
				} catch (Exception e) {
					logger.error("Exception in notify event queue", e);
				}
			}

			notifyAll();
		}

	}

	/**
	 * Long-running processes are first hydrated through the manager, passing whether the event is
	 * transacted. ProcessNotAliveException yields null, so run() executes no node. Any other
	 * failure fails the event, asks for rollback through the _rollbackOnException context
	 * attribute, and continues in the exception node with the exception stored in the context; the
	 * result is null when no exception node is defined.
	 */
	private ProcessNode getInitialNode() {
		if (currentNode != null) {
			return currentNode;
		}
		ProcessNode node = null;
		try {
			if (processDef.getLifeCycleDefinition().isLongRunning()) {
				ProcessManager.getInstance().hydrateProcess(this,
						currentEvent.isTransacted());
			}
			node = getCurrentNode();
			if (node == null) {
				node = getStartNode();
			}
			currentNode = node;

		} catch (Exception e) {
			if (e instanceof ProcessNotAliveException) {
				return null;
			}
			logger.error("Unable to hydrate process", e);
			currentEvent.fail();
			((ProcessExecutionContextC) ProcessExecutionEngine.currentContext())
					.addAttribute("_rollbackOnException",
							Boolean.valueOf(true));

			node = getExceptionNode();
			if (node != null) {
				((ProcessExecutionContextC) ProcessExecutionEngine
						.currentContext()).setProcessException(e);
			}
		}
		return node;
	}

	/**
	 * Picks where to continue after a failure. If already inside the exception node it returns
	 * null and destroys the instance unless it is long-running. A ProcessExecutionException
	 * without the stop flag continues to toNode. Otherwise the choice is the exception node if
	 * defined; else, for an asynchronous, non-long-running process outside its start state, the
	 * current state; else the end node for synchronous processes; else null. Example: an
	 * asynchronous process whose state B fails on entry gets B back, and run() then stops.
	 */
	private ProcessNode handleException(Throwable t, ProcessNode fromNode,
			ProcessNode toNode, boolean isExecutingExceptionNode) {
		if (isExecutingExceptionNode) {
			logger.error("Got another exception while executing in exception node");
			if(!processDef.getLifeCycleDefinition().isLongRunning()){
				ProcessManager.getInstance().destroyProcess(this);
			}
			return null;
		}
		ProcessNode nextNode = null;
		if (t instanceof ProcessExecutionException
				&& !((ProcessExecutionException) t).isStopProcessExecution()) {
			nextNode = toNode;
		} else {
			ProcessNode exceptionNode = getExceptionNode();
			if (exceptionNode != null && !isExecutingExceptionNode) {
				if (logger.isInfoEnabled()) {
					logger.info("Transitioning to exception node: "
							+ exceptionNode.getName());
				}
				nextNode = exceptionNode;
			} else if (!processDef.isSynchronous()
					&& !processDef.getLifeCycleDefinition().isLongRunning()
					&& !currentState.isStartState()) {
				nextNode = currentState;
			} else if (processDef.isSynchronous()) {
				nextNode = getEndNode();
			}
		}
		return nextNode;
	}

	/**
	 * A transition with no target keeps an asynchronous, non-long-running process in its current
	 * state; for any other process it returns null, which ends the run.
	 */
	private ProcessNode getNextNode(String nextNodeName) {
		ProcessNode node = null;
		if (nextNodeName != null) {
			node = getProcessNode(nextNodeName);
		} else {
			if (!processDef.isSynchronous()
					&& !processDef.getLifeCycleDefinition().isLongRunning()) {
				node = currentState;
			}
		}
		return node;
	}

	public synchronized void suspendProcess() {
		isSuspended = true;
	}

	public synchronized void resumeProcess() {
		isSuspended = false;
	}

	/**
	 * The checks run in this order: suspended, then finished (start() must be called after each
	 * run), then already running. Synchronous events execute inline; any failure is wrapped in
	 * ProcessExecutionException, and an unresolvable transition becomes
	 * IllegalStateTransitionException after the flag is reset.
	 */
	public void transition(Event event) throws IllegalStateTransitionException,
			ProcessExecutionException {
		if (logger.isInfoEnabled()) {
			logger.info(new StringBuilder("Transitioning process: ").append(
					this).append(" on event: ").append(event).toString());
		}
		if (this.isSuspended) {
			throw new IllegalStateTransitionException("", null,
					"Process execution is currently suspended");
		} else if (this.isFinished) {
			throw new ProcessExecutionException("", null,
					"Process is not running :" + this);
		} else if (this.thread != null) {
			throw new RuntimeException("Process already running....");
		}

		this.currentEvent = event;
		if (!event.isAsync()) {
			try {
				this.call();
			} catch (Exception e) {
				throw new ProcessExecutionException(e,
						"Exception in process execution");
			}
			if (!isSuccessfulTransition) {
				this.isSuccessfulTransition = true;
				throw new IllegalStateTransitionException("", null,
						"Illegal State transition for event:" + event);
			}
		}
	}

	public Milestone getMilestone() {
		return this.milestone;
	}

	public boolean isRunning() {
		return this.thread != null && this.thread.isAlive();
	}

	public boolean isSuspended() {
		return this.isSuspended;
	}

	public String getParentProcessInstanceId() {
		return this.parentProcessInstanceId;
	}

	public String getParentProcessName() {
		return this.parentProcessName;
	}

	/**
	 * Two processes are equal when both the instance id and the process name match; two instances
	 * without ids compare by process name only.
	 */
	public boolean equals(Object o) {
		if (o instanceof Process) {
			Process process = (Process) o;
			if (this.processInstanceId != null) {
				return this.processInstanceId.equals(process
						.getProcessInstanceId())
						&& processDef.getProcessName().equals(
								process.getProcessDefinition().getProcessName());
			} else if (process.getProcessInstanceId() == null) {
				return processDef.getProcessName().equals(
						process.getProcessDefinition().getProcessName());
			} else {
				return false;
			}
		}
		return false;
	}

	void setStartNode(ProcessNode startNode) {
		this.startNode = startNode;
	}

	void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	void setParentProcess(String parentProcessName,
			String parentProcessInstanceId) {
		this.parentProcessName = parentProcessName;
		this.parentProcessInstanceId = parentProcessInstanceId;
	}

	void setCurrentNode(ProcessNode node) {
		this.currentNode = node;
	}

	/**
	 * A null state falls back to the start state, and entering the start state clears
	 * previousState. The new state also becomes the current node and is published to the current
	 * thread's execution context, so a context must be active.
	 */
	void setCurrentState(State state) {
		previousState = currentState;
		if (state == null) {
			state = (State) getStartNode();
		}
		if (state.isStartState()) {
			previousState = null;
		}
		currentState = state;
		this.currentNode = state;
		((ProcessExecutionContextC) ProcessExecutionContextC.current())
				.setCurrentState(currentState);
	}

	public Event getCurrentEvent() {
		return currentEvent;
	}

	void setCurrentEvent(Event event) {
		this.currentEvent = event;
	}

	/**
	 * Nodes run enter, execute, exit in that order; an exception from enter or execute skips the
	 * remaining steps and propagates to run().
	 */
	private void executeNode(ProcessNode node) throws ProcessExecutionException {
		node.enter();
		if (logger.isInfoEnabled()) {
			logger.info("Executing node: " + node);
		}
		node.execute();
		node.exit();
	}

	/**
	 * Runs the actions in list order, against the event and target node name taken from the
	 * context. Each action is created lazily, and an AbstractTransitionAction has its parameters
	 * initialised before executing and cleared in the finally block. When listeners are defined
	 * and fireTAEvents is true, a begin event and an end event bracket each action.
	 */
	void executeTransitionActions(
			List<TransitionActionDefinition> transitionActionDefs,
			TransitionAction parent, boolean fireTAEvents,
			boolean isExceptionHandler) throws ProcessExecutionException {
		if (transitionActionDefs != null) {
			TransitionDefinition transitionAction = ((ProcessExecutionContextC) getProcessExecutionContext())
					.getCurrentTransition();
			String toNodeName = null;
			if (transitionAction != null) {
				toNodeName = transitionAction.getTo();
			}
			Event event = getProcessExecutionContext().getCurrentEvent();

			long startTime = 0;
			boolean isMetricEnabled = metricLogger.isDebugEnabled();
			if (isMetricEnabled) {
				startTime = System.currentTimeMillis();
				if (parent != null) {
					if (parent instanceof ExecuteTransitionActionReference) {
						int resId = ((ExecuteTransitionActionReference) parent)
								.getReferencedResourceId();
						metricBuf.append("C").append(resId).append(",");
					} else {
						metricBuf.append("C").append(",");
					}
				}
			}

			for (int i = 0; i < transitionActionDefs.size(); i++) {
				TransitionActionDefinition transitionActionDef = transitionActionDefs
						.get(i);
				TransitionAction action = transitionActionDef
						.getTransitionAction();
				int seq = -1;
				try {
					if (action == null) {
						// Locking on the shared definition list makes concurrent processes that
						// share the definition create each action only once.
						synchronized (transitionActionDefs) {
							action = transitionActionDef.getTransitionAction();
							if (action == null) {
								action = transitionActionDef
										.createTransitionAction();
							}
						}
					}
					if (action instanceof AbstractTransitionAction) {
						((AbstractTransitionAction) action).init();
						((AbstractTransitionAction) action)
								.evaluateParameters();
					}

					if (logger.isInfoEnabled()) {
						logger.info("Executing transition action :"
								+ transitionActionDef);
					}
					((ProcessExecutionContextC) getProcessExecutionContext())
							.setCurrentTransitionAction(action);

					if (isListenerDefined && fireTAEvents) {
						seq = sequenceNo.getAndIncrement();
						fireTransitionActionEvent(
								"com.bt.platform.services.process.event.TransitionActionExecuteBeginEvent",
								seq, transitionActionDef, this.currentNode
										.getName(), toNodeName);
					}
					action.execute(event);
				} catch (Throwable e) {
					StringBuilder msg = new StringBuilder(
							"Exception in executing Transition Action: ");
					if (transitionActionDef.getTransitionActionLocator() != null) {
						msg.append("[");
						String repositoryUrl = transitionActionDef
								.getRepositoryUrl();
						if (repositoryUrl != null) {
							msg.append(repositoryUrl).append(" ");
						}
						msg.append(
								transitionActionDef.getTransitionActionLocator())
								.append("] ");
					}
					msg.append(transitionActionDef);
					logger.error(msg.toString(), e);
					// Outside an exception handler, a failing action triggers the transition's
					// exception actions, run without recursion into further handlers; the error is
					// then rethrown only if the event ended up failed. A ProcessExecutionException
					// propagates only when it asks to stop subsequent actions or the process.
					// Otherwise it is swallowed, and the next action runs.
					boolean throwException = true;
					if (!isExceptionHandler) {
						// ignoring exceptions raised in the exception handlers
						// - nested
						List<TransitionActionDefinition> exceptionTAs = (transitionAction != null) ? transitionAction
								.getExceptionTransitionActionDefinitions()
								: null;
						if (exceptionTAs != null) {
							executeTransitionActions(exceptionTAs, null, true,
									true);
							throwException = currentEvent.isFailed();
						}
					}

					if (throwException) {
						if (e instanceof ProcessExecutionException) {
							ProcessExecutionException pe = (ProcessExecutionException) e;
							if (pe.isStopSubsequentActionExecution()
									|| pe.isStopProcessExecution()) {
								logger.warn("Stopping transition action execution as requested for the current node");
								throw pe;
							}
						} else if (e instanceof RuntimeException) {
							throw (RuntimeException) e;
						} else {
							throw (Error) e;
						}
					}
				} finally {
					if (action instanceof AbstractTransitionAction) {
						((AbstractTransitionAction) action).clearParameters();
					}
					// Fired even when the action failed; if the failure came before the begin
					// event, the end event carries sequence -1.
					if (this.isListenerDefined && fireTAEvents) {
						fireTransitionActionEvent(
								"com.bt.platform.services.process.event.TransitionActionExecuteEndEvent",
								seq, transitionActionDef, this.currentNode
										.getName(), toNodeName);
					}

					if (isMetricEnabled) {
						long curr = System.currentTimeMillis();
						long timeInMillis = curr - startTime;
						startTime = curr;
						metricBuf.append("T")
								.append(transitionActionDef
										.getCurrentLocator().getLineNo())
								.append(":").append(timeInMillis).append(",");
					}
				}
			}
			if (isMetricEnabled) {
				if (parent != null) {
					metricBuf.append(")");
				}
			}
		}
	}

	/**
	 * Entry used for top-level transitions: listener events fire and exception actions are
	 * allowed.
	 */
	void executeTransitionActions(
			List<TransitionActionDefinition> transitionActionDefs,
			TransitionAction parent) throws ProcessExecutionException {
		executeTransitionActions(transitionActionDefs, parent, true, false);
	}

	private ProcessExecutionContext getProcessExecutionContext() {
		return ProcessExecutionEngine.currentContext();
	}

	void startMilestoneClock() {
		if (this.milestone != null) {
			this.milestone.startClock();
		}
	}

	void stopMilestoneClock() {
		if (this.milestone != null) {
			this.milestone.stopClock();
			if (logger.isInfoEnabled()) {
				logger.info("Milestone :" + milestone);
			}
		}
	}

	/**
	 * Used only by getProcessNode, which caches the result.
	 */
	private ProcessNode createProcessNode(String nodeName) {
		NodeDefinition nodeDef = processDef.getNodeDefinition(nodeName);
		return nodeDef.createNode(this);
	}

	/**
	 * Created once from the definition and cached under its name; returns null when the definition
	 * has no exception node.
	 */
	private ProcessNode getExceptionNode() {
		ExceptionNodeDefinitionC exceptionNodeDef = processDef
				.getExceptionNodeDefinition();
		if (exceptionNodeDef != null) {
			String exceptionNodeName = exceptionNodeDef.getName();
			ProcessNode exceptionNode = nodes.get(exceptionNodeName);
			if (exceptionNode == null) {
				exceptionNode = exceptionNodeDef.createNode(this);
				nodes.put(exceptionNode.getName(), exceptionNode);
			}
			return exceptionNode;
		}
		return null;
	}

	/**
	 * The worker thread carries this process's "name:id" as its name while running and gets its
	 * old name back afterwards, even if run() throws.
	 */
	public Object call() throws Exception {
		String threadName = Thread.currentThread().getName();
		Thread.currentThread().setName(toString());
		try {
			run();
		} finally {
			Thread.currentThread().setName(threadName);
		}
		return this;
	}

	public String toString() {
		return this.processDef.getProcessName() + ":"
				+ this.processInstanceId;
	}

	/**
	 * Hashes "name:id", so two equal ProcessC instances, including ones with null ids, produce the
	 * same hash.
	 */
	public int hashCode() {
		return toString().hashCode();
	}

	boolean isListenerDefined() {
		return isListenerDefined;
	}

	/**
	 * The event type is passed as a class-name string and sent to the manager along with the
	 * action's class, name, the from and to node names, and whether it is composite.
	 */
	private void fireTransitionActionEvent(String eventName, int sequenceNo,
			TransitionActionDefinition transitionActionDef,
			String fromNodeName, String toNodeName) {
		ProcessTransitionActionEventData transitionActionEventData = new ProcessTransitionActionEventData();
		transitionActionEventData.processChangeEventName = eventName;
		transitionActionEventData.sequenceNo = sequenceNo;
		transitionActionEventData.transitionActionClass = transitionActionDef
				.getTransitionActionClassName();
		transitionActionEventData.transitionActionName = transitionActionDef
				.getName();
		transitionActionEventData.fromNodeName = fromNodeName;
		transitionActionEventData.toNodeName = toNodeName;
		transitionActionEventData.isComposite = transitionActionDef instanceof CompositeTransitionActionDefinitionC;
		ProcessManager.getInstance().fireProcessChangeEvent(
				transitionActionEventData);
	}

	/**
	 * Appends the summary record
	 * "P<resourceId>,<instanceId>,<event>,<status>,<previous>,<current>,<start>,<ms>", writing
	 * "<NA>" for a missing state. It then resets the rule metric collector and logs the whole
	 * buffer on one line.
	 */
	private void logTransitionMetrics(long startTime) {
		long timeInMillis = System.currentTimeMillis() - startTime;
		metricBuf
				.append("P")
				.append(processDef.getResourceId())
				.append(",")
				.append(this.processInstanceId)
				.append(",")
				.append(this.currentEvent.getEventName())
				.append(",")
				.append(this.currentEvent.getStatus())
				.append(",")
				.append((previousState != null) ? previousState.getName()
						: "<NA>")
				.append(",")
				.append((currentState != null) ? currentState.getName() : "<NA>")
				.append(",").append(startTime).append(",").append(timeInMillis);
		RuleActionPerformanceMetric.reset();
		metricLogger.info(metricBuf.toString());
	}

	void setEventQueue(Queue<Event> queue) {
		this.eventQueue = queue;
	}

	/**
	 * Resets per-run and per-instance state. The node cache, start and end nodes, definition and
	 * milestone object are kept, and each cached node is released, so init() and later runs reuse
	 * them.
	 */
	void release() {
		for (Map.Entry<String, ProcessNode> entry : nodes.entrySet()) {
			((AbstractProcessNode) entry.getValue()).release();
		}
		currentNode = null;
		previousState = null;
		currentState = null;
		currentEvent = null;
		parentProcessInstanceId = null;
		parentProcessName = null;
		processInstanceId = null;
		isSuccessfulTransition = true;
		if (milestone != null) {
			milestone.release();
		}
		isSuspended = false;
		isFinished = false;
		thread = null;
		sequenceNo = new AtomicInteger();
		eventQueue = null;
		metricBuf = null;
	}
}
