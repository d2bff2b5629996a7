/*
 * Transition action that runs the child transition actions held by its composite or reference
 * definition through the current ProcessC. executeAction saves the caller's transition action
 * parameters, clears them and pushes itself as parent before the children run. A finally block
 * then restores them, so the children start with no parameters and the surrounding action gets its
 * own back afterwards.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.actions.RuleBasedTransitionAction;
import com.bt.platform.services.process.config.CompositeTransitionActionDefinitionC;
import com.bt.platform.services.process.config.TransitionActionDefinition;
import com.bt.platform.services.process.config.TransitionActionReferenceDefinitionC;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.rules.RuleExecutionContext;

import java.util.List;
import java.util.Map;

/**
 *
 * This class contains other transition actions
 * when executed executes the list of transition actions
 *
 */
public class ExecuteCompositeTransitionAction extends RuleBasedTransitionAction {

	protected List<TransitionActionDefinition> getTransitionActionDefinitions(){
		// The definition must be a CompositeTransitionActionDefinitionC; any other type fails this
		// cast.
		CompositeTransitionActionDefinitionC compositeTransitionAction = (CompositeTransitionActionDefinitionC)getTransitionDefinition();
		return compositeTransitionAction.getTransitionActionDefinitions();
	}
	
	@Override
	public void executeAction(Event event)
			throws ProcessExecutionException {
		
		Map<String,Object> params = getProcessExecutionContext().getTransitionActionParameters();
		// pushing parent-child relationship
		ProcessExecutionContextC processCtx = (ProcessExecutionContextC)getProcessExecutionContext();
		processCtx.setTransitionActionParameters(null);
		processCtx.pushParentTransitionAction(this);
		List<TransitionActionDefinition> transitionActionDefs = getTransitionActionDefinitions();
		try {
			executeAction(event,transitionActionDefs,params);
		}finally {
			// Runs even when a child throws: this action becomes current again, the saved
			// parameters come back, the parent stack drops this entry and the "executeAction"
			// attribute is removed.
			processCtx.setCurrentTransitionAction(this);
			processCtx.setTransitionActionParameters(params);
			processCtx.popParentTransitionAction();
			processCtx.removeAttribute("executeAction");
		}
	} 

	public Object findParameterValue(Object parameterName) {
		return null;
	}

	protected void executeAction(Event event, List<TransitionActionDefinition> transitionActionDefs, Map<String,Object> params)  throws ProcessExecutionException {
		if(transitionActionDefs != null){
			// Reference definitions pass false as the third flag to executeTransitionActions, and
			// all other definitions pass true; a null list runs nothing.
			if(getTransitionDefinition() instanceof TransitionActionReferenceDefinitionC){
				((ProcessC)getProcessExecutionContext().getCurrentProcess()).executeTransitionActions(transitionActionDefs, this, false,false);
			}else {
				((ProcessC)getProcessExecutionContext().getCurrentProcess()).executeTransitionActions(transitionActionDefs, this,true,false);
			}
		}
	}

	protected void executeTransitionActions(List<TransitionActionDefinition> transitionActionDefs) throws ProcessExecutionException{
		((ProcessC)getProcessExecutionContext().getCurrentProcess()).executeTransitionActions(transitionActionDefs,this);
	}
	
	protected void executeTransitionActions(List<TransitionActionDefinition> transitionActionDefs, ProcessExecutionContext context, RuleExecutionContext ruleCtx) throws ProcessExecutionException{
		// The given contexts are installed on this action first, so the lookup of the current
		// process below uses them.
		setProcessExecutionContext(context, ruleCtx);
		((ProcessC)getProcessExecutionContext().getCurrentProcess()).executeTransitionActions(transitionActionDefs,this);
	}
}
