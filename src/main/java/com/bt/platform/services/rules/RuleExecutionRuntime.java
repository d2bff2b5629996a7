/*
 * Holds the per-execution state of one rule: its condition result, current action, loop variables
 * and local variables, plus a link to the enclosing runtime. Maps and stacks are made on first
 * use, and reset() clears them in place so one runtime can be reused for the next rule in a set.
 */
package com.bt.platform.services.rules;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class RuleExecutionRuntime implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final int DEFAULT_SIZE = 8;
	private Rule rule;
	private boolean ruleConditionResult;
	private Action currentAction;
	private boolean isLoop;
	private Stack<String> loopStack;
	private Map<String, Object> localVariables;

	/**
	 * Set by RuleExecutionContext.push to the runtime that was current before this one.
	 */
	RuleExecutionRuntime parent;

	RuleExecutionRuntime(Rule rule) {
		this.rule = rule;
	}

	public Rule getRule() {
		return rule;
	}

	public Action getCurrentAction() {
		return currentAction;
	}

	void setRuleConditionResult(boolean result) {
		ruleConditionResult = result;
	}

	public boolean getRuleConditionResult() {
		return ruleConditionResult;
	}

	public boolean isLoop() {
		return isLoop;
	}

	public void setLoop(boolean isLoop) {
		this.isLoop = isLoop;
	}

	/**
	 * The name goes on the loop stack and the value into the local variables under the same name,
	 * so rule expressions see it as a local and getCurrentLoopVariableValue finds it there.
	 */
	public void pushLoopVariable(String variableName, Object variableValue) {
		if (loopStack == null) {
			loopStack = new Stack<String>();
		}

		loopStack.push(variableName);

		if (localVariables == null) {
			localVariables = new HashMap<String, Object>(DEFAULT_SIZE);
		}

		localVariables.put(variableName, variableValue);
	}

	public String getCurrentLoopVariableName() {
		if (loopStack != null && !loopStack.isEmpty()) {
			return loopStack.peek();
		}

		return null;
	}

	public Object getCurrentLoopVariableValue() {
		String loopVarName = getCurrentLoopVariableName();
		if (localVariables != null) {
			return localVariables.get(loopVarName);
		}

		return null;
	}

	/**
	 * Only the name is popped; its value stays in the local variables.
	 */
	public String popLoopVariable() {
		return loopStack.pop();
	}

	public Object addLocalVariable(String name, Object value) {
	    if(localVariables == null) {
            localVariables = new HashMap<String, Object>(
                    DEFAULT_SIZE);
        }
		return localVariables.put(name, value);
	}

	public Object getLocalVariable(String name) {
		if (localVariables != null) {
			return localVariables.get(name);
		}

		return null;
	}

	public Object removeLocalVariable(String name) {
		if (localVariables != null) {
			return localVariables.remove(name);
		}

		return null;
	}

	/**
	 * Never returns null, which Attributes.get relies on when calling containsKey.
	 */
	public Map<String, Object> getLocalVariables() {
		if (localVariables == null) {
			localVariables = new HashMap<String, Object>(DEFAULT_SIZE);
		}

		return localVariables;
	}

	public RuleExecutionRuntime getParent() {
		return parent;
	}

	/**
	 * Stores the given map itself, so later changes and reset() act on that same map.
	 */
	void setLocalVariables(Map<String, Object> vars) {
		this.localVariables = vars;
	}

	void setCurrentAction(Action action) {
		currentAction = action;
	}

	void setCurrentRule(Rule rule) {
		this.rule = rule;
	}

	/**
	 * Keeps the rule and parent link; everything else returns to its starting state.
	 */
	void reset() {
		ruleConditionResult = false;
		isLoop = false;
		currentAction = null;
		if (loopStack != null) {
			loopStack.clear();
		}
		if (localVariables != null) {
			localVariables.clear();
		}
	}

	/**
	 * Also used for each line of the rule execution trace.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Rule:").append(rule.getName()).append(" Condition:")
				.append(ruleConditionResult).append(" Action:")
				.append(currentAction);

		return sb.toString();
	}
}
