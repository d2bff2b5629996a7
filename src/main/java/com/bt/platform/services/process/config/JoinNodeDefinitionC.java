/*
 * Definition of a join state that creates a JoinC at runtime. It names the fork nodes it joins, an
 * m-of-n count, an optional parent join, and separate outgoing and child transitions.
 * getValidMilestoneDefinitions maps each milestone's missed event to the outgoing transition
 * unless the state already has a transition for that event, so a missed milestone follows the
 * outgoing path.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.process.ProcessNode;
import com.bt.platform.services.process.impl.JoinC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class JoinNodeDefinitionC extends StateNodeDefinitionC {
	private TransitionDefinition transitionDefinition;
	private TransitionDefinition childTransitionDefinition;
	private List<String> forkNodeNames;
	/**
	 * Stays -1 until setMOfN is called.
	 */
	private int mOfN=-1;
	private String parentJoinNodeName;
	
	public static final String JOIN_NODE = "Join";

	public JoinNodeDefinitionC() {
		type=JOIN_NODE;
	}
	
	public ProcessNode createNode(com.bt.platform.services.process.Process parentProcess) {
		return new JoinC(this, parentProcess);
	}
	
	public TransitionDefinition getTransitionDefinition() {
		return transitionDefinition;
	}

	public void setTransitionDefinition(TransitionDefinition transitionDef) {
		this.transitionDefinition = transitionDef;
	}
	
	public TransitionDefinition getChildTransitionDefinition() {
		return childTransitionDefinition;
	}

	public void setChildTransitionDefinition(TransitionDefinition transitionDef) {
		this.childTransitionDefinition = transitionDef;
	}	
	
	public List<String> getForkNodeNames() {
		return forkNodeNames;
	}

	public void setForkNodeNames(List<String> forkNodeNames) {
		this.forkNodeNames = forkNodeNames;
	}
	
	public int getMOfN() {
		return mOfN;
	}

	public void setMOfN(int mOfN) {
		this.mOfN = mOfN;
	}
	
	public String getParentJoinNodeName() {
		return parentJoinNodeName;
	}
	
	public void setParentJoinNodeName(String parentJoinNodeName) {
		this.parentJoinNodeName=parentJoinNodeName;
	}
	
	/**
	 * Reports only the outgoing transition; the child transition is left out.
	 */
	public Collection<TransitionDefinition> getTransitionDefinitions() {
		List<TransitionDefinition> transitionDefs = new ArrayList<TransitionDefinition>(1);
		transitionDefs.add(transitionDefinition);
		return transitionDefs;
	}
	
    /**
     * Runs on every call, but each missed-event name is registered at most once, because an
     * existing transition is never replaced.
     */
    public List<MilestoneDefinitionC> getValidMilestoneDefinitions() {
    	List<MilestoneDefinitionC> milestoneDefs = super.getValidMilestoneDefinitions();
    	if(milestoneDefs != null) {
    		for(int i=0; i < milestoneDefs.size(); i++) {
    			MilestoneDefinitionC milestoneDef = milestoneDefs.get(i);
    			String milestoneMissedEventName = milestoneDef.getMilestoneMissedEventName();
    			
    			TransitionDefinition transitionDef = getTransitionDefinition(milestoneMissedEventName);
    			if(transitionDef == null) {
					// Checks again under this object's lock so concurrent callers cannot both
					// insert. The unlocked check before it avoids locking once a transition
					// exists.
					synchronized(this) {
						transitionDef = getTransitionDefinition(milestoneMissedEventName);
						if(transitionDef == null) {
			    			getStateTransitions().put(milestoneMissedEventName, transitionDefinition);
						}
					}    				
    			}
    		}
    	}
    	return milestoneDefs;
    }
	
}
