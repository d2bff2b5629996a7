/*
 * Decision node that chooses the next transition by evaluating the definition's conditions. It
 * records the chosen condition name in the context under "_ConditionName" and fires a notification
 * when a listener is defined. getNextTransition must be called after execute and throws
 * IllegalStateException if no transition was chosen.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.Decision;
import com.bt.platform.services.process.ProcessChangeEventData;
import com.bt.platform.services.process.config.DecisionConditionDefinitionC;
import com.bt.platform.services.process.config.DecisionNodeDefinitionC;
import com.bt.platform.services.process.config.NodeDefinition;
import com.bt.platform.services.process.config.TransitionDefinition;
import com.bt.platform.services.rules.Condition;
import com.bt.platform.services.rules.RuleExecutionContext;

import java.util.Set;

public class DecisionC extends AbstractProcessNode
		implements Decision {
	private TransitionDefinition nextTransition;
	private static final String DECISION_CONDITION_NAME = "_ConditionName";

	public DecisionC(NodeDefinition nodeDef, com.bt.platform.services.process.Process process) {
		super(nodeDef, process);
	}

	@SuppressWarnings("unchecked")
	public void execute() {
		// This reset keeps a choice from an earlier execution from leaking into this one.
		this.nextTransition = null;

		Set<DecisionConditionDefinitionC> conditions = ((DecisionNodeDefinitionC) this.nodeDef).getConditions();
		String selectedConditionName = null;

		// Conditions are visited in the Set's iteration order. A null condition counts as the
		// default: it is selected, but the loop goes on, so a later true condition replaces it. A
		// true non-null condition ends the loop. For example, with {default, A false, B true},
		// default is selected first, A is skipped, and B is selected and stops the loop.
		if (conditions.size() > 1) {
			// The process definition's evaluator is installed in the rule context before any
			// condition is evaluated.
			RuleExecutionContext.setExpressionEvaluator(this.nodeDef.getProcessDefinition().getExpressionEvaluator());
			for (DecisionConditionDefinitionC descCondition : conditions) {
				Condition condition = descCondition.getCondition();
				if ((condition != null) && (!condition.evaluate())) {
					continue;
				}

				selectedConditionName = descCondition.getConditionName();

				if (logger.isInfoEnabled()) {
					logger.info("Selecting Decision Transition :" + descCondition.getConditionName());
				}

				this.nextTransition = ((DecisionNodeDefinitionC) this.nodeDef).getTransitionDefinition(descCondition);

				if (condition != null)
					break;
			}
		} else if (conditions.size() == 1) {
			if (logger.isInfoEnabled()) {
				logger.info("Selecting Default Decision Transition :");
			}

			this.nextTransition = ((DecisionNodeDefinitionC) this.nodeDef)
					.getTransitionDefinitions().iterator().next();

			DecisionConditionDefinitionC descCond = conditions.iterator().next();

			selectedConditionName = descCond.getConditionName();
		}

		// The name is null when nothing was selected; only the notification replaces null with
		// "_DEFAULT_CONDITION".
		getProcessExecutionContext().addAttribute("_ConditionName", selectedConditionName);
		fireDecisionNotificationEvent("com.bt.platform.services.process.event.DecisionNotificationEvent",
				selectedConditionName);
	}

	public TransitionDefinition getNextTransition() {
		if (this.nextTransition == null) {
			logger.error("Illegal state transition in " + this);
			throw new IllegalStateException("Illegal state transition in " + this);
		}
		return this.nextTransition;
	}

	private void fireDecisionNotificationEvent(String eventName, String conditionName) {
		boolean isDefined = ((ProcessC) getProcess()).isListenerDefined;
		if (isDefined) {
			DecisionEventData decisionEventData = new DecisionEventData();
			decisionEventData.processChangeEventName = eventName;
			if (conditionName == null) {
				conditionName = "_DEFAULT_CONDITION";
			}
			decisionEventData.selectedConditionName = conditionName;
			decisionEventData.decisionNodeName = getName();
			ProcessManager.getInstance().fireProcessChangeEvent(decisionEventData);
		}
	}

	public static class DecisionEventData implements ProcessChangeEventData {
		/**
		 * The three fields are set directly by the outer class; the node type is always
		 * "Decision".
		 */
		private static final long serialVersionUID = 1L;
		private String processChangeEventName;
		private String decisionNodeName;
		private String selectedConditionName;

		public String getProcessChangeEventName() {
			return this.processChangeEventName;
		}

		public String getSelectedConditionName() {
			return this.selectedConditionName;
		}

		public String getNodeName() {
			return this.decisionNodeName;
		}

		public String getNodeType() {
			return "Decision";
		}
	}
}
