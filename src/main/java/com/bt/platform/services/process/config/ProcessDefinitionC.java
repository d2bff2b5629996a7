/*
 * Holds the configuration of one process: its nodes, life cycle, milestones, listeners, swimlane
 * and named transition action sets that nodes and transitions can refer to. validate checks the
 * life cycle and the node graph. While doing so it indexes nodes by name, records the start, end
 * and exception nodes, drops nodes that nothing transitions into, checks every transition target
 * and may clear the synchronous and clustered flags. resolveTransitionActionReferences then links
 * action references to sets in this or another process. The instrument methods add enter or exit
 * actions at most once per change id and rely on the name index and node fields that validate
 * fills, while extend merges a base process in before validation.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.config.ConfigurationDefinitionC;
import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.services.rules.ExpressionCompiler;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the main definition object for representing the configuration of a
 * process.
 * 
 */
public final class ProcessDefinitionC extends ConfigurationDefinitionC implements ProcessDefinition,
		Cloneable {

	/**
	 * Shared by every instance that never sets its own life cycle; validateNodeLinks swaps in a
	 * private copy before changing the clustered flag, so one process cannot alter another's.
	 */
	private static final ProcessLifeCycleDefinition DEFAULT_LIFE_CYCLE_DEF = new ProcessLifeCycleDefinitionC(
			true);

	private String processName;
	private String description;
	/**
	 * Starts true, and validation only ever clears it, when an intermediate state exists.
	 */
	private boolean isSynchronous = true;
	private boolean isMilestoneClockEnabled = true;
	private boolean isAutoStart;
	private String autoStartProcessInstanceId;
	
	/**
	 * Nodes in declared order; validation removes from this list any node with no incoming
	 * transition.
	 */
	private List<NodeDefinition> nodeDefinitions = new ArrayList<NodeDefinition>();
	/**
	 * Name index of the validated nodes, empty until validateNodeLinks fills it, so
	 * getNodeDefinition, getDefinedEvent(String) and the instrument methods find nothing before
	 * validation.
	 */
	private Map<String, NodeDefinition> nodeDefs = new HashMap<String, NodeDefinition>();
	
	private ProcessLifeCycleDefinition lifeCycleDef = DEFAULT_LIFE_CYCLE_DEF;
	/**
	 * Null until setMilestoneDefinitions is called.
	 */
	private List<MilestoneDefinitionC> milestoneDefinitions;
	private StateNodeDefinitionC startNodeDefinition;
	private StateNodeDefinitionC endNodeDefinition;
	private ExceptionNodeDefinitionC exceptionNodeDefinition;
	
	// Transition Actions which can be referred to from the Node or Transition
	// definitions
	// Map will contain key as refName and value as TransitionDefs
	private Map<String, TransitionActionSetDefinitionC> transitionActionDefSets = 
					new LinkedHashMap<String, TransitionActionSetDefinitionC>();
	
	// Swimlane definition
	private SwimlaneDefinition swimlaneDefinition = SwimlaneDefinition.DEFAULT_SWIMLANE;

	/**
	 * Null until setProcessListenerDefinitions is called.
	 */
	private List<ProcessListenerDefinition> processListenerDefs;
	
	// Change ids already applied by the instrument methods; also used as
	// their lock
	private Set<String> changeIds = new HashSet<String>();
	
	/**
	 * Non-null marks a definition that still extends a base: validate does nothing while it is
	 * set, and extend clears it.
	 */
	private String extendsLocationUrl;
	/**
	 * Only stored and returned in this class.
	 */
	private List<String> includedTransitionActionSetsRefs;
	
	private Logger logger = Logger.getLogger(ProcessDefinitionC.class);

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
		// Keeps the inherited name field equal to the process name.
		this.name = processName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isSynchronous() {
		return isSynchronous;
	}

	public void setSynchronous(boolean isSynchronous) {
		this.isSynchronous = isSynchronous;
	}

	public boolean isAutoStart() {
		return isAutoStart;
	}

	public void setAutoStart(boolean isAutoStart) {
		this.isAutoStart = isAutoStart;
	}

	public String getAutoStartProcessInstanceId() {
		return autoStartProcessInstanceId;
	}

	public void setAutoStartProcessInstanceId(String processInstanceId) {
		this.autoStartProcessInstanceId = processInstanceId;
	}

	/**
	 * Appends to the list only; the name index picks the node up when validate runs.
	 */
	public void addNodeDefinition(NodeDefinition nodeDef) {
		nodeDefinitions.add(nodeDef);
	}

	/**
	 * Reads the index built by validate, so it returns null before validation and for nodes
	 * validation removed.
	 */
	public NodeDefinition getNodeDefinition(String nodeName) {
		return nodeDefs.get(nodeName);
	}
	
	/**
	 * Returns the live list, so a caller's changes change this definition.
	 */
	public List<NodeDefinition> getNodeDefinitions() {
		return nodeDefinitions;
	}
	
	/**
	 * Builds a new list on each call, keeping only state nodes in declared order.
	 */
	public List<StateNodeDefinitionC> getStateNodeDefinitions() {
		ArrayList<StateNodeDefinitionC> list = new ArrayList<StateNodeDefinitionC>();
		
		for (int i = 0; i < nodeDefinitions.size(); i++) {
			NodeDefinition nodeDef = nodeDefinitions.get(i);
			if (nodeDef instanceof StateNodeDefinitionC) {
				list.add((StateNodeDefinitionC) nodeDef);
			}
		}
		
		return list;
	}

	/**
	 * Stores the given list itself; clone relies on this to give its copy a fresh list.
	 */
	public void setNodeDefinitions(List<NodeDefinition> nodeDefs) {
		this.nodeDefinitions = nodeDefs;
	}
	
	public ExceptionNodeDefinitionC getExceptionNodeDefinition() {
		return exceptionNodeDefinition;
	}
	
	public StateNodeDefinitionC getStartNodeDefinition() {
		return startNodeDefinition;
	}

	public StateNodeDefinitionC getEndNodeDefinition() {
		return endNodeDefinition;
	}

	public ProcessLifeCycleDefinition getLifeCycleDefinition() {
		return lifeCycleDef;
	}

	public void setLifeCycleDefinition(ProcessLifeCycleDefinition lifeCycleDef) {
		this.lifeCycleDef = lifeCycleDef;
	}

	public List<MilestoneDefinitionC> getMilestoneDefinitions() {
		return milestoneDefinitions;
	}

	public void setMilestoneDefinitions(List<MilestoneDefinitionC> milestoneDefs) {
		this.milestoneDefinitions = milestoneDefs;
	}

	public boolean isMilestoneClockEnabled() {
		return isMilestoneClockEnabled;
	}

	public void setMilestoneClockEnabled(boolean isMilestoneClockEnabled) {
		this.isMilestoneClockEnabled = isMilestoneClockEnabled;
	}

	public Map<String, TransitionActionSetDefinitionC> getTransitionActionDefinitionSets() {
		return transitionActionDefSets;
	}
	
	/**
	 * Returns null for an unknown name.
	 */
	public TransitionActionSetDefinitionC getTransitionActionDefinitionSet(String refName) {
		if (transitionActionDefSets != null) {
			return transitionActionDefSets.get(refName);
		}
		
		return null;
	}

	public Iterator<TransitionActionSetDefinitionC> iterateTransitionActionDefinitionSet() {
		return transitionActionDefSets.values().iterator();
	}

	/**
	 * Keyed by the set's own name; a second set with the same name replaces the first, which keeps
	 * its original place in the insertion order.
	 */
	public void addTransitionActionDefinitionSet(TransitionActionSetDefinitionC transitionActionDefSet) {
		transitionActionDefSets.put(transitionActionDefSet.getName(), transitionActionDefSet);
	}

	public void addTransitionActionDefinitionSets(
			Map<String, TransitionActionSetDefinitionC> transitionActionDefSets) {
		// Entries whose keys already exist overwrite the current ones.
		this.transitionActionDefSets.putAll(transitionActionDefSets);
	}

	public List<ProcessListenerDefinition> getProcessListenerDefinitions() {		
		return processListenerDefs;
	}

	public void setProcessListenerDefinitions(List<ProcessListenerDefinition> processListenerDefs) {
		this.processListenerDefs = processListenerDefs;
	}
	
	/**
	 * Union of the events of all state nodes in node order, each event once; states with {a, b}
	 * and {b, c} give [a, b, c].
	 */
	public Set<String> getDefinedEvent() {
		Set<String> events = new LinkedHashSet<String>();
		List<StateNodeDefinitionC> stateNodes = getStateNodeDefinitions();
		for (int i = 0; i < stateNodes.size(); i++) {
			events.addAll(stateNodes.get(i).getDefinedEvents());
		}
		
		return events;
	}
	
	public Set<String> getDefinedEvent(String stateName) {
		// Looks the name up in the index filled by validate and casts the result, so the name must
		// belong to a validated state node.
		StateNodeDefinitionC stateNodeDef = (StateNodeDefinitionC) nodeDefs.get(stateName);
		return stateNodeDef.getDefinedEvents();
	}
	
	/**
	 * This method validates the configuration. It will throw exceptions in case
	 * the configuration is invalid. It validates the life cycle definition and
	 * the nodes and their links.
	 * 
	 * @throws InvalidConfigurationException
	 */
	public void validate() throws InvalidConfigurationException {
		// An extending definition is checked once extend has merged its base into it.
		if (extendsLocationUrl != null) {
			return;
		}
		// The life cycle is checked before the nodes, so its errors surface first.
		lifeCycleDef.validate();

		validateNodeLinks();
	}
	
	private void validateNodeLinks() throws InvalidConfigurationException {
		// An explicit iterator lets unlinked nodes be removed from the list inside the loop.
		Iterator iterator = nodeDefinitions.iterator();
		boolean hasStartNode = false, hasEndNode = false, noLinksToEndNode = false, hasMoreStates = false, hasExceptionNode = false;
		int endNodeCount = 0, startNodeCount = 0, exceptionNodeCount = 0;
		while (iterator.hasNext()) {
			NodeDefinition nodeDef = (NodeDefinition) iterator.next();
			// Each node validates itself, receives this process, has its expression compiled when
			// the evaluator compiles on start, and is indexed by name; a later node with the same
			// name overwrites the index entry.
			nodeDef.validate();
			((NodeDefinitionC) nodeDef).setProcessDefinition(this);
			if (nodeDef instanceof ExpressionCompiler && expressionEvaluator.isCompileOnStart()) {
				((ExpressionCompiler) nodeDef).compileExpression(expressionEvaluator);
			}			
			nodeDefs.put(nodeDef.getName(), nodeDef);	
			
			if(nodeDef instanceof StateNodeDefinitionC) {
				((StateNodeDefinitionC) nodeDef).splitEvents();
			}
			
			// The start node skips the incoming link check; a second start node overwrites
			// startNodeDefinition but is counted, so the count check below rejects it.
			if (nodeDef instanceof StartStateNodeDefinitionC) {
				hasStartNode = true;
				startNodeCount++;
				startNodeDefinition = (StateNodeDefinitionC) nodeDef;
			} else {
				// End nodes are counted here and then fall into the link check below, since they
				// are not exception nodes.
				if (nodeDef instanceof EndStateNodeDefinitionC) {
					endNodeDefinition = (StateNodeDefinitionC) nodeDef;
					hasEndNode = true;
					endNodeCount++;
				}
				// Exception nodes skip the link check, so they are kept with no incoming
				// transition.
				if(nodeDef instanceof ExceptionNodeDefinitionC) {
					exceptionNodeDefinition = (ExceptionNodeDefinitionC) nodeDef;
					hasExceptionNode = true;
					exceptionNodeCount++;
				} else {
					// An end node without incoming links is only flagged and reported after the
					// transitions are checked; any other node is dropped from list and index. The
					// outcome depends on order: with [start, A, B, end], where only B links to A
					// and nothing links to B, A is kept because B is still listed when A is
					// checked, then B is removed.
					if (!hasLinkToNode(nodeDef)) {
						if (nodeDef instanceof EndStateNodeDefinitionC) {
							noLinksToEndNode = true;
						} else {
							logger.warn("Node :"+nodeDef.getName() + " has no link from other nodes , removing it");
							nodeDefs.remove(nodeDef.getName());
							iterator.remove();							
							continue;
						}
					}
					// Any state node other than start and end makes the process asynchronous
					// below.
					if (nodeDef instanceof StateNodeDefinitionC) {
						if (!((StateNodeDefinitionC) nodeDef).isEndState() && !((StateNodeDefinitionC) nodeDef).isStartState()) {
							hasMoreStates = true;
						}
					}
				}
			}
		}
		// These checks run after the loop, so every node is indexed and counted first; a missing
		// start or end throws, while a missing exception handler only warns.
		if (!hasStartNode) {
			throw new InvalidConfigurationException("", null, "Process :" + this.processName
					+ " has no start node");
		}
		if (!hasEndNode) {
			throw new InvalidConfigurationException("", null, "Process :" + this.processName
					+ " has no end node");
		}
		if (!hasExceptionNode) {
			logger.warn("Process :" + this.processName + " has no exception handler node");
		}
		
		if (startNodeCount > 1) {
			throw new InvalidConfigurationException("", null, "Process :" + this.processName
					+ " has multiple start nodes");
		}
		if (endNodeCount > 1) {
			throw new InvalidConfigurationException("", null, "Process :" + this.processName
					+ " has multiple end nodes");
		}
		if (exceptionNodeCount > 1) {
			throw new InvalidConfigurationException("", null, "Process :" + this.processName
					+ " has multiple exception handler nodes");
		}
		
		// Runs after removals, so a transition into a removed node fails as a transition to an
		// undefined node.
		validateTransitions();
		
		// Thrown only after the transitions pass, so a bad target is reported before an end node
		// that nothing reaches.
		if (noLinksToEndNode) {
			throw new InvalidConfigurationException("", null,"Process :" + this.processName
					+ " has no nodes which are transitioning to end");
		}		
		
		// start → review → end sets hasMoreStates through review and the process becomes
		// asynchronous; start → end stays synchronous.
		if (hasMoreStates) {
			// A process with intermediate states is not synchronous
			isSynchronous = false;
		}
		// The cast assumes the life cycle definition is a ProcessLifeCycleDefinitionC. A process
		// still on the shared DEFAULT_LIFE_CYCLE_DEF gets its own copy first, so the change stays
		// with this process.
		if (isSynchronous) { // if is sync, no need to cluster
			if (lifeCycleDef == DEFAULT_LIFE_CYCLE_DEF) {
				lifeCycleDef = new ProcessLifeCycleDefinitionC(true);
			}
			((ProcessLifeCycleDefinitionC) lifeCycleDef).setClustered(false);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Process :" + this.processName + " isSynchronous is :" + this.isSynchronous);
		}
	}
	
	/**
	 * Checks every transition of each remaining node against the name index.
	 */
	private void validateTransitions() throws InvalidConfigurationException {
		for (int i = 0; i < nodeDefinitions.size(); i++) {
			NodeDefinition fromNodeDef = nodeDefinitions.get(i);

			Collection<TransitionDefinition> transitionDefs = fromNodeDef
					.getTransitionDefinitions();
			for (TransitionDefinition transitionDef : transitionDefs) {
				String toNodeName = transitionDef.getTo();
				// An empty target counts as missing; only exception and end nodes may have
				// transitions without a target, and any other node throws with its own name.
				if (toNodeName != null && "".equals(toNodeName)) {
					toNodeName = null;
				}
				if (toNodeName == null) {
					if (!(fromNodeDef instanceof ExceptionNodeDefinitionC)
					 && !(fromNodeDef instanceof EndStateNodeDefinitionC)){
						throw new InvalidConfigurationException("", null,
								"toNode attribute not defined for node:" + fromNodeDef.getName());
					}
				} else if (!nodeDefs.containsKey(toNodeName)) {
					// The target must still be in the index after unlinked nodes were removed.
					throw new InvalidConfigurationException("", null,
							"Node: " + fromNodeDef.getName() + " has transition to undefined node: "
									+ toNodeName);
				}
			}
		}
	}

	/**
	 * Scans every other node's transitions for one whose target equals this node's name;
	 * transitions a node makes to itself are skipped, so a state that only loops back to itself
	 * counts as unlinked.
	 */
	private boolean hasLinkToNode(NodeDefinition nodeDef) {
		for (int i = 0; i < nodeDefinitions.size(); i++) {
			NodeDefinition fromNodeDef = nodeDefinitions.get(i);
			if (fromNodeDef.getName().equals(nodeDef.getName())) {
				continue;
			}
			Collection<TransitionDefinition> transitionDefs = fromNodeDef.getTransitionDefinitions();
			for (TransitionDefinition transitionDef : transitionDefs) {
				String toNodeName = transitionDef.getTo();
				if (nodeDef.getName().equals(toNodeName)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * This method is used to resolve transition action references to actual
	 * transition action definitions.
	 * 
	 * @param definitions
	 *            the Map of other ProcessDefinitions against which reference to
	 *            transition actions has to be resolved
	 * @throws InvalidConfigurationException
	 */
	public void resolveTransitionActionReferences(Map<String, ProcessDefinition> definitions)
			throws InvalidConfigurationException {
		// resolving references to transition action definitions
		if (transitionActionDefSets != null) {
			// References inside the named sets are resolved first, then each node's enter and exit
			// actions and each transition's normal and exception actions; null action lists are
			// skipped by the overload.
			Collection<TransitionActionSetDefinitionC> transitionActionDefs = transitionActionDefSets
					.values();
			for (TransitionActionSetDefinitionC transitionActDefs : transitionActionDefs) {
				resolveTransitionActionReferences(transitionActDefs.getTransitionActionDefinitions(),
						definitions);
			}
		}

		for (int i = 0; i < nodeDefinitions.size(); i++) {
			NodeDefinition nodeDef = nodeDefinitions.get(i);

			resolveTransitionActionReferences(nodeDef.getNodeEnterTransitionActions(), definitions);

			resolveTransitionActionReferences(nodeDef.getNodeExitTransitionActions(), definitions);

			Collection<TransitionDefinition> transitionDefs = nodeDef.getTransitionDefinitions();
			// A node without a transitions collection is skipped here.
			if (transitionDefs != null) {
				for (TransitionDefinition transitionDef : transitionDefs) {
					resolveTransitionActionReferences(
							transitionDef.getTransitionActionDefinitions(), definitions);
					resolveTransitionActionReferences(
							transitionDef.getExceptionTransitionActionDefinitions(), definitions);
				}
			}
		}
	}

	/**
	 * Walks one action list in order, recursing into composite actions.
	 */
	public void resolveTransitionActionReferences(List<TransitionActionDefinition> transitionActionDefs,
			Map<String, ProcessDefinition> definitions) throws InvalidConfigurationException {

		if (transitionActionDefs != null) {
			for (int i = 0; i < transitionActionDefs.size(); i++) {
				TransitionActionDefinition transitionActionDef = transitionActionDefs.get(i);
				// Every action is compiled when the evaluator compiles on start, references
				// included, before any resolution.
				if (expressionEvaluator.isCompileOnStart()) {
					transitionActionDef.compileExpression(expressionEvaluator);
				}
				// Only unresolved, non-dynamic references are looked up; dynamic ones are left
				// unresolved here, and resolved references fall through to the composite check.
				if (transitionActionDef instanceof TransitionActionReferenceDefinitionC
						&& !((TransitionActionReferenceDefinitionC) transitionActionDef).isResolved()) {
					if (!((TransitionActionReferenceDefinitionC) transitionActionDef)
							.isDynamic()) {
						String refName = ((TransitionActionReferenceDefinitionC) transitionActionDef)
								.getTransitionActionReferenceName();
						if (logger.isDebugEnabled()) {
							logger.debug("Resolving transition ref name:" + refName);
						}

						String processName = ((TransitionActionReferenceDefinitionC) transitionActionDef)
								.getTransitionActionReferenceProcessName();
						ProcessDefinitionC referredProcess;
						// A null or empty process name means this process; otherwise the name is
						// looked up in the map and cast, so the map's entries must be
						// ProcessDefinitionC. A reference to set audit in process billing resolves
						// to billing's set audit.
						if (!StringUtils.isEmpty(processName)) {
							referredProcess = (ProcessDefinitionC) definitions.get(processName);
						} else {
							referredProcess = this;
						}
						
						// An unknown process name throws with the code
						// invalid.transitionactiondef.
						if (referredProcess == null) {
							throw new InvalidConfigurationException(
									"invalid.transitionactiondef", null,
									"Invalid transition ref. No such Process:" + processName);
						}

						if (logger.isDebugEnabled()) {
							logger.debug("Resolving transition ref name for process:"
									+ referredProcess.getProcessName());
						}
						TransitionActionSetDefinitionC refTransitionActionDefs = referredProcess
								.getTransitionActionDefinitionSet(refName);
						// A set name the referred process does not declare throws with the same
						// code.
						if (refTransitionActionDefs == null) {
							throw new InvalidConfigurationException(
									"invalid.transitionactiondef", null,
									"Invalid transition ref. No TransitionDefinitions:"
											+ refName);
						}							
						// A set without its own location takes that of the process it was found
						// in; once set, later resolutions leave it unchanged.
						if (refTransitionActionDefs.getLocationUrl() == null) {
							refTransitionActionDefs.setLocationUrl(referredProcess.getLocationUrl());
						}
						((TransitionActionReferenceDefinitionC) transitionActionDef)
								.setTransitionActionSetDefinition(refTransitionActionDefs);
					}
				} else if (transitionActionDef instanceof CompositeTransitionActionDefinitionC) {
					// resolving composite action
					resolveTransitionActionReferences(((CompositeTransitionActionDefinitionC) transitionActionDef)
							.getTransitionActionDefinitions(), definitions);
				}
			}
		}
	}
	
	public SwimlaneDefinition getSwimlaneDefinition() {
		return swimlaneDefinition;
	}

	public void setSwimlaneDefinition(SwimlaneDefinition swimlaneDef) {
		this.swimlaneDefinition = swimlaneDef;
	}
	
	public void setExtendsLocationUrl(String extendsLocationUrl) {
		this.extendsLocationUrl = extendsLocationUrl;
	}

	public String getExtendsLocationUrl() {
		return extendsLocationUrl;
	}

	public List<String> getIncludedTransitionActionSetsRefs() {
		return includedTransitionActionSetsRefs;
	}

	public void setIncludedTransitionActionSetsRefs(List<String> includedTransitionActionSetsRefs) {
		this.includedTransitionActionSetsRefs = includedTransitionActionSetsRefs;
	}

	/**
	 * Applies a change at most once per id: an unlocked check, then a recheck under the changeIds
	 * lock. The id is recorded even when the node name is unknown, so repeating the call with that
	 * id never retries.
	 */
	public void instrumentNodeEnter(String changeId, String nodeName, 
			TransitionActionDefinition transitionActionDef) {
		if(!changeIds.contains(changeId)) {
			synchronized(changeIds) {
				if(!changeIds.contains(changeId)) {
					instrumentNodeEnterImpl(changeId, nodeName, transitionActionDef);
				}
				changeIds.add(changeId);
			}
		}
	}
	
	private void instrumentNodeEnterImpl(String changeId, String nodeName, 
			TransitionActionDefinition transitionActionDef) {		
		// Uses the name index, so before validate nothing is added.
		NodeDefinition nodeDef = nodeDefs.get(nodeName);
		if(nodeDef != null) {
			nodeDef.addNodeEnterTransitionAction(transitionActionDef);
		}	
	}	
	
	/**
	 * Same once-per-id pattern, adding an action that executes the named rule.
	 */
	public void instrumentNodeEnter(String changeId, String nodeName, String ruleRepositoryName, 
			String ruleName) {
		if(!changeIds.contains(changeId)) {
			synchronized(changeIds) {
				if(!changeIds.contains(changeId)) {
					instrumentNodeEnterImpl(changeId, nodeName, ruleRepositoryName, ruleName);
				}
				changeIds.add(changeId);
			}
		}
	}
	
	private void instrumentNodeEnterImpl(String changeId, String nodeName, String ruleRepositoryName, 
			String ruleName) {		
		NodeDefinition nodeDef = nodeDefs.get(nodeName);
		if(nodeDef != null) {
			nodeDef.addNodeEnterTransitionAction(constructExecuteRuleTransitionActionDefinition(
					ruleRepositoryName, ruleName));
		}		
	}
	
	/**
	 * Same once-per-id pattern for exit actions.
	 */
	public void instrumentNodeExit(String changeId, String nodeName, 
			TransitionActionDefinition transitionActionDef) {
		if(!changeIds.contains(changeId)) {
			synchronized(changeIds) {
				if(!changeIds.contains(changeId)) {
					instrumentNodeExitImpl(changeId, nodeName, transitionActionDef);
				}
				changeIds.add(changeId);
			}
		}
	}

	private void instrumentNodeExitImpl(String changeId, String nodeName, 
			TransitionActionDefinition transitionActionDef) {		
		NodeDefinition nodeDef = nodeDefs.get(nodeName);
		if(nodeDef != null) {
			nodeDef.addNodeExitTransitionAction(transitionActionDef);
		}	
	}	
	
	public void instrumentNodeExit(String changeId, String nodeName, String ruleRepositoryName, 
			String ruleName) {
		if(!changeIds.contains(changeId)) {
			synchronized(changeIds) {
				if(!changeIds.contains(changeId)) {
					instrumentNodeExitImpl(changeId, nodeName, ruleRepositoryName, ruleName);
				}
				changeIds.add(changeId);
			}
		}
	}
	
	private void instrumentNodeExitImpl(String changeId, String nodeName, String ruleRepositoryName, 
			String ruleName) {		
		NodeDefinition nodeDef = nodeDefs.get(nodeName);
		if(nodeDef != null) {
			nodeDef.addNodeExitTransitionAction(constructExecuteRuleTransitionActionDefinition(
					ruleRepositoryName, ruleName));
		}		
	}

	/**
	 * Applies one change id to every node whose runtime class is nodeType or a subclass of it;
	 * each matching node receives the same action object.
	 */
	public void instrumentNodeEnter(String changeId, Class<NodeDefinition> nodeType, 
			TransitionActionDefinition transitionActionDef) {
		if(!changeIds.contains(changeId)) {
			synchronized(changeIds) {
				if(!changeIds.contains(changeId)) {
					for (int i = 0; i < nodeDefinitions.size(); i++) {
						NodeDefinition nodeDef = nodeDefinitions.get(i);						
						
						if(nodeType.isAssignableFrom(nodeDef.getClass())){
							instrumentNodeEnterImpl(changeId, nodeDef.getName(), transitionActionDef);
						}
					}
				}
				changeIds.add(changeId);
			}
		}
	}

	public void instrumentNodeExit(String changeId, Class<NodeDefinition> nodeType, 
			TransitionActionDefinition transitionActionDef) {
		if(!changeIds.contains(changeId)) {
			synchronized(changeIds) {
				if(!changeIds.contains(changeId)) {
					for (int i = 0; i < nodeDefinitions.size(); i++) {
						NodeDefinition nodeDef = nodeDefinitions.get(i);						
						
						if(nodeType.isAssignableFrom(nodeDef.getClass())){
							instrumentNodeExitImpl(changeId, nodeDef.getName(), transitionActionDef);
						}
					}
				}
				changeIds.add(changeId);
			}
		}
	}
	
	/**
	 * A separate rule action is built for each matching node, since each call to the Impl
	 * constructs a new one.
	 */
	public void instrumentNodeEnter(String changeId, Class<NodeDefinition> nodeType, 
			String ruleRepositoryName, String ruleName) {
		if(!changeIds.contains(changeId)) {
			synchronized(changeIds) {
				if(!changeIds.contains(changeId)) {
					for (int i = 0; i < nodeDefinitions.size(); i++) {
						NodeDefinition nodeDef = nodeDefinitions.get(i);						
						
						if(nodeType.isAssignableFrom(nodeDef.getClass())){
							instrumentNodeEnterImpl(changeId, nodeDef.getName(), ruleRepositoryName, ruleName);
						}
					}
				}
				changeIds.add(changeId);
			}
		}
	}

	public void instrumentNodeExit(String changeId, Class<NodeDefinition> nodeType, 
			String ruleRepositoryName, String ruleName) {
		if(!changeIds.contains(changeId)) {
			synchronized(changeIds) {
				if(!changeIds.contains(changeId)) {
					for (int i = 0; i < nodeDefinitions.size(); i++) {
						NodeDefinition nodeDef = nodeDefinitions.get(i);						
						
						if(nodeType.isAssignableFrom(nodeDef.getClass())){
							instrumentNodeExitImpl(changeId, nodeDef.getName(), ruleRepositoryName, ruleName);
						}
					}
				}
				changeIds.add(changeId);
			}
		}
	}
	
	/**
	 * Requires validate to have set startNodeDefinition; before that the name lookup throws a
	 * NullPointerException.
	 */
	public void instrumentStartNodeEnter(String changeId, 
			TransitionActionDefinition transitionActionDef) {
		String startNodeName = startNodeDefinition.getName();
		instrumentNodeEnter(changeId, startNodeName, transitionActionDef);
	}
	
	public void instrumentStartNodeExit(String changeId, 
			TransitionActionDefinition transitionActionDef) {
		String startNodeName = startNodeDefinition.getName();
		instrumentNodeExit(changeId, startNodeName, transitionActionDef);
	}
	
	public void instrumentStartNodeEnter(String changeId, String ruleRepositoryName, String ruleName) {
		String startNodeName = startNodeDefinition.getName();
		instrumentNodeEnter(changeId, startNodeName, ruleRepositoryName, ruleName);
	}
	
	public void instrumentStartNodeExit(String changeId, String ruleRepositoryName, String ruleName) {
		String startNodeName = startNodeDefinition.getName();
		instrumentNodeExit(changeId, startNodeName, ruleRepositoryName, ruleName);
	}
	
	/**
	 * Requires validate to have set endNodeDefinition, as the start variants require the start
	 * node.
	 */
	public void instrumentEndNodeEnter(String changeId, 
			TransitionActionDefinition transitionActionDef) {
		String endNodeName = endNodeDefinition.getName();
		instrumentNodeEnter(changeId, endNodeName, transitionActionDef);
	}
	
	public void instrumentEndNodeExit(String changeId, 
			TransitionActionDefinition transitionActionDef) {
		String endNodeName = endNodeDefinition.getName();
		instrumentNodeExit(changeId, endNodeName, transitionActionDef);
	}

	public void instrumentEndNodeEnter(String changeId, String ruleRepositoryName, String ruleName) {
		String endNodeName = endNodeDefinition.getName();
		instrumentNodeEnter(changeId, endNodeName, ruleRepositoryName, ruleName);
	}
	
	public void instrumentEndNodeExit(String changeId, String ruleRepositoryName, String ruleName) {
		String endNodeName = endNodeDefinition.getName();
		instrumentNodeExit(changeId, endNodeName, ruleRepositoryName, ruleName);
	}
	
	/**
	 * The exception node is optional; without one, the call does nothing and the change id is not
	 * recorded.
	 */
	public void instrumentExceptionHandlerNodeEnter(String changeId, 
			TransitionActionDefinition transitionActionDef) {
		if(exceptionNodeDefinition != null) {
			String exHandlerNodeName = exceptionNodeDefinition.getName();
			instrumentNodeEnter(changeId, exHandlerNodeName, transitionActionDef);
		}
	}
	
	public void instrumentExceptionHandlerNodeExit(String changeId, 
			TransitionActionDefinition transitionActionDef) {
		if(exceptionNodeDefinition != null) {
			String exHandlerNodeName = exceptionNodeDefinition.getName();
			instrumentNodeExit(changeId, exHandlerNodeName, transitionActionDef);
		}
	}
	
	public void instrumentExceptionHandlerNodeEnter(String changeId, String ruleRepositoryName, 
			String ruleName) {
		if(exceptionNodeDefinition != null) {
			String exHandlerNodeName = exceptionNodeDefinition.getName();
			instrumentNodeEnter(changeId, exHandlerNodeName, ruleRepositoryName, ruleName);
		}
	}
	
	public void instrumentExceptionHandlerNodeExit(String changeId, String ruleRepositoryName, 
			String ruleName) {
		if(exceptionNodeDefinition != null) {
			String exHandlerNodeName = exceptionNodeDefinition.getName();
			instrumentNodeExit(changeId, exHandlerNodeName, ruleRepositoryName, ruleName);
		}
	}

	/**
	 * Names the rule-executing action class as text and wraps values in single quotes, so rule
	 * orders becomes 'orders'; RuleName is left out when null, while RuleRepository is always
	 * added.
	 */
	private TransitionActionDefinition constructExecuteRuleTransitionActionDefinition(
			String ruleRepositoryName, String ruleName) {
		TransitionActionDefinitionC transitionActionDef = new TransitionActionDefinitionC();
		transitionActionDef.setTransitionActionClassName("com.bt.platform.services.process.actions.ExecuteRulesTransitionAction");
		if(ruleName != null) {
			transitionActionDef.addParameter("RuleName", "'" + ruleName + "'");
		}
		transitionActionDef.addParameter("RuleRepository", "'" + ruleRepositoryName + "'");		
		return transitionActionDef;
	}
	
	public Object clone() throws CloneNotSupportedException {
        // The copy shares the original's fields until they are replaced below.
        ProcessDefinitionC processDef = (ProcessDefinitionC)super.clone();
        // the shallow clone shares the node list, so give the copy its own
        processDef.setNodeDefinitions(new ArrayList<NodeDefinition>());
        // Each node is cloned through NodeDefinitionC, so every node must be of that type.
        for(int i = 0; i < nodeDefinitions.size(); i++) {
        	processDef.getNodeDefinitions().add((NodeDefinition) ((NodeDefinitionC)nodeDefinitions.get(i)).clone());
        }
        
        // The copy's name index and other fields stay as super.clone left them until validate runs
        // on the copy.
        return processDef;	
	}
	
	/**
	 * For each node of the given (base) process, the node here with the same name is handed to
	 * that node's extend. This definition then holds the base's nodes so extended, followed by
	 * the nodes only it declares, and is no longer an extending definition (validate checks it).
	 */
	public void extend(ProcessDefinitionC processDef) {
		// This is the base's own list, so appending to it below grows the base's list, and
		// afterwards both definitions hold it.
		List<NodeDefinition> nodeDefs = processDef.getNodeDefinitions();		
		for(int i = 0; i < nodeDefs.size(); i++) {
			NodeDefinition nodeDef = nodeDefs.get(i);
			String nodeName = nodeDef.getName();
			// A linear search is used because the name index is only built during validation,
			// which runs after extend.
			NodeDefinition childNodeDef = getNodeDef(nodeName);
			if(childNodeDef != null) {
				nodeDef.extend(childNodeDef);
			}
		}
		// Nodes found only here are appended after the base's, in declared order. Base [start, A,
		// end] with this [A, X] gives [start, A, end, X], with base A extended by this A.
		for(int i = 0; i < nodeDefinitions.size(); i++) {
			if(processDef.getNodeDef(nodeDefinitions.get(i).getName()) == null) {
				nodeDefs.add(nodeDefinitions.get(i));
			}
		}
		nodeDefinitions = nodeDefs;
		// Clearing the base location lets a later validate run the full checks.
		extendsLocationUrl = null;
	}

	/**
	 * Linear search of the list in declared order, returning the first match; nodeName must not be
	 * null.
	 */
	private NodeDefinition getNodeDef(String nodeName) {		
		for(int i = 0; i < nodeDefinitions.size(); i++) {
			NodeDefinition nodeDef = nodeDefinitions.get(i);
			String nName = nodeDef.getName();
			if(nodeName.equals(nName)) {
				return nodeDef;
			}
		}
		return null;
	}
}
