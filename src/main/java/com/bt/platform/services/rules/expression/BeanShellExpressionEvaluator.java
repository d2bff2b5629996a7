/*
 * Runs rule expressions on one BeanShell interpreter. The constructor imports helper packages,
 * defines an invoke helper for scripts, and exposes the per-thread variable map holder and the
 * evaluator itself. Rule variables live in a per-thread TypedLazyDynaMap kept in ExpressionContext
 * and created on first use; the variable methods all read or edit that map. compileExpression
 * defines the expression text as a no-argument scripted method and returns an expression holding
 * only the method's name. evaluate invokes that method by name on a per-thread call stack. clear
 * drops both per-thread values for the calling thread.
 */
package com.bt.platform.services.rules.expression;

import bsh.CallStack;
import bsh.EvalError;
import bsh.Interpreter;
import bsh.NameSpace;
import bsh.Primitive;
import bsh.TargetError;

import com.bt.platform.utils.beanutils.TypedLazyDynaMap;
import com.bt.platform.utils.logger.Logger;

import java.io.Serializable;
import java.util.Map;

/**
 * BeanShell based Expression Evaluator
 */
public final class BeanShellExpressionEvaluator implements ExpressionEvaluator, Serializable{


    /**
     * The interpreter holds every compiled expression method; namespace is its global namespace,
     * taken once the constructor has set everything up.
     */
    private Interpreter interpreter;
    private NameSpace namespace;

    /**
     * One call stack per thread, reused across evaluations unless an evaluation is already running
     * on it.
     */
    private static ThreadLocal<CallStack> callStackCtx = new ThreadLocal<CallStack>();
    
    /**
     * Keys in the per-thread map under which a caught BeanShell error and the exception it wraps
     * are stored.
     */
    public static final String PARAM_ORIGINAL_ERROR = "_OriginalError";
    public static final String PARAM_TARGET_ERROR = "_TargetError";

    private static final String EXPRESSION_METHOD_PREFIX = "_expr";
    /**
     * Feeds generated method names such as _expr1, _expr2; the names are unique only within one
     * evaluator instance.
     */
    private int uniqueId = 1;
    
    
    /**
     * Scripts see the ThreadLocal holder under this name, not the map it holds.
     */
    private static final String DYNA_MAP_CTX_NAME = "_dynaMapCtx";
    public static final String DYNA_MAP_VAR_NAME = "__ruleCtx__";
    
    /**
     * Scripts can reach this evaluator under this name.
     */
    private static final String THIS = "THIS";
    
    private static final Object[] EMPTY_ARGS = new Object[0];


    
    /**
     * Imported into the global namespace so scripts can name classes from these packages without
     * their package.
     */
    private static final String[] IMPLICIT_IMPORTS = {"com.bt.platform.utils.beanutils",
            "com.bt.platform.services.rules.utils","com.bt.platform.utils.utilities"};

    private static Logger logger = Logger.getLogger(BeanShellExpressionEvaluator.class);

    /**
     * Imports come first so the helper script and later expressions can use those packages
     * unqualified.
     */
    public BeanShellExpressionEvaluator() {
        super();
        this.interpreter = new Interpreter();

        for (int i = 0; i < IMPLICIT_IMPORTS.length; i++) {
            setImport(IMPLICIT_IMPORTS[i]);
        }

        exposeScriptedMethods();

        //Expose the Map Dynamic bean as a variable
        setVariable(DYNA_MAP_CTX_NAME, ExpressionContext.dynaMapCtx);
        //Expose the Evaluator itself as a variable
        setVariable(THIS,this);
        this.namespace = interpreter.getNameSpace();
    }

    public Interpreter getInterpreter() {
        return interpreter;
    }

    /**
     * A TargetError (the assignment itself threw) is recorded in the per-thread map and not
     * rethrown; any other EvalError becomes an IllegalArgumentException.
     */
    public void setVariable(String name, Object var) {
        try {
            interpreter.set(name, var);
        } catch (EvalError e) {
            logger.error("Error setting  variable :"+name, e);
            if (e instanceof TargetError){
              logger.warn("Got TargetError while setting variable (not throwing the error)"+name,e);
              TypedLazyDynaMap dynaMap = getDynaMapVariable();
              dynaMap.set(BeanShellExpressionEvaluator.PARAM_ORIGINAL_ERROR, e);
              dynaMap.set(BeanShellExpressionEvaluator.PARAM_TARGET_ERROR, ((TargetError)e).getTarget());
              //setVariable does not throw on a TargetError; the original error is
              //stored in the ruleCtx map for later reference and checks.
            }else {
              throw new IllegalArgumentException("Invalid variable passed");
            }
            
        }
    }

    /* (non-Javadoc)
	 * @see com.bt.platform.services.rules.expression.ExpressionEvaluator#setVariables(java.util.Map)
	 */
    public void setVariables(Map<String, Object> vars) {
        // The given map becomes the backing map of the calling thread's dyna map, so addVariable
        // and removeVariable then edit it.
        setVariableAsDynaBean(DYNA_MAP_VAR_NAME, vars);        
    }

