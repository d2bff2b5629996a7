/*
 * Runs one state node of a process through enter, execute, getNextTransition and exit, with the
 * isLoaded flag telling a first pass from a resumed one. A first getNextTransition on a non start
 * state sets isLoaded and returns null. While the flag is set, enter only merges saved model
 * entries back into the context and execute returns at once. The next getNextTransition resolves a
 * transition from the current event and always clears the flag. Entering a fresh state moves
 * milestone clocks, updates process summaries, runs the post action set and notifies listeners.
 * Exit runs the pre action set or, at an end state, notifies any parent and destroys the process.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.Milestone;
import com.bt.platform.services.process.Process;
import com.bt.platform.services.process.ProcessChangeEventData;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.ProcessId;
import com.bt.platform.services.process.State;
import com.bt.platform.services.process.StateModel;
import com.bt.platform.services.process.actions.ExecuteTransitionActionReference;
import com.bt.platform.services.process.config.NodeDefinition;
import com.bt.platform.services.process.config.StateNodeDefinitionC;
import com.bt.platform.services.process.config.TransitionActionDefinition;
import com.bt.platform.services.process.config.TransitionActionReferenceDefinitionC;
import com.bt.platform.services.process.config.TransitionActionSetDefinitionC;
import com.bt.platform.services.process.config.TransitionDefinition;
import com.bt.platform.services.process.config.TransitionDefinitionC;
import com.bt.platform.services.process.event.ChildProcessEndNotificationEvent;
import com.bt.platform.services.process.event.DependencyUpdateEvent;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.event.KillEvent;
import com.bt.platform.services.process.event.NotificationEvent;
import com.bt.platform.services.process.event.StateChangeEvent;
import com.bt.platform.services.process.event.SubStateChangeEvent;
import com.bt.platform.services.process.event.milestone.ResumeMilestoneClockEvent;

import java.util.List;
import java.util.Map;

/**
 * State node of a process.
 */
public class StateC extends AbstractProcessNode implements State {
	/**
	 * Null unless the state definition enables the milestone clock, so callers of getMilestone
	 * must allow null; release rebuilds it when enabled.
	 */
	private Milestone milestone;
	/**
	 * Replaced in execute by a non null sub state from a StateChangeEvent; used by milestone
	 * restarts and the invalid sub state error message.
	 */
	private String subState;
	/**
	 * Set by a first getNextTransition on a non start state or by setModel, and cleared in the
	 * finally block of the next getNextTransition; enter, execute and exit all branch on it.
	 */
	private boolean isLoaded;
	private static final String STATE_MODEL_KEY = "_StateModel";
	/**
	 * Context attribute under which getModel looks for model entries when this state has captured
	 * none of its own.
	 */
	public static final String MODEL_ENTRIES_KEY = "_ModelEntries";
	/**
	 * Names of process-level transition action sets: dynamic milestone computation run on exit of
	 * non terminal states, the pre set run on exit, the post set run on enter, and the sub state
	 * check run from getNextTransition; a name with no set on the process definition is skipped.
	 */
	private static final String COMPUTE_DYNAMIC_MILESTONE_DEF_TAREF = "_ComputeDynamicMilestoneDefinitionTARef";
	private static final String EXECUTE_PRE_TAREF = "_PreTARef";
	private static final String EXECUTE_POST_TAREF = "_PostTARef";
	private static final String CHECK_SUBSTATE_VALID_TAREF = "_CheckValidSubState";

	/**
	 * Context attributes captured by execute for a process that is not long running; merged back
	 * and cleared by a loaded enter.
	 */
	private Map<String, Object> modelEntries;
	/**
	 * Shared along the chain of states, since getModel copies the previous state's model into this
	 * field.
	 */
	private StateModel model;

	/**
	 * Constructs a State with specified definition.
	 * 
	 * @param def
	 *            the state node definition
	 * @param process
	 *            the process
	 */
	public StateC(NodeDefinition def, Process process) {
		super(def, process);
		if (((StateNodeDefinitionC) this.nodeDef).isMilestoneClockEnabled()) {
			this.milestone = new MilestoneC(def.getName(),
					((StateNodeDefinitionC) this.nodeDef)
							.getMilestoneDefinitions());
		}
	}

