/*
 * Holds the configuration of one transition action: the class to instantiate, named parameters as
 * raw expression text, optional attributes and a parent link. Parameters and ad hoc expressions
 * are parsed and compiled through the supplied ExpressionEvaluator on first use, or all parameters
 * at once through compileExpression. The compiled forms are cached in concurrent maps, so later
 * calls only evaluate. createTransitionAction instantiates the configured class, wrapped for
 * debugging when the debugger is on, and hands this definition to the action when it extends
 * AbstractTransitionAction. Error messages combine the locator captured at construction with the
 * class name and definition name.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.config.ConfigurationLocator;
import com.bt.platform.services.process.TransitionAction;
import com.bt.platform.services.process.impl.AbstractTransitionAction;
import com.bt.platform.services.rules.expression.EvaluationException;
import com.bt.platform.services.rules.expression.Expression;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.services.rules.expression.ExpressionParser;
import com.bt.platform.services.tools.process.DebugProcessInterceptor;
import com.bt.platform.services.tools.process.ProcessExecutionDebugger;
import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;
import com.bt.platform.utils.logger.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.cglib.proxy.Enhancer;

public class TransitionActionDefinitionC implements TransitionActionDefinition {

    private String transitionActionClassName;
    /**
     * Raw parameter text keyed by name; insertion order is kept, so getParameterNames and
     * compileExpression walk parameters in the order they were added.
     */
    private Map<String, String> parameters = new LinkedHashMap<String, String>(4);
    /**
     * Cache for evaluateExpression, keyed by lhs concatenated with rhs; stays null until the first
     * such call creates it under the instance lock.
     */
    private volatile Map<String, Expression> compiledExpressions;
    /**
     * Cache of compiled parameter expressions keyed by parameter name, filled by evaluateParameter
     * or compileExpression; the concurrent map lets readers check it without locking.
     */
    private volatile Map<String, Expression> compiledParameters = new ConcurrentHashMap<String, Expression>(4);
    private transient AbstractPropertyDescriptorMBean mBean;
    private boolean isEvaluateParameterOnce;
    private String name;
    private TransitionActionDefinition parent;
    /**
     * Last action built by createTransitionAction; each call replaces it.
     */
    private transient TransitionAction transitionAction;

    /**
     * Taken from the thread's current locator when the definition is constructed, not when it is
     * used.
     */
    private ConfigurationLocator locator = ConfigurationLocator.currentLocator();
    private Map<String, String> attributes;
    private static Logger logger =  Logger.getLogger(TransitionActionDefinitionC.class);



    public String getTransitionActionClassName() {
        return transitionActionClassName;
    }

    public void setTransitionActionClassName(String className) {
        // Interning lets equal class names share one string instance; a null name throws
        // NullPointerException here.
        this.transitionActionClassName = className.intern();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * No description is stored: the getter always returns null and the setter discards its
     * argument.
     */
    public String getDescription() {
        return null;
    }

    public void setDescription(String description) {

    }

    public TransitionActionDefinition getParent() {
        return parent;
    }

    public void setParent(TransitionActionDefinition parent) {
        this.parent = parent;
    }

    public boolean isEvaluateParameterOnce() {
        return isEvaluateParameterOnce;
    }

    public void setEvaluateParameterOnce(boolean isEvaluateParameterOnce) {
        this.isEvaluateParameterOnce = isEvaluateParameterOnce;
    }

    public Set<String> getParameterNames() {
        return parameters.keySet();
    }

    public String getParameterValue(String parameterName) {
        return parameters.get(parameterName);
    }

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> params) {
        // Replaces the map outright, so the given map becomes the one read and written by the
        // compile and evaluate methods.
        this.parameters = params;
    }

    public AbstractPropertyDescriptorMBean getPropertyDescriptionMBean() {
        return mBean;
    }

    public void setPropertyDescriptionMBean(AbstractPropertyDescriptorMBean mBean) {
        this.mBean = mBean;
    }

    public Object evaluateParameter(ExpressionEvaluator evaluator, String parameterName) {
        // Lock-free fast path: a cached expression skips parsing and compiling entirely.
        Expression expression = compiledParameters.get(parameterName);
        if(expression == null) {
            // Rechecked under the lock so concurrent first calls compile a given parameter only
            // once.
            synchronized(this) {
                expression = compiledParameters.get(parameterName);
                if(expression == null) {
                    //compile the expression
                    try {
                        // Parses the raw text with the parameter name as left-hand side, then
                        // compiles it with this evaluator; any failure is logged and rethrown as
                        // RuntimeException, and nothing is cached.
                        String value = parameters.get(parameterName);
                        Expression parsedExpression = ExpressionParser.parseExpression(parameterName, value);
                        expression = evaluator.compileExpression(parsedExpression);
                        String parameterNameInterned = parameterName.intern();
                        compiledParameters.put(parameterNameInterned, expression);
                        parameters.put(parameterNameInterned , value);
                    } catch (Exception ex) {
                        logger.error("Exception in compiling parameter: " + parameterName, ex);
                        throw new RuntimeException("Exception in compiling parameter: " + parameterName, ex);
                    }
                }
            }
        }
        Object obj;
        // Unlike compile errors, evaluation errors are only logged as warnings, and the caller
        // gets null instead of an exception.
        try {
            obj = evaluator.evaluate(expression);
        } catch (Exception ex) {
            logger.warn("Evaluation Exception for parameter: " + parameterName, ex);
            obj = null;
        }
        return obj;
    }

    public Object evaluateExpression(ExpressionEvaluator evaluator, String lhs, String rhs) throws EvaluationException {
        // Cache key is the plain concatenation, e.g. lhs "amount" and rhs "x*2" give "amountx*2".
        String exprKey = lhs + rhs;
        // Double-checked creation; the volatile field makes the new map visible to threads that
        // skip the lock.
        if(compiledExpressions == null) {
            synchronized(this) {
                if(compiledExpressions == null) {
                    compiledExpressions = new ConcurrentHashMap<String, Expression>(4);
                }
            }
        }
        Expression expression = compiledExpressions.get(exprKey);
        if(expression == null) {
            synchronized(this) {
                expression = compiledExpressions.get(exprKey);
                if(expression == null) {
                    //compile the expression
                    try {
                        // Compile failures are logged and rethrown as RuntimeException; evaluation
                        // errors from the final line propagate as EvaluationException, with no
                        // fallback to null.
                        Expression parsedExpression = ExpressionParser.parseExpression(lhs, rhs);
                        expression = evaluator.compileExpression(parsedExpression);
                        compiledExpressions.put(exprKey , expression);
                    } catch (Exception ex) {
                        logger.error("Exception in compiling expression: " + rhs, ex);
                        throw new RuntimeException("Exception in compiling expression: " + rhs, ex);
                    }
                }
            }
        }
        return evaluator.evaluate(expression);
    }

    /**
     * Eagerly compiles every parameter, replacing any cached entries; the first failure stops the
     * loop and is rethrown with the failing parameter name plus the locator and definition text.
     */
    public void compileExpression(ExpressionEvaluator evaluator) {
        String parameterName = null;
        try {
            for(String key : parameters.keySet()) {
                parameterName = key.intern();
                String value = parameters.get(parameterName);
                Expression parsedExpression = ExpressionParser.parseExpression(key, value);
                Expression expression = evaluator.compileExpression(parsedExpression);
                compiledParameters.put(parameterName, expression);
                parameters.put(parameterName , value);

            }
        } catch (Exception ex) {
            String msg = createExceptionMessage();
            logger.error("Exception in compiling parameter: " + parameterName + " for trasition action: " + msg, ex);
            throw new RuntimeException("Exception in compiling parameter: " + parameterName + " for trasition action: " + msg, ex);
        }

    }

    public TransitionAction getTransitionAction() {
        return transitionAction;
    }

    public TransitionAction createTransitionAction() {
        try {
            // Loads through the thread context class loader and initialises the class, so the
            // action class must be visible there and, outside debug mode, have an accessible
            // no-argument constructor.
            Class transitionActionClass = Class.forName(transitionActionClassName, true, Thread.currentThread().getContextClassLoader());
            // With the execution debugger enabled, a cglib subclass with no extra interfaces is
            // generated, and its method calls go through DebugProcessInterceptor.
            if(ProcessExecutionDebugger.getInstance().isEnabled()) {
                transitionAction = (TransitionAction) Enhancer.create(transitionActionClass, null, DebugProcessInterceptor.getInstance());
            } else {
                transitionAction = (TransitionAction) transitionActionClass.newInstance();
            }
            // Gives actions built on AbstractTransitionAction a reference back to this definition.
            if(transitionAction instanceof AbstractTransitionAction) {
                ((AbstractTransitionAction)transitionAction).setTransitionActionDefinition(this);
            }
            return transitionAction;
        } catch (Exception ex) {
            String msg = createExceptionMessage();
            logger.error("Unable to create TransitionAction :" + msg);
            throw new RuntimeException("Unable to create TransitionAction :" + msg, ex);
        }
    }

    /**
     * No repository URL is kept for a plain definition; always null.
     */
    public String getRepositoryUrl() {
        return null;
    }

    public ConfigurationLocator getTransitionActionLocator() {
        return locator;
    }

    /**
     * Both locator getters return the same locator captured at construction.
     */
    public ConfigurationLocator getCurrentLocator() {
        return locator;
    }

    public void setAttributes(Map<String, String> attrs) {
        this.attributes = attrs;
    }

    public void addAttribute(String name, String value) {
        // The attribute map is created on the first add; until then getAttributes returns null.
        if(attributes == null) {
            attributes = new HashMap<String, String>(4);
        }
        attributes.put(name, value);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getAttributeValue(String attrName) {
        if(attributes != null) {
            return attributes.get(attrName);
        }
        return null;
    }

    public Set<String> getAttributeNames() {
        // Returns an empty set while no attributes exist, whereas getAttributeValue returns null.
        if(attributes == null) {
            return Collections.emptySet();
        }
        return attributes.keySet();
    }

    public String toString() {
        // E.g. class "com.x.Action" named "notify" gives "com.x.Action:notify"; without a name,
        // only the class name.
        return name != null ? transitionActionClassName + ":" + name : transitionActionClassName;
    }

    /**
     * Locator text, when present, is prepended with no separator, e.g. locator text "L" and
     * definition "com.x.Action:notify" give "Lcom.x.Action:notify".
     */
    private String createExceptionMessage() {
        StringBuilder sb = new StringBuilder();
        if(locator != null) {
            sb.append(locator);
        }
        sb.append(toString());
        return sb.toString();
    }
}
