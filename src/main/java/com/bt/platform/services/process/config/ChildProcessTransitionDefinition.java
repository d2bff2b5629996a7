/*
 * Describes how a transition reaches a child process: the child's name and event, a fixed instance
 * id or an expression that yields one, a condition, inherited attributes and free-form string
 * attributes. The instance-id expression is parsed and compiled at most once, either eagerly by
 * compileChildProcessInstanceId or lazily on the first evaluateChildProcessInstanceId call. After
 * that, the compiled form is evaluated on each call. The attribute map is created on the first
 * addAttribute unless setAttributes has supplied one.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.rules.Condition;
import com.bt.platform.services.rules.expression.EvaluationException;
import com.bt.platform.services.rules.expression.Expression;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.services.rules.expression.ExpressionParser;
import com.bt.platform.services.rules.utils.javacc.ParseException;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ChildProcessTransitionDefinition implements Serializable {

	private String childProcessName;

	private String childProcessInstanceIdExpr;

	private String childProcessInstanceId;

	private String childProcessEventName;

	private String childInheritedAttributesName;

	/**
	 * Volatile so that the unlocked first check in evaluateChildProcessInstanceId sees a reference
	 * fully published by another thread.
	 */
	private volatile Expression compiledExpression;

	private Condition condition;

	private Map<String, Object> childInheritedAttrs;

	private Map<String, String> attributes;

	public String getChildProcessInstanceIdExpr() {
		return childProcessInstanceIdExpr;
	}

	public void setChildProcessInstanceIdExpr(String childProcessInstanceIdExpr) {
		this.childProcessInstanceIdExpr = childProcessInstanceIdExpr;
	}

	public String getChildProcessInstanceId() {
		return childProcessInstanceId;
	}

	public void setChildProcessInstanceId(String childProcessInstanceId) {
		this.childProcessInstanceId = childProcessInstanceId;
	}

	public String getChildProcessName() {
		return childProcessName;
	}

	public void setChildProcessName(String childProcessName) {
		this.childProcessName = childProcessName;
	}

	public String getChildProcessEventName() {
		return childProcessEventName;
	}

	public void setChildProcessEventName(String childProcessEventName) {
		this.childProcessEventName = childProcessEventName;
	}

	public String getChildInheritedAttributesName() {
		return childInheritedAttributesName;
	}

	public void setChildInheritedAttributesName(String childInheritedAttributesName) {
		this.childInheritedAttributesName = childInheritedAttributesName;
	}

	public void setChildInheritedAttributes(Map<String, Object> inheritedAttrs) {
		childInheritedAttrs = inheritedAttrs;
	}

	public Map<String, Object> getChildInheritedAttributes() {
		return childInheritedAttrs;
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public String evaluateChildProcessInstanceId(ExpressionEvaluator evaluator)
			throws EvaluationException, ParseException {
		// Double-checked: threads that find the expression compiled skip the lock, and the second
		// check inside the lock stops two racing threads from both compiling it.
		if (compiledExpression == null) {
			synchronized (this) {
				if (compiledExpression == null) {
					compiledExpression = evaluator.compileExpression(ExpressionParser
							.parseExpression(null, childProcessInstanceIdExpr));
				}
			}
		}
		// A null result yields null and any other result yields its toString; for example, an
		// Integer 42 gives "42".
		Object result = evaluator.evaluate(compiledExpression);
		if (result != null) {
			return result.toString();
		}
		return null;
	}

	/**
	 * Package-private eager compile using the three-argument parse call; it overwrites any lazily
	 * compiled form and wraps every parse or compile failure in an unchecked RuntimeException.
	 */
	void compileChildProcessInstanceId(ExpressionEvaluator evaluator) {
		try {
			this.compiledExpression = evaluator.compileExpression(ExpressionParser
					.parseExpression(null, childProcessInstanceIdExpr, true));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Stores the given map itself, so later addAttribute calls write into the caller's map.
	 */
	public void setAttributes(Map<String, String> attrs) {
		this.attributes = attrs;
	}

	public void addAttribute(String name, String value) {
		if (this.attributes == null) {
			// Created lazily with a small initial capacity; adding a name that is already present
			// replaces its earlier value.
			this.attributes = new HashMap<>(4);
		}
		this.attributes.put(name, value);
	}

	public Map<String, String> getAttributes() {
		return this.attributes;
	}

	public String getAttributeValue(String attrName) {
		if (this.attributes != null) {
			return this.attributes.get(attrName);
		}
		return null;
	}

	/**
	 * Returns an empty set while no attributes were set, whereas getAttributeValue returns null.
	 */
	public Set<String> getAttributeNames() {
		if (this.attributes == null) {
			return Collections.emptySet();
		}
		return this.attributes.keySet();
	}

}
