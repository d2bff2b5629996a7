package com.bt.platform.services.process.config;

import com.bt.platform.services.config.ConfigurationLocator;
import com.bt.platform.services.config.Locatable;
import com.bt.platform.services.process.TransitionAction;
import com.bt.platform.services.rules.ExpressionCompiler;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Encapsulates the configuration information for {@link TransitionAction}.
 * 
 */
public interface TransitionActionDefinition extends ExpressionCompiler,
        Locatable, Serializable {

    /**
     * Get the name of the transition action.
     * 
     * @return the name
     */
    public String getName();

    /**
     * Get the parent {@link TransitionActionDefinition} for the action. 
     * @return the Transition Action Definition
     */
    public TransitionActionDefinition getParent();
    
    /**
     * @param parent the parent transition action definition to set
     */
    public void setParent(TransitionActionDefinition parent);
    
    /**
     * Get the name of the class which implements this action.
     * 
     * @return the class name
     */
    public String getTransitionActionClassName();

    /**
     * Obtain the brief human readable description of the action.
     * 
     * @return the Description
     */
    public String getDescription();

    /**
     * Get the parameter names for the action.
     * 
     * @return the Parameter Names as a set
     */
    public Set<String> getParameterNames();

    /**
     * Get the parameter value for the given parameter name for this action.
     * 
     * @param parameterName
     *            the name of the parameter
     * @return the parameter value, null if the given parameter is not defined
     */
    public String getParameterValue(String parameterName);

    /**
     * Get the metadata description of the transition action
     * 
     * @return the descriptor mbean
     */
    public AbstractPropertyDescriptorMBean getPropertyDescriptionMBean();

    /**
     * Sets the association property description for the action
     * 
     * @param propertyDescriptionMBean
     */
    public void setPropertyDescriptionMBean(
            AbstractPropertyDescriptorMBean propertyDescriptionMBean);

    /**
     * Get the transition action.
     * 
     * @return the transition action
     */
    public TransitionAction getTransitionAction();

    /**
     * Create an instance of the transition action class.
     * 
     * @return the new transition action
     */
    public TransitionAction createTransitionAction();

    /**
     * Return the parameter expression evaluation information. If true, the
     * expression for the parameter members will be evaluated only once and the
     * value will be cached. If false, the expression will be evaluated each time
     * the action is performed.
     * @return true if the parameters are to be evaluated once (if the expression
     * defined for the parameter), false otherwise.
     */
    public boolean isEvaluateParameterOnce();

    /**
     * Evaluate parameter information.
     * 
     * @param evaluator Expression evaluator to be used for evaluation.
     * @param paramName Name of the parameter
     * @return the evaluated value for the parameter.
     */
    public Object evaluateParameter(ExpressionEvaluator evaluator,
            String paramName);

    /**
     * No contract is stated for this value; it may be null when no repository is used.
     */
    public String getRepositoryUrl();

    /**
     * Used to find where the action's configuration comes from; it can be null for actions built
     * in code.
     */
    public ConfigurationLocator getTransitionActionLocator();

    /**
     * Add the given attribute to the attribute list.
     * 
     * @param name the name of the attribute
     * @param value the value of the attribute
     */
    public void addAttribute(String name, String value);

    /**
     * Get the attribute list associated with the transition action.
     * 
     * @return the list of attributes.
     */
    public Map<String, String> getAttributes();

    /**
     * Get the attribute value for the given attribute name.
     * 
     * @param attributeName the name of the attribute.
     * @return the value of the attribute.
     */
    public String getAttributeValue(String attributeName);

    /**
     * Get the list of attribute names associated with the transition action.
     * 
     * @return the set of attribute names.
     */
    public Set<String> getAttributeNames();
}