	/**
	 * Becomes the current state. A loaded state of a non long running process
	 * merges its model entries back into the context; otherwise milestones,
	 * process summaries and post transition actions are processed.
	 */
	@Override
	public void enter() throws ProcessExecutionException {
		((ProcessC) getProcess()).setCurrentState(this);
		// A loaded state already did its entry work on the earlier pass, so here it only restores
		// model entries and returns.
		if (this.isLoaded) {
			boolean isTransient = ((StateNodeDefinitionC) nodeDef)
					.isTransient();
			// A transient state counts as not long running even when the process life cycle is
			// long running.
			boolean isLongRunning = this.nodeDef.getProcessDefinition()
					.getLifeCycleDefinition().isLongRunning()
					&& !isTransient;

			if (!isLongRunning && this.modelEntries != null) {
				Map<String, Object> attrs = ProcessExecutionContextC.current()
						.getAttributes();
				// Current attributes are written over the saved entries, so a key present in both
				// keeps the current value; e.g. saved {a=1, b=2} and current {b=3} give {a=1,
				// b=3}, which becomes the context's attribute map.
				this.modelEntries.putAll(attrs);
				((ProcessExecutionContextC) ProcessExecutionContextC.current())
						.setAttributes(this.modelEntries);
				// Cleared so a second loaded enter does not merge again, and so getModel falls
				// back to the context attribute.
				this.modelEntries = null;
			}
			return;
		}
		// The current state was set above, so fireStateChangeEvent reports this state as the
		// target. Milestones move before the post actions run, and the enter event is fired last.
		super.enter();
		this.setNewMilestones();
		this.updateProcessSummaries();
		this.executeTransitionActions(EXECUTE_POST_TAREF);
		fireStateChangeEvent(
				"com.bt.platform.services.process.event.StateEnterEvent", null);
	}

	/**
	 * Executes a state. For a long running process, a state other than the
	 * start state dehydrates the process to await the next external event.
	 * Otherwise the context attributes are kept as model entries.
	 */
	@Override
	public void execute() throws ProcessExecutionException {
		// A loaded state already executed on the earlier pass.
		if (this.isLoaded) {
			return;
		}
		boolean isTransient = ((StateNodeDefinitionC) nodeDef).isTransient();
		boolean isLongRunning = this.nodeDef.getProcessDefinition()
				.getLifeCycleDefinition().isLongRunning()
				&& !isTransient;

		Event event = this.getProcessExecutionContext().getCurrentEvent();
		// A StateChangeEvent replaces the stored sub state only when it carries a non null one,
		// and is stamped with this state as its target.
		if (event != null && event instanceof StateChangeEvent) {
			String newSubState = ((StateChangeEvent) event).getSubState();
			if (newSubState != null) {
				this.subState = newSubState;
			}
			((StateChangeEvent) event).setToState(this.nodeDef.getName());
		}

		// An event not already marked failed is marked successful once a state executes it.
		if (!event.isFailed()) {
			event.success();
		}
		if (logger.isInfoEnabled()) {
			logger.info("State:" + this.nodeDef.getName());
		}
		// The start state is never dehydrated; the event's transacted flag is passed through to
		// the dehydration.
		if (isLongRunning) {
			if (!((StateNodeDefinitionC) this.nodeDef).isStartState()) {
				ProcessManager.getInstance().dehydrateProcess(this.getProcess(),
						event.isTransacted());
			}
		} else {
			// For other processes the context attributes are kept here, so the loaded enter can
			// merge them back.
			this.modelEntries = ProcessExecutionContextC.current()
					.getAttributes();
		}
	}

	/**
	 * Executes actions on exit when the state was loaded or is a start or end
	 * state.
	 */
	@Override
	public void exit() throws ProcessExecutionException {
		// Only loaded, start or end states do exit work; a non start, non end state that is not
		// loaded exits without any side effect.
		if (this.isLoaded || this.isStartState() || this.isEndState()) {
			super.exit();
			// The process's current event is put into the execution context, so the pre actions
			// and the logging below see the event that caused this exit.
			Event event = ((ProcessC) getProcess()).getCurrentEvent();
			((ProcessExecutionContextC) this.getProcessExecutionContext())
					.setCurrentEvent(event);
			if (event instanceof StateChangeEvent) {
				((StateChangeEvent) event).setFromState(this.nodeDef.getName());
			}
			// A notification event pushes its data into the execution context before any actions
			// run.
			if (event instanceof NotificationEvent) {
				((NotificationEvent) event)
						.updateProcessExecutionContext(this
								.getProcessExecutionContext());
			}
			// An end state tells any parent process before the process is destroyed; every other
			// state runs the pre transition action set instead.
			if (isEndState()) {
				Process process = this.getProcess();
				notifyParentProcess(process);
				ProcessManager.getInstance().destroyProcess(process);
			} else {
				if (logger.isInfoEnabled()) {
					logger.info("Transitioning on Event: "
							+ this.getProcessExecutionContext()
									.getCurrentEvent() + " from state: "
							+ this.nodeDef.getName());
				}
				this.executeTransitionActions(EXECUTE_PRE_TAREF);
			}
			if (!this.isTerminalState()) {
				// dynamic milestone definitions only apply to non terminal states
				this.setDynamicMilestoneDefinition();
			}
			fireStateChangeEvent(
					"com.bt.platform.services.process.event.StateExitEvent",
					event.getEventName());
		}
	}