    /* (non-Javadoc)
	 * @see com.bt.platform.services.rules.expression.ExpressionEvaluator#getVariables()
	 */
    public Map<String, Object> getVariables(){
        // Calling this creates the thread's map if it does not yet exist.
        return getDynaMapVariable().getMap();
    }

    /* (non-Javadoc)
	 * @see com.bt.platform.services.rules.expression.ExpressionEvaluator#addVariable(java.lang.String, java.lang.Object)
	 */
    public void addVariable(String name, Object val) {
        getDynaMapVariable().getMap().put(name,val);
    }

    /* (non-Javadoc)
	 * @see com.bt.platform.services.rules.expression.ExpressionEvaluator#removeVariable(java.lang.String)
	 */
    public void removeVariable(String name){
        getDynaMapVariable().getMap().remove(name);
    }

    public void setImport(String importPackage) {
        interpreter.getNameSpace().importPackage(importPackage);
    }

    /* (non-Javadoc)
	 * @see com.bt.platform.services.rules.expression.ExpressionEvaluator#getNewType(java.lang.String)
	 */
    public String getNewType(String typeName) {
        return getDynaMapVariable().getDynaClass().getDynaProperty(typeName).getType().getName();
    }

    /* (non-Javadoc)
	 * @see com.bt.platform.services.rules.expression.ExpressionEvaluator#setNewType(java.lang.String, java.lang.String)
	 */
    public void setNewType(String typeName, String className) {
        // The old value under the name is removed first, so a value of another type does not
        // remain once the type is declared. The class is loaded and initialized through the
        // context class loader; an unknown class name becomes an IllegalArgumentException.
        TypedLazyDynaMap dynaMap = getDynaMapVariable();
        try {            
            dynaMap.getMap().remove(typeName);
            dynaMap.add(typeName,
                    Class.forName(className, true,
                            Thread.currentThread().getContextClassLoader()));   //TODO: check the ClassLoader
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /* (non-Javadoc)
	 * @see com.bt.platform.services.rules.expression.ExpressionEvaluator#getNewCollectionType(java.lang.String)
	 */
    public String getNewCollectionType(String typeName) {
        return getDynaMapVariable().getCollectionType(typeName).getName();
    }

    /* (non-Javadoc)
	 * @see com.bt.platform.services.rules.expression.ExpressionEvaluator#setNewCollectionType(java.lang.String, java.lang.String)
	 */
    public void setNewCollectionType(String typeName, String className) {
        // Same steps as setNewType, but the name is declared as a collection type.
        TypedLazyDynaMap dynaMap = getDynaMapVariable();
        try {
            dynaMap.getMap().remove(typeName);
            getDynaMapVariable().addCollectionType(typeName,
                    Class.forName(className, true,
                            Thread.currentThread().getContextClassLoader()));   //TODO: Fix the ClassLoader
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setVariableAsDynaBean(String name, Map<String, Object> objects) {
        setVariableAsDynaBean(name, objects, null);
    }

    public void setVariableAsDynaBean(String name, Map<String, Object> objects,
            Map<String, Class> types) {
        setVariableAsDynaBean(name, objects, types, null);
    }

    /**
     * The map is installed first, then each declared type and collection type is added to it. A
     * null types or collectionTypes map is skipped.
     */
    public void setVariableAsDynaBean(String name, Map<String, Object> objects,
            Map<String, Class> types, Map<String, Class> collectionTypes) {
        TypedLazyDynaMap dynaMap = getDynaMapVariable();
        dynaMap.setMap(objects);
        if (types != null) {
            for (Map.Entry<String, Class> entry : types.entrySet()) {
                dynaMap.add(entry.getKey(), entry.getValue());
            }
        }
        if (collectionTypes != null) {
            for (Map.Entry<String, Class> entry : collectionTypes.entrySet()) {
                dynaMap.addCollectionType(entry.getKey(), entry.getValue());
            }
        }

    }

    /**
     * Each thread gets its own map, so variables set on one thread are not visible to expressions
     * run on another.
     */
    public TypedLazyDynaMap getDynaMapVariable() {
        TypedLazyDynaMap dynaMap = ExpressionContext.dynaMapCtx.get();
        if (dynaMap == null) {
            dynaMap = new TypedLazyDynaMap();
            ExpressionContext.dynaMapCtx.set(dynaMap);
        }
        return dynaMap;
    }


    /* (non-Javadoc)
    * @see com.bt.platform.services.rules.expression.ExpressionEvaluator#compileExpression(com.bt.platform.services.rules.expression.Expression)
    */
    public Expression compileExpression(Expression expression) {
        return compileExpression(expression, null);
    }

    /**
     * Compiles the expression into a scripted method with the given name,
     * or a generated unique name if <code>methodName</code> is <code>null</code>.
     */
    public Expression compileExpression(Expression expression, String methodName) {
        // Only SimpleExpressionC input is accepted. The text is wrapped in a method: e.g. "a > 1"
        // with id 3 becomes "_expr3(){a > 1;}".
        String expr = ((SimpleExpressionC)expression).getExpressionValue();
        StringBuilder sb = new StringBuilder();
        if (methodName == null) {
            sb.append(EXPRESSION_METHOD_PREFIX).append(getUniqueId());
            methodName = sb.toString();
        } else {
            sb.append(methodName);
        }
        sb.append("(){");
        sb.append(expr).append(";");
        sb.append("}");

        if (logger.isDebugEnabled()) {
            logger.debug("Expression to be compiled to: "
                    + expr + " ->" + methodName);
        }

        try {
            // Evaluating the text defines the method in the interpreter. A BeanShell error is
            // logged with its script trace and thrown as CompilationError.
            interpreter.eval(sb.toString());
        } catch (EvalError e) {
            logger.error(e.getMessage(), e);
            logger.error(e.getScriptStackTrace());
            throw new CompilationError("Error in compiling expression:" + expr,
                    e);
        }


        // The result names a method defined only in this interpreter, so it must be evaluated on
        // this same evaluator.
        return new SimpleExpressionC(methodName);
    }

    /* (non-Javadoc)
    * @see com.bt.platform.services.rules.expression.ExpressionEvaluator#evaluate(com.bt.platform.services.rules.expression.Expression)
    */
    public Object evaluate(Expression expression) throws EvaluationException {
        // The expression value here is the method name that compileExpression returned.
        String expr = ((SimpleExpressionC)expression).getExpressionValue();
        return evaluate(expr);
    }

     /* (non-Javadoc)
    * @see com.bt.platform.services.rules.expression.ExpressionEvaluator#evaluate(java.lang.String)
    */
    public Object evaluate(String expr) throws EvaluationException {
        try {
            
        	// On a thread's first call a new stack is created and stored. At depth 0 or 1 the
        	// stored stack is cleared and reset to the global namespace before reuse.
        	CallStack cs = callStackCtx.get();
            if (cs == null) {
                cs = new CallStack(this.namespace);
                callStackCtx.set(cs);
            } else if (cs.depth() > 1) {
                // Still in use by the evaluation this one is nested in (a script function running
                // rules or expressions), so this one gets a stack of its own.
                cs = new CallStack(this.namespace);
            } else {
                cs.clear();
                cs.push(namespace);
            }
            // Calls the named method with no arguments; Primitive.unwrap turns BeanShell's
            // primitive wrappers into plain Java values.
            return Primitive.unwrap(this.namespace.invokeMethod(expr, EMPTY_ARGS, interpreter, cs, null));
        } catch (EvalError e) {
            // A TargetError means script code threw: the cause is stored in the per-thread map,
            // then rethrown as is if unchecked, or wrapped if checked. Any other EvalError, e.g.
            // an unknown method name, becomes an EvaluationException.
            String expressionText = e.getErrorText();
            if (e instanceof TargetError){
                Throwable t = ((TargetError)e).getTarget();
                TypedLazyDynaMap dynaMap = getDynaMapVariable();
                dynaMap.set(PARAM_TARGET_ERROR, t);

                if (t instanceof RuntimeException){
                    logger.error("Got RuntimeException while evaluating expression: "+expr+" -> "+expressionText,t);
                    throw (RuntimeException) t;     //Throw it along to the caller
                }else{
                    logger.warn("Got TargetError while evaluation expression: "+expr+" -> "+expressionText,t);
                    throw new EvaluationException(t,"Exception in evaluating expression");
                }

            }else {
                logger.error("Got EvalError while evaluating expression:"+expr+" -> "+expressionText, e);
                throw new EvaluationException(e,"Got EvalError while evaluating expression");
            }

        }
    }

    /**
     * Affects only the calling thread; its next use creates a fresh map and call stack.
     */
    public void clear() {
        ExpressionContext.dynaMapCtx.remove();
        callStackCtx.remove();
    }

    private void exposeScriptedMethods() {
        try {
            // Gives scripts an invoke helper that calls static methods of BeanShellScriptUtils by
            // name (BeanShell hands it literal arguments as Primitives, unwrapped here); a failure
            // is logged, not thrown, so the constructor still completes.
            interpreter.getNameSpace().importClass("bsh.Primitive");
            interpreter.eval("invoke(String methodName, Object[] arguments ){return MethodUtils.invokeStatic(BeanShellScriptUtils.class,methodName,Primitive.unwrap(arguments));}");
        } catch (EvalError e) {
            logger.fatal("EvalError",e);
        }
    }

    /**
     * Synchronized so compilations running at the same time get distinct ids; post-increment makes
     * the first id 1.
     */
    private synchronized int getUniqueId() {
        return uniqueId++;
    }


	/* (non-Javadoc)
	 * @see com.bt.platform.services.rules.expression.ExpressionEvaluator#isCompileOnStart()
	 */
	public boolean isCompileOnStart() {
		// Expressions are therefore compiled when first evaluated, not when the rules load.
		return false;
	}
    
    
}
