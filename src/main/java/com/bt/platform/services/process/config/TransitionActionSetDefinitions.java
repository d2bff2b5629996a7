/*
 * Registry of transition action sets keyed by set name, kept in insertion order. Adding a set
 * first links it back to this registry, and a set whose name is already present replaces the
 * earlier one in its original position.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.config.ConfigurationDefinitionC;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TransitionActionSetDefinitions extends ConfigurationDefinitionC {

    private Map<String, TransitionActionSetDefinitionC> transitionActionSets =
        new LinkedHashMap<String , TransitionActionSetDefinitionC>();

    public Iterator<TransitionActionSetDefinitionC>  iterateTransitionActionDefinitionSet() {
        return transitionActionSets.values().iterator();
    }

    public void addTransitionActionDefinitionSet(TransitionActionSetDefinitionC transitionActionSetDef) {
        transitionActionSetDef.setTransitionActionSetDefinitions(this);
        transitionActionSets.put(transitionActionSetDef.getName(), transitionActionSetDef);
    }

    /**
     * Returns the live map, so entries put through it skip the back-link that the add method sets.
     */
    public Map<String, TransitionActionSetDefinitionC> getTransitionActionDefinitionSets() {
        return transitionActionSets;
    }
}