	/**
	 * Returns sub state.
	 * 
	 * @return the sub state as a string
	 */
	@Override
	public String getSubState() {
		return this.subState;
	}

	/**
	 * Sets sub state.
	 * 
	 * @param subState
	 *            the sub state to set
	 */
	@Override
	public void setSubState(String subState) {
		this.subState = subState;
	}

	/**
	 * Returns milestone attached to the state.
	 * 
	 * @return milestone attached to the state.
	 */
	@Override
	public Milestone getMilestone() {
		return this.milestone;
	}

	/**
	 * Returns the target transition.
	 * 
	 * @return the transition to transition to
	 */
	@Override
	public TransitionDefinition getNextTransition() {
		StateNodeDefinitionC stateNodeDef = (StateNodeDefinitionC) this.nodeDef;
		// Start states skip the first-visit stop, so they resolve a transition on their first
		// call.
		if (!stateNodeDef.isStartState() && !this.isLoaded) {
			// First visit of a non start state: mark it loaded and stop here.
			this.isLoaded = true;
			return null;
		}

		// The finally block clears isLoaded on every path, whether it returns or throws, so each
		// loaded pass resolves at most one transition.
		TransitionDefinition transitionDef = null;
		try {
			Event event = this.getProcessExecutionContext().getCurrentEvent();
			if (stateNodeDef.isEndState()) {
				// An end state has no further transitions; a loaded end state
				// of a long running process must not receive events.
				boolean isTransient = ((StateNodeDefinitionC) this.nodeDef)
						.isTransient();
				boolean isLongRunning = this.nodeDef.getProcessDefinition()
						.getLifeCycleDefinition().isLongRunning()
						&& !isTransient;
				if (isLongRunning && this.isLoaded) {
					String msg = "Illegal state transition in " + this
							+ " caused by " + event;
					throw new IllegalStateException(msg);
				}
				return null;
			}
			// Every state that is not an end state needs an event to choose a transition.
			if (event == null) {
				throw new IllegalStateException(
						"Illegal state transition without event in " + this);
			}

			// Transitions are looked up by event name on the state definition.
			transitionDef = stateNodeDef.getTransitionDefinition(event
					.getEventName());
			if (transitionDef == null) {
				// With no defined transition, a notification event in a non start state gets a new
				// one. A KillEvent targets the process end node, and any other notification
				// targets this state; the event's own actions are attached to it.
				if (event instanceof NotificationEvent && !isStartState()) {
					if (event instanceof KillEvent) {
						transitionDef = new TransitionDefinitionC(
								this.getProcess().getProcessDefinition()
										.getEndNodeDefinition().getName());
					} else {
						transitionDef = new TransitionDefinitionC(getName());
					}
					setTransitionActionDefinitions(
							(NotificationEvent) event,
							(TransitionDefinitionC) transitionDef);
				}
			}
			if (transitionDef == null) {
				String msg = "Illegal state transition in " + this
						+ " caused by " + event;
				throw new IllegalStateException(msg);
			}
			// Sub state validation runs only after a transition was found, and only for events not
			// valid on all sub states.
			if (!event.isValidOnAllSubStates() && isSubStateInvalid(event)) {
				String msg = "Illegal state transition in " + this
						+ " substate:" + this.subState + " caused by " + event;
				throw new IllegalStateException(msg);
			}
			return transitionDef;
		} finally {
			this.isLoaded = false;
		}
	}

	/**
	 * Returns the model entries in the form of attributes making up the context
	 * 
	 * @return context attributes
	 */
	public Map<String, Object> getModelEntries() {
		return this.modelEntries;
	}

