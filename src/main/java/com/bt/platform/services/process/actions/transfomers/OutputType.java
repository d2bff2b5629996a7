package com.bt.platform.services.process.actions.transfomers;

/**
 * An output of TransformObjectTransitionAction: the class of the object to
 * produce and the variable it is stored under. The action's OutputTypes
 * parameter is a list of these, filled by the expression evaluator.
 * 
 */
public class OutputType {

	/**
	 * Both fields stay null until set; nothing checks that className names a loadable class.
	 */
	private String className;
	private String varName;

	/**
	 * @return the fully qualified class name of the output object
	 */
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * @return the context attribute name, or a ${...} expression to assign to
	 */
	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}
}
