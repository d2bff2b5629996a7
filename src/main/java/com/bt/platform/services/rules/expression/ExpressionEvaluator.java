package com.bt.platform.services.rules.expression;

import java.util.Map;

/**
 * Expression Evaluator interface.
 */
public interface ExpressionEvaluator {

    public void setVariables(Map<String,Object> objects);

    public Map<String,Object> getVariables();

    public void addVariable(String name, Object val);

    public void removeVariable(String name);

    public String getNewType(String typeName);

    public void setNewType(String typeName, String className);

    public String getNewCollectionType(String typeName);

    public void setNewCollectionType(String typeName, String className);

    /**
     * Returns an expression naming the compiled form, to be passed to evaluate later.
     */
    public Expression compileExpression(Expression expression);


    public Object evaluate(Expression expression) throws EvaluationException;

    public Object evaluate(String expr) throws EvaluationException;


    /**
     * Releases per-thread state held for the calling thread.
     */
    public void clear();
    
    /**
	 * True if this evaluator should compile all the expressions when rule set
	 * is loaded.
	 * 
	 * @return <code>true</code> if expressions are compiled on start, <code>false</code> otherwise
	 */
    public boolean isCompileOnStart();
}