	/**
	 * Returns state model associated with the state
	 * 
	 * @return value of state model
	 */
	@Override
	public StateModel getModel() {
		// Entries captured by execute take priority and are wrapped in a new StateModelC on each
		// call.
		if (this.modelEntries != null) {
			return new StateModelC(this.modelEntries);
		}
		// Otherwise the model comes from the previous state. Context entries under
		// MODEL_ENTRIES_KEY become its dirty entries, or build a new model when there is none;
		// with no entries the inherited or existing model, possibly null, is returned.
		Map<String, Object> modelEntries = (Map<String, Object>) this
				.getProcessExecutionContext().getAttribute(MODEL_ENTRIES_KEY);

		StateC prevState = (StateC) this.getProcess().getPreviousState();
		if (prevState != null) {
			this.model = prevState.model;
		}
		if (modelEntries != null) {
			if (this.model != null) {
				this.model.setDirtyModelEntries(modelEntries);
			} else {
				this.model = new StateModelC(
						modelEntries);
			}
			return this.model;
		}
		return this.model;
	}

	/**
	 * Sets the state model and marks the state as loaded.
	 * 
	 * @param model
	 *            the state model to be set to the state
	 */
	@Override
	public void setModel(StateModel model) {
		// Marking the state loaded makes the next enter and execute take the resumed path.
		this.model = model;
		this.isLoaded = true;
	}

	/**
	 * Whether state is a terminal state.
	 * 
	 * @return <code>true</code> if it is a terminal state,<code>false</code>
	 *         otherwise.
	 */
	@Override
	public boolean isTerminalState() {
		// Terminal here means start or end; exit always does its work for both and skips dynamic
		// milestone computation.
		return this.isStartState() || this.isEndState();
	}

	/**
	 * Whether state is a start state.
	 * 
	 * @return <code>true</code> if it is a start state,<code>false</code>
	 *         otherwise.
	 */
	@Override
	public boolean isStartState() {
		return ((StateNodeDefinitionC) this.nodeDef).isStartState();
	}

	/**
	 * Whether state is a end state.
	 * 
	 * @return <code>true</code> if it is a end state,<code>false</code>
	 *         otherwise.
	 */
	@Override
	public boolean isEndState() {
		return ((StateNodeDefinitionC) this.nodeDef).isEndState();
	}

	/**
	 * Starts, stops or restarts the milestone clocks on entering the state.
	 */
	private void setNewMilestones() throws ProcessExecutionException {
		Process process = this.getProcess();
		// The process-wide clock starts at the start state; at the end state
		// ResumeMilestoneClockEvent.resume is called with the context before the process clock
		// stops.
		if (this.isStartState()) {
			((ProcessC) process).startMilestoneClock();
		} else if (this.isEndState()) {
			ResumeMilestoneClockEvent
					.resume(this.getProcessExecutionContext());
			((ProcessC) process).stopMilestoneClock();
		}

		// Per state clocks: a different previous state has its clock stopped and this one started,
		// and with no previous state this one simply starts.
		State prevState = process.getPreviousState();
		if (prevState != null) {
			if (prevState.getName().equals(this.getName())) {
				// re-entering the same state restarts its milestone clock
				if (this.milestone != null) {
					Event event = this.getProcessExecutionContext()
							.getCurrentEvent();
					// A sub state change restarts by old and new sub state; any other event
					// restarts by event name.
					if (event instanceof SubStateChangeEvent) {
						this.milestone.restartClockForSubState(this.subState,
								((SubStateChangeEvent) event).getNewSubState());
					} else {
						this.milestone.restartClockForEvent(event
								.getEventName());
					}
					if (logger.isInfoEnabled()) {
						logger.info("Milestone :" + this.milestone);
					}
				}
			} else {
				// The previous state is cast to StateC to reach its milestone field directly.
				if (((StateC) prevState).milestone != null) {
					((StateC) prevState).milestone.stopClock();
					if (logger.isInfoEnabled()) {
						logger.info("Milestone :"
								+ ((StateC) prevState).milestone);
					}
				}
				if (this.milestone != null) {
					this.milestone.startClock();
				}
			}
		} else {
			if (this.milestone != null) {
				this.milestone.startClock();
			}
		}
	}

	/**
	 * Runs the process definition's dynamic milestone action set when one is defined.
	 */
	private void setDynamicMilestoneDefinition()
			throws ProcessExecutionException {
		TransitionActionSetDefinitionC taSetDef = this.nodeDef
				.getProcessDefinition()
				.getTransitionActionDefinitionSet(COMPUTE_DYNAMIC_MILESTONE_DEF_TAREF);
		if (taSetDef != null) {
			ProcessC currentProcess = (ProcessC) getProcess();
			currentProcess.executeTransitionActions(
					taSetDef.getTransitionActionDefinitions(), null);
		}
	}

