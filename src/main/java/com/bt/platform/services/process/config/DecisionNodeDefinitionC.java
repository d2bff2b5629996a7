/*
 * Defines a decision node as an ordered map from condition definitions to transitions, where a
 * condition definition whose condition is null serves as the default branch. createNode builds a
 * runtime DecisionC from the definition, and validate only logs a warning when no default exists.
 * extendNode merges another node's branches into this one, and compileExpression precompiles the
 * conditions when the evaluator asks for compiling at start.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.services.process.ProcessNode;
import com.bt.platform.services.process.impl.DecisionC;
import com.bt.platform.services.rules.Condition;
import com.bt.platform.services.rules.ExpressionCompiler;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DecisionNodeDefinitionC extends NodeDefinitionC implements ExpressionCompiler{

	/**
	 * LinkedHashMap keeps the branches in the order they were added, and getConditions and
	 * getTransitionDefinitions return them in that order.
	 */
	private Map<DecisionConditionDefinitionC, TransitionDefinition> transitionConditions = new LinkedHashMap<>();

	public static final String DECISION_NODE = "Decision";

	public DecisionNodeDefinitionC() {
		this.type = DECISION_NODE;
	}

	public ProcessNode createNode(com.bt.platform.services.process.Process process) {
		return new DecisionC(this, process);
	}

	public Set<DecisionConditionDefinitionC> getConditions() {
		return transitionConditions.keySet();
	}

	public TransitionDefinition getTransitionDefinition(DecisionConditionDefinitionC condition) {
		return transitionConditions.get(condition);
	}

	/**
	 * Replaces the map with the one given, whose own iteration order then decides the branch
	 * order.
	 */
	public void setDecisionTransitions(
			Map<DecisionConditionDefinitionC, TransitionDefinition> transitions) {
		this.transitionConditions = transitions;
	}

	public Map<DecisionConditionDefinitionC, TransitionDefinition> getDecisionTransitions() {
		return transitionConditions;
	}

	public Collection<TransitionDefinition> getTransitionDefinitions() {
		return transitionConditions.values();
	}

	public void validate() throws InvalidConfigurationException {
		// Only warns when there is no default condition.

		boolean isValid = false;

		for (Map.Entry<DecisionConditionDefinitionC, TransitionDefinition> entry : transitionConditions
				.entrySet()) {
			DecisionConditionDefinitionC descConditionDef = entry.getKey();
			if (descConditionDef.getCondition() == null) // which is only for the default case
			{
				isValid = true;
			}
		}

		// A missing default never throws, so the definition still loads.
		if (!isValid) {
			logger.warn("Invalid Decision Node, No Default/else condition definition found for node: " + getName());
		}
	}

	public void extendNode( NodeDefinition nodeDef)
	{
		// Throws ClassCastException when the given node is not a decision node. putAll merges that
		// node's branches into this map: a key not yet present goes to the end, while a key
		// already present keeps its position and takes the other node's transition.
		DecisionNodeDefinitionC decisionNodeDef = (DecisionNodeDefinitionC) nodeDef;
		// Can only append
		this.transitionConditions.putAll(decisionNodeDef.transitionConditions);
	}
	
	public void compileExpression(ExpressionEvaluator evaluator)
	{
		// When the evaluator does not compile on start, nothing is compiled here; default branches
		// have no condition and are skipped.
		if(evaluator.isCompileOnStart())
		{
			// compile conditions
			for (DecisionConditionDefinitionC condDefinition : transitionConditions.keySet()) {
				Condition condition = condDefinition.getCondition();
				if (condition != null) {
					condition.compileExpression(evaluator);
				}
			}
		}
	}
}
