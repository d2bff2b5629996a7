package com.bt.platform.services.process.config;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Describes one transition to a target node, with the actions run on the normal path and on the
 * exception path.
 */
public interface TransitionDefinition {

    /**
     * Returns the To node id
     *
     * @return to node id
     */
    public String getTo();

    /**
     * Returns the list of {@link TransitionActionDefinition} executed on this transition.
     *
     * @return List of {@link TransitionActionDefinition}
     */
    public List<TransitionActionDefinition> getTransitionActionDefinitions();

    /**
     * Returns the list of {@link TransitionActionDefinition} executed on this transition in case of exception.
     *
     * @return List of {@link TransitionActionDefinition}
     */
    public List<TransitionActionDefinition> getExceptionTransitionActionDefinitions();

    public void addAttribute(String name, String value);

    public Map<String, String> getAttributes();

    public String getAttributeValue(String attrName);

    public Set<String> getAttributeNames();
}
