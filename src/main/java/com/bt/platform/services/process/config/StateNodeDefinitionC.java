/*
 * Configures one state in a process: a map from event name to TransitionDefinition, start and end
 * flags, milestone definitions and the milestone clock switch. createNode turns the definition
 * into a runtime StateC bound to a process. splitEvents expands comma-separated event keys into
 * one entry per event, and extendNode merges another state's transitions into this one.
 * getValidMilestoneDefinitions filters milestones by their conditions. It evaluates them under the
 * owning process definition's expression evaluator and restores the previous evaluator afterwards.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.services.process.ProcessNode;
import com.bt.platform.services.process.impl.StateC;
import com.bt.platform.services.rules.Condition;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Encapsulates the configuration information for a process state node.
 * 
 */
public class StateNodeDefinitionC extends NodeDefinitionC {

    /**
     * Keyed by event name; a key may hold several comma-separated events until splitEvents expands
     * it.
     */
    private Map<String, TransitionDefinition> stateTransitionDefs = new HashMap<String, TransitionDefinition>(4);

    /**
     * No setter exists in this class; subclasses set it, for example the start node constructor.
     */
    protected boolean isStartState;
    protected boolean isEndState;
    protected boolean isMilestoneClockEnabled = true;
    protected List<MilestoneDefinitionC> milestoneDefinitions;

    private boolean isTransient;
    private boolean isCancelAllMilestonesOnExit;

    public static final String STATE_NODE = "State";

    public StateNodeDefinitionC() {
        // The inherited type field marks this node as a state node.
        type = STATE_NODE;
    }

    public boolean isStartState() {
        return isStartState;
    }

    public boolean isEndState() {
        return isEndState;
    }

    /* (non-Javadoc)
     * @see com.bt.platform.services.process.config.NodeDefinitionC#createNode(com.bt.platform.services.process.Process)
     */
    public ProcessNode createNode(com.bt.platform.services.process.Process process) {
        return new StateC(this, process);
    }

    public TransitionDefinition getTransitionDefinition(String eventName) {
        return stateTransitionDefs.get(eventName);
    }

    public void setStateTransitions(Map<String, TransitionDefinition> transitions) {
        // Replaces the map reference without copying, so later changes to the caller's map affect
        // this definition.
        stateTransitionDefs = transitions;
    }

    public Map<String, TransitionDefinition> getStateTransitions() {
        return stateTransitionDefs;
    }

    public Collection<TransitionDefinition> getTransitionDefinitions() {
        // Returns a view backed by the map, not a copy.
        return stateTransitionDefs.values();
    }

    public Set<String> getDefinedEvents() {
        // A view backed by the map, so removing a key here also removes that transition.
        return stateTransitionDefs.keySet();
    }

    public boolean isValidEvent(String eventName) {
        return stateTransitionDefs.containsKey(eventName);
    }

    public boolean isMilestoneClockEnabled() {
        return isMilestoneClockEnabled;
    }

    /**
     * @param isMilestoneClockEnabled the isMilestoneClockEnabled to set
     */
    public void setMilestoneClockEnabled(boolean isMilestoneClockEnabled) {
        this.isMilestoneClockEnabled = isMilestoneClockEnabled;
    }

    public List<MilestoneDefinitionC> getMilestoneDefinitions() {
        return milestoneDefinitions;
    }

    public void setMilestoneDefinitions(List<MilestoneDefinitionC> milestoneDefs) {
        milestoneDefinitions = milestoneDefs;
    }

    public boolean isTransient() {
        return isTransient;
    }

    public void setTransient(boolean isTransient) {
        this.isTransient = isTransient;
    }
    
    /**
     * Returns the milestone definitions whose condition is absent or evaluates to true,
     * or null if no milestones are defined.
     */
    public List<MilestoneDefinitionC> getValidMilestoneDefinitions() {
        // Holds the evaluator that was installed before the call, so the finally block can put it
        // back.
        ExpressionEvaluator prevExprEvaluator = null;
        try {
            if (milestoneDefinitions != null) {
                List<MilestoneDefinitionC> milestoneDefs = new ArrayList<MilestoneDefinitionC>();
                // Conditions read the current evaluator from RuleExecutionContext, so the process
                // definition's evaluator must be installed before the loop.
                prevExprEvaluator = RuleExecutionContext.setExpressionEvaluator(getProcessDefinition().getExpressionEvaluator());
                for (MilestoneDefinitionC milestoneDef : milestoneDefinitions) {
                    Condition condition = milestoneDef.getMilestoneCondition();
                    // A milestone with no condition is always kept. If a condition throws, the
                    // exception propagates, and the finally block still restores the previous
                    // evaluator.
                    if (condition == null || condition.evaluate()) {
                        milestoneDefs.add(milestoneDef);
                    }
                }
                return milestoneDefs;
            }
        } finally {
            if (prevExprEvaluator != null) {
                RuleExecutionContext.setExpressionEvaluator(prevExprEvaluator);
            }
        }
        // Reached only when no milestones are defined. Callers get null here, whereas an empty
        // list means milestones exist but none passed.
        return null;
    }
    
    public void extendNode(NodeDefinition nodeDef) {
        // Throws ClassCastException for any other node type. Because putAll runs last, the other
        // node's transition replaces this node's transition for the same event name.
        StateNodeDefinitionC stateNode = (StateNodeDefinitionC)nodeDef;
        stateTransitionDefs.putAll(stateNode.stateTransitionDefs);
    }
    
    /**
     * Replaces each comma separated event key with one entry per event sharing the same transition.
     */
    void splitEvents() {
        // Keys to remove are collected first, because removing from the key set while iterating it
        // would throw ConcurrentModificationException.
        Set<String> events = stateTransitionDefs.keySet();
        Map<String, TransitionDefinition> transitionDefs = new HashMap<String, TransitionDefinition>();
        List<String> splitEvents = new ArrayList<String>();
        for (String event : events) {
            // Parts are not trimmed. For example, the key "approve,reject" mapped to T becomes
            // approve to T and reject to T, and "a, b" yields the keys "a" and " b".
            String[] evts = event.split(",");
            if (evts.length > 1) {
                splitEvents.add(event);
                TransitionDefinition transitionDef = stateTransitionDefs.get(event);
                for (int i = 0; i < evts.length; i++) {
                    transitionDefs.put(evts[i], transitionDef);
                }
            }
        }
        for (int i = 0; i < splitEvents.size(); i++) {
            stateTransitionDefs.remove(splitEvents.get(i));
        }
        // Added after the removals. A split part that equals an existing plain key overwrites that
        // key's transition.
        stateTransitionDefs.putAll(transitionDefs);
    }
    
    /*
     * (non-Javadoc)
     * @see com.bt.platform.services.process.config.NodeDefinitionC#validate()
     */
    @Override
    public void validate() throws InvalidConfigurationException {
        // Only logs a warning and never throws; start and end states are exempt, and an empty
        // milestone list does not trigger it.
        if (!isStartState && !isEndState && milestoneDefinitions == null) {
            logger.warn("No milestones defined for State Node:" + getName());
        }
    }
}
