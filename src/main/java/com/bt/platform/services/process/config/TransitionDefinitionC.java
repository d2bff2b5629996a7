/*
 * Holds one transition: the name of its target node, the ordered action definitions run on it, the
 * action definitions run when an exception occurs, and free-form attributes. The normal action
 * list exists from construction. The exception list and the attribute map are created only on
 * their first add, so their getters return null until then.
 */
package com.bt.platform.services.process.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransitionDefinitionC implements TransitionDefinition {

    private String toNodeName;

    /**
     * Created eagerly, so getTransitionActionDefinitions returns null only if a null list is set.
     */
    private List<TransitionActionDefinition> transitionActionDefs =
        new ArrayList<TransitionActionDefinition>();

    /**
     * Null until the first addExceptionTransitionActionDefinition or a setter call; callers of the
     * getter must handle null.
     */
    private List<TransitionActionDefinition> exceptionTransitionActionDefs;

    private Map<String , String> attributes;

    public TransitionDefinitionC() {}

    public TransitionDefinitionC(String toNodeName) {
        this.toNodeName = toNodeName;
    }

    public String getTo() {
        return toNodeName;
    }

    public void setTo(String nodeName) {
        this.toNodeName = nodeName;
    }

    public List<TransitionActionDefinition> getTransitionActionDefinitions() {
        return transitionActionDefs;
    }

    public void addTransitionActionDefinition(TransitionActionDefinition transitionActionDef) {
        transitionActionDefs.add(transitionActionDef);
    }

    /**
     * Adopts the given list itself, so later adds go into the caller's list.
     */
    public void setTransitionActionDefinitions(List<TransitionActionDefinition> transitionActionDefs) {
        this.transitionActionDefs = transitionActionDefs;
    }


    public List<TransitionActionDefinition> getExceptionTransitionActionDefinitions() {
        return exceptionTransitionActionDefs;
    }

    public void addExceptionTransitionActionDefinition(TransitionActionDefinition transitionActionDefs) {
        if(this.exceptionTransitionActionDefs == null) {
            this.exceptionTransitionActionDefs = new ArrayList<TransitionActionDefinition>();
        }
        this.exceptionTransitionActionDefs.add(transitionActionDefs);
    }

    public void setExceptionTransitionActionDefinitions(List<TransitionActionDefinition> exceptionTransitionActionDefs) {
        this.exceptionTransitionActionDefs = exceptionTransitionActionDefs;
    }

    public void setAttributes(Map<String, String> attrs) {
        this.attributes = attrs;
    }

    public void addAttribute(String name, String value) {
        if(attributes == null) {
            // A HashMap, so getAttributeNames gives no particular order.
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
        // Returns an empty set while no attributes exist, whereas getAttributeValue
        // returns null.
        if(attributes == null) {
            return Collections.emptySet();
        }
        return attributes.keySet();
    }
}
