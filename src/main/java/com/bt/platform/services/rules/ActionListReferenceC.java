/*
 * Action that stands for a named action list from another repository. Once the resolved list is
 * set, it runs or compiles the actions in that list in list order.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.config.ConfigurationLocator;
import com.bt.platform.services.rules.expression.EvaluationException;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;

import java.util.List;

public class ActionListReferenceC implements ActionListReference
{

    private String name;
    
    private String referenceRepositoryName;
    
    private List<Action> actions;
    
    private ConfigurationLocator locator;
    
    /**
     * The locator is fixed at construction from ConfigurationLocator.currentLocator() and is not
     * changed afterwards.
     */
    public ActionListReferenceC() {
        locator = ConfigurationLocator.currentLocator();
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getReferenceRepositoryName() {
        return referenceRepositoryName;
    }
    
    public void setReferenceRepositoryName(String refRepoName) {
        this.referenceRepositoryName = refRepoName;
    }
    
    public List<Action> getReferencedActions() {
        return actions;
    }
    /**
     * Both setters assign the same field; this one has the plural property-style name, and the
     * other implements the interface.
     */
    public void setReferencedActions(List<Action> actions) {
        this.actions = actions;
    }
    
    public void setReferencedAction(List<Action> actions) {
        this.actions = actions;
    }
    
    /**
     * The results of the individual actions are discarded and null is returned; an exception from
     * one action stops the actions after it.
     */
    public Object executeAction() throws EvaluationException
    {
        for(int i=0;i<actions.size();i++) {
            actions.get(i).executeAction();
        }
        return null;
    }
        
    public ConfigurationLocator getCurrentLocator() {
        return locator;
    }
    
    public String toString() {
        return "ActionReference: " + name;
    }
    
    public void compileExpression(ExpressionEvaluator evaluator)
    {
        for(int i=0;i<actions.size();i++) {
            actions.get(i).compileExpression(evaluator);
        }
    }
}