	/**
	 * Runs the named process-level action set through the process; a missing set does nothing.
	 */
	private void executeTransitionActions(String transitionActionRefName)
			throws ProcessExecutionException {
		TransitionActionSetDefinitionC taSetDef = this.nodeDef
				.getProcessDefinition()
				.getTransitionActionDefinitionSet(transitionActionRefName);
		if (taSetDef != null) {
			ProcessC currentProcess = (ProcessC) getProcess();
			currentProcess.executeTransitionActions(
					taSetDef.getTransitionActionDefinitions(), null);
		}
	}

	private boolean isSubStateInvalid(Event event) {
		TransitionActionSetDefinitionC taSetDef = this.nodeDef
				.getProcessDefinition()
				.getTransitionActionDefinitionSet(CHECK_SUBSTATE_VALID_TAREF);
		if (taSetDef != null) {
			ProcessC currentProcess = (ProcessC) getProcess();
			try {
				currentProcess.executeTransitionActions(
						taSetDef.getTransitionActionDefinitions(), null);
				// The check set reports its result by marking the event, which is read after the
				// actions run.
				return event.isInvalid();
			} catch (Exception e) {
				logger.error(
						"Exception in executing substate validity transition action",
						e);
				// default to invalid on any exception
				return true;
			}
		}
		// Check is not performed,return valid
		return false;
	}

	/**
	 * Fills a new transition's actions from a notification event. An explicit action list wins.
	 * Otherwise an action reference name is resolved from the event's repository location, or else
	 * from the process definition's set of that name, at the set's own location URL or the process
	 * definition's. A missing set throws IllegalArgumentException; with neither list nor name no
	 * actions are added.
	 */
	private void setTransitionActionDefinitions(NotificationEvent event,
			TransitionDefinitionC taDef) {
		List<TransitionActionDefinition> taDefs = event
				.getTransitionActionDefinitions();
		if (taDefs != null) {
			taDef.setTransitionActionDefinitions(taDefs);
		} else {
			String taRefName = event.getTransitionActionRef();
			if (taRefName != null) {
				String taSetRepoLocation = event
						.getTransitionActionSetRepositoryLocation();
				TransitionActionReferenceDefinitionC refDef = null;
				if (taSetRepoLocation != null) {
					refDef = ExecuteTransitionActionReference
							.getTransitionActionReferenceDef(taSetRepoLocation,
									taRefName);
				} else {
					TransitionActionSetDefinitionC taSetDef = this.nodeDef
							.getProcessDefinition()
							.getTransitionActionDefinitionSet(taRefName);
					if (taSetDef == null) {
						throw new IllegalArgumentException(
								"No transitionaction set definition found for:"
										+ taRefName);
					}
					String locationUrl = taSetDef.getLocationUrl();
					if (locationUrl != null) {
						refDef = ExecuteTransitionActionReference
								.getTransitionActionReferenceDef(locationUrl,
										taRefName, taSetDef);
					} else {
						locationUrl = this.nodeDef.getProcessDefinition()
								.getLocationUrl();
						refDef = ExecuteTransitionActionReference
								.getTransitionActionReferenceDef(locationUrl,
										taRefName, taSetDef);
					}
				}
				taDef.addTransitionActionDefinition(refDef);
			}
		}
	}

	private void notifyParentProcess(Process process) {
		String parentProcessName = process.getParentProcessName();
		// Only a process with a parent name posts the end notice. It is asynchronous and carries
		// the child's instance id and process name to the parent instance.
		if (parentProcessName != null) {
			ProcessId childProcessId = new ProcessId(
					process.getProcessInstanceId(), process
							.getProcessDefinition().getProcessName());
			String parentProcInstanceId = process.getParentProcessInstanceId();
			ChildProcessEndNotificationEvent childEndEvent = new ChildProcessEndNotificationEvent(
					parentProcInstanceId, parentProcessName, childProcessId);
			childEndEvent.setAsync(true);
			childEndEvent.setAsyncDispatch(true);
			postEvent(childEndEvent);
		}
	}

