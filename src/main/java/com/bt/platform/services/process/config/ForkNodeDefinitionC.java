/*
 * Definition of a fork node that creates a ForkC at runtime, holding one transition for the parent
 * process and a list of transitions for child processes. getTransitionDefinitions reports only the
 * parent transition. Child transitions are reached through their own getter and are prepared by
 * compileExpression.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.process.ProcessNode;
import com.bt.platform.services.process.impl.ForkC;
import com.bt.platform.services.rules.Condition;
import com.bt.platform.services.rules.ExpressionCompiler;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ForkNodeDefinitionC extends NodeDefinitionC implements ExpressionCompiler {
	private TransitionDefinition parentTransitionDef;
	private List<ChildProcessTransitionDefinition> childTransitionDefs;
	
	public static final String FORK_NODE = "Fork";

	public ForkNodeDefinitionC() {
		type=FORK_NODE;
	}
	
	public ProcessNode createNode(com.bt.platform.services.process.Process parentProcess) {
		return new ForkC(this, parentProcess);
	}
	
	public TransitionDefinition getParentTransitionDefinition() {
		return parentTransitionDef;
	}
	
	public void setParentTransitionDefinition(TransitionDefinition parentTransition) {
		this.parentTransitionDef = parentTransition;
	}
	
	public void setChildProcessTransitionDefinitions(List<ChildProcessTransitionDefinition> childTransitions) {
		this.childTransitionDefs = childTransitions;
	}
	
	public List<ChildProcessTransitionDefinition> getChildProcessTransitionDefinitions() {
		return childTransitionDefs;
	}
	
	/**
	 * Builds a new list holding only the parent transition, which is null if it was never set.
	 */
	public Collection<TransitionDefinition> getTransitionDefinitions() {
		List<TransitionDefinition> transitions = new ArrayList<TransitionDefinition>(2);
		transitions.add(parentTransitionDef);
		return transitions;
	}
	
	/**
	 * Compiles nothing when compile-on-start is off. Otherwise, each child transition first
	 * compiles its child process instance id and then its condition, if it has one.
	 */
	public void compileExpression(ExpressionEvaluator evaluator) {
		if(evaluator.isCompileOnStart()) {
			if(childTransitionDefs != null) {
				for(int i=0; i < childTransitionDefs.size(); i++) {
					ChildProcessTransitionDefinition transitionDef = childTransitionDefs.get(i);
					transitionDef.compileChildProcessInstanceId(evaluator);
					Condition condition = transitionDef.getCondition();
					if(condition != null) {
						condition.compileExpression(evaluator);
					}
				}
			}
		}
	}
}
