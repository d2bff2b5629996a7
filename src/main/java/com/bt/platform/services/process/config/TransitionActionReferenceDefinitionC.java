/*
 * Configures a reference to a named transition action set; its action class is always fixed to
 * ExecuteTransitionActionReference, whatever class name is supplied. Resolution happens in
 * setTransitionActionSetDefinition. That method records the set's resource id from its location
 * URL, takes the set's child definitions as its own with itself as their parent, and merges in the
 * set's parameters. isResolved reports whether that has happened, or whether isDynamic has found
 * the reference dynamic, meaning its own parameters name the set repository.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.config.ConfigurationRepositoryC;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransitionActionReferenceDefinitionC extends CompositeTransitionActionDefinitionC {

    private String refProcessName;
    private int refResId;
    private boolean isResolved;
    private Boolean isDynamic;
    private Map<String, String> transitionActionSetParameters;
    private TransitionActionSetDefinitionC taSetDef;

    public static final String TRANSITION_ACTION_SET_REPO_PARAMETER_NAME =
        "TransitionActionSetRepository";

    /**
     * Fixes the action class at construction, so a reference runs the reference executor even if
     * no class name is ever set.
     */
    public TransitionActionReferenceDefinitionC() {
        setTransitionRefClassName();
    }

    public String getTransitionActionReferenceName() {
        return getName();
    }

    public void setTransitionActionReferenceName(String name) {
        setName(name);
    }

    public String getTransitionActionReferenceProcessName() {
        return refProcessName;
    }

    public void setTransitionActionReferenceProcessName(String processName) {
        this.refProcessName = processName;

    }

    public List<TransitionActionDefinition> getTransitionActionDefinitions() {
        return super.getTransitionActionDefinitions();
    }

    public Set<String> getTransitionActionSetParameterNames() {
        // Holds the set's parameters only after setTransitionActionSetDefinition; before that the
        // map is null and these two lookups throw NullPointerException.
        return transitionActionSetParameters.keySet();
    }

    public String getTransitionActionSetParameterValue(String parameterName) {
        return transitionActionSetParameters.get(parameterName);
    }

    /**
     * Checks this reference's own merged parameters, not the set's.
     */
    public boolean containsTransitionActionParameterName(String parameterName) {
        return this.getParameterNames().contains(parameterName);
    }

    /**
     * Ignores the given name and reapplies the fixed reference executor class.
     */
    public void setTransitionActionClassName(String className) {
        setTransitionRefClassName();
    }

    private void setTransitionRefClassName() {
        super.setTransitionActionClassName(
            "com.bt.platform.services.process.actions.ExecuteTransitionActionReference");
    }

    /**
     * Needs a set to be attached; before setTransitionActionSetDefinition this throws
     * NullPointerException.
     */
    public String getLocationUrl() {
        return taSetDef.getLocationUrl();
    }

    public int getReferencedResourceId() {
        return refResId;
    }

    public boolean isResolved() {
        return isResolved;
    }

    /**
     * Decided once, on the first call, by whether the parameters include the repository parameter.
     * Calling this also marks a dynamic reference as resolved; any other stays unresolved until its
     * set is found, so a later pass looks it up again.
     */
    public boolean isDynamic() {
        if(isDynamic == null) {
            isDynamic = this.getParameters().containsKey(TRANSITION_ACTION_SET_REPO_PARAMETER_NAME);
            isResolved = isDynamic;
        }
        return isDynamic.booleanValue();
    }

    public TransitionActionSetDefinitionC getTransitionActionSetDefinition() {
        return taSetDef;
    }

    public void setTransitionActionSetDefinition(TransitionActionSetDefinitionC transitionActionSetDef) {
        this.taSetDef = transitionActionSetDef;
        String locationUrl = transitionActionSetDef.getLocationUrl();
        // The resource id is derived from the set's location URL through the configuration
        // repository.
        refResId = ConfigurationRepositoryC.getResourceId(locationUrl);
        List<TransitionActionDefinition> transitionActionDefs = transitionActionSetDef.getTransitionActionDefinitions();
        this.getTransitionActionDefinitions().clear();
        TransitionActionDefinition taDef;
        int i=0;
        // Children are added in the set's order, each reparented to this reference.
        while(i<transitionActionDefs.size()) {
            taDef = transitionActionDefs.get(i);
            taDef.setParent(this);
            addTransitionActionDefinition(taDef);
            i++;
        }

        Map<String, String> params = transitionActionSetDef.getParameters();
        this.transitionActionSetParameters = params;
        Map<String, String> thisParams = this.getParameters();
        // Own parameters win: with own timeout=5 and set timeout=10, retries=3, the result is
        // timeout=5, retries=3.
        if(params != null) {
            for (Map.Entry<String , String> entry  : params.entrySet()) {
                String paramName = entry.getKey();
                if(!thisParams.containsKey(paramName)) {
                    thisParams.put(paramName, entry.getValue());
                }
            }
        }
        // Marked resolved only after children and parameters are in place.
        isResolved = true;
    }

}
