/*
 * A composite transition action definition that forms a named set, carrying its location URL and a
 * link to the TransitionActionSetDefinitions container, which that container sets when the set is
 * added.
 */
package com.bt.platform.services.process.config;

public class TransitionActionSetDefinitionC extends CompositeTransitionActionDefinitionC {

    private String locationUrl;
    private TransitionActionSetDefinitions taSetDefs;

    public String getLocationUrl() {
        return locationUrl;
    }

    public void setLocationUrl(String locationUrl) {
        this.locationUrl = locationUrl;
    }

    public void setTransitionActionSetDefinitions(TransitionActionSetDefinitions taSetDefs) {
        this.taSetDefs = taSetDefs;
    }

    public TransitionActionSetDefinitions getTransitionActionSetDefinition() {
        return taSetDefs;
    }
}
