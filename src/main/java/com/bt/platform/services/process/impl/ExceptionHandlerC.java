/*
 * Decision node that fills in a missing transition target for processes that are not long-running.
 * Synchronous processes go to the end node, and others return to their current state.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.State;
import com.bt.platform.services.process.config.NodeDefinition;
import com.bt.platform.services.process.config.ProcessDefinition;
import com.bt.platform.services.process.config.TransitionDefinition;
import com.bt.platform.services.process.config.TransitionDefinitionC;

public class ExceptionHandlerC extends DecisionC {

	public ExceptionHandlerC(NodeDefinition nodeDef, com.bt.platform.services.process.Process process) {
		super(nodeDef,process);
	}

	public TransitionDefinition getNextTransition() {
		TransitionDefinition transitionDef = super.getNextTransition();
		String toNode = transitionDef != null ? transitionDef.getTo() : null;
		ProcessDefinition processDef = getProcess().getProcessDefinition();
		if(toNode == null && !processDef.getLifeCycleDefinition().isLongRunning()){
			if(processDef.isSynchronous()){
				return new TransitionDefinitionC(processDef.getEndNodeDefinition().getName());
			}else {
				State currentState = getProcess().getCurrentState();
				// With no current state, or only the start state, there is nothing to return to,
				// so no transition is taken.
				if(currentState == null || currentState.isStartState()){
					return null;
				}
				String toNodeName = currentState.getName();
				// An existing definition has its target rewritten in place rather than being
				// replaced.
				if(transitionDef != null){
					((TransitionDefinitionC)transitionDef).setTo(toNodeName);
					return transitionDef;
				}
				return new TransitionDefinitionC(toNodeName);
			}
		}
		return transitionDef;
	}
}