	private void updateDependencies(Event event) {
		// A dependency update event updates the dependency context and, once
		// all dependencies are met, dispatches a state event back to this
		// process. Other non notification events rebuild the dependencies.
		if (event instanceof DependencyUpdateEvent) {
			DependencyContext ctx = DependencyContext.currentContext(this.nodeDef
					.getName());
			if (ctx != null) {
				String substateName = ((DependencyUpdateEvent) event)
						.getSubState();
				ctx.update(substateName);
				if (ctx.isDependenciesMet()) {
					Process process = this.getProcess();
	
					StateNodeDefinitionC stateNodeDef = (StateNodeDefinitionC) this.nodeDef;
					// The first defined event name of this state is used for the self transition;
					// an empty set makes next() throw NoSuchElementException.
					String eventName = stateNodeDef.getDefinedEvents()
							.iterator().next();
	
					StateChangeEvent selfEvent = new StateChangeEvent(eventName,
							process.getProcessInstanceId(), process
									.getProcessDefinition().getProcessName(),
									process);
					selfEvent.setAsync(true);
					selfEvent.setAsyncDispatch(true);
					// A failed self transition is logged and not rethrown, so the dependency
					// update itself completes.
					try {
						ProcessExecutionEngine.getInstance().run(selfEvent);
					} catch (Exception e) {
						logger.error("Unable to self transition on dependency met", e);
					}
				}
			}
		} else {
			if (!(event instanceof NotificationEvent)) {
				DependencyManager.getInstance().createDependencies(null);
				DependencyManager.getInstance().fireDependencyUpdateEvent(null);
			}
		}
	}

	private void updateProcessSummaries() {
		// The start state records the process as running and the end state as finished; other
		// states change no summary.
		if (isStartState()) {
			ProcessManager.getInstance().updateRunningProcessSummary(
					this.getProcess());
		} else if (isEndState()) {
			ProcessManager.getInstance().updateFinishedProcessSummary(
					this.getProcess());
		}
	}

	private void fireStateChangeEvent(String processChangeNotifEventName,
			String eventName) {
		// Event data is built only when the process has a listener defined. The target name and
		// start/end flags come from the process's current state, not from this node.
		boolean isDefined = ((ProcessC) this.getProcess()).isListenerDefined;
		if (isDefined) {
			ProcessStateChangeEventData eventData = new ProcessStateChangeEventData();
			eventData.processChangeEventName = processChangeNotifEventName;
			eventData.eventName = eventName;
			eventData.nodeName = this.getName();
			// The start state has no previous state.
			State previousState = this.getProcess().getPreviousState();
			eventData.fromStateName = previousState != null ? previousState.getName() : null;
			eventData.toStateName = this.getProcess().getCurrentState()
					.getName();
			eventData.isStartState = this.getProcess().getCurrentState()
					.isStartState();
			eventData.isEndState = this.getProcess().getCurrentState()
					.isEndState();
			ProcessManager.getInstance().fireProcessChangeEvent(eventData);
		}
	}

	@Override
	void release() {
		// Clears the runtime fields set during a run; the milestone is recreated only when the
		// clock is enabled, otherwise it is left as it is.
		this.subState = null;
		this.isLoaded = false;
		this.modelEntries = null;
		this.model = null;
		if (((StateNodeDefinitionC) this.nodeDef).isMilestoneClockEnabled()) {
			this.milestone = new MilestoneC(this.nodeDef.getName(),
					((StateNodeDefinitionC) this.nodeDef)
							.getMilestoneDefinitions());
		}
	}

	/**
	 * Data handed to fireProcessChangeEvent; it has no setters, and the enclosing StateC writes
	 * its private fields directly.
	 */
	public static class ProcessStateChangeEventData implements
			ProcessChangeEventData {
		private static final long serialVersionUID = 1L;
		private String processChangeEventName;
		private String eventName;
		private String nodeName;
		private String fromStateName;
		private String toStateName;
		private boolean isStartState;
		private boolean isEndState;

		@Override
		public String getProcessChangeEventName() {
			return this.processChangeEventName;
		}

		@Override
		public String getNodeName() {
			return this.nodeName;
		}

		@Override
		public String getNodeType() {
			// The node type is the same fixed value for every instance.
			return "State";
		}

		public String getFromStateName() {
			return this.fromStateName;
		}

		public String getToStateName() {
			return this.toStateName;
		}

		public String getEventName() {
			return this.eventName;
		}

		public boolean isStartState() {
			return this.isStartState;
		}

		public boolean isEndState() {
			return this.isEndState;
		}

	}
}
