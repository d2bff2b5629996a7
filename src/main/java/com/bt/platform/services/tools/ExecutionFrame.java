/*
 * Holds the state shown to the controller at a suspension: the file, the line, a snapshot of the
 * variables and the watch expressions with their values. Debugger refills the variables and
 * re-evaluates the expressions at each stop. The getters return the live maps, so clear() and
 * remove() called through them change the frame itself.
 */
package com.bt.platform.services.tools;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the execution frame which provide details of the state of program.
 */
public class ExecutionFrame {
	// current file name
	private String fileName;
	
	// line number in file
	private int currentLineNo;
	
	// variable & value
	private Map<String, ObjectValue> variables = new HashMap<String, ObjectValue>();

	// Following are added by client
	// expression & value
	private Map<String, ObjectValue> expressions = new HashMap<String, ObjectValue>();
	
	private ObjectValue expressionVal;
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getCurrentLineNo()	{
		return currentLineNo;
	}

	public void setCurrentLineNo(int currentLineNo) {
		this.currentLineNo = currentLineNo;
	}
	
	public Map<String, ObjectValue> getExpressions() {
		return expressions;
	}

	public void setExpressions(Map<String, ObjectValue> expressions) {
		this.expressions = expressions;
	}

	/**
	 * Replaces any earlier value stored for the same expression text.
	 */
	public void addExpression(String name, ObjectValue val) {
		expressions.put(name, val);
	}
	
	public Map<String, ObjectValue> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, ObjectValue> variables) {
		this.variables = variables;
	}
	
	public void addVariable(String name, ObjectValue val) {
		this.variables.put(name, val);
	}

	public ObjectValue getExpressionVal() {
		return expressionVal;
	}

	public void setExpressionVal(ObjectValue expressionVal) {
		this.expressionVal = expressionVal;
	}
}
