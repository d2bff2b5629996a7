package com.bt.platform.services.process.config;

/**
 * The definition for action which is to be carried to shift state from one swim lane to another.
 * 
 */
public class SwimlaneTransitionActionDefinitionC extends CompositeTransitionActionDefinitionC {

    /**
     * Starts as the shared default lane; the setter accepts null.
     */
    private SwimlaneDefinition swimlaneDefinition = SwimlaneDefinition.DEFAULT_SWIMLANE;
    
    public SwimlaneTransitionActionDefinitionC() {
        // The constructor fixes which action class runs, so subclasses or callers must not reset
        // it unless they replace the whole behaviour.
        setTransitionActionClassName("com.bt.platform.services.process.actions.SwimlaneTransitionAction");
    }
    
    public SwimlaneDefinition getSwimlaneDefinition() {
        return swimlaneDefinition;
    }
    
    /**
     * Set the {@link SwimlaneDefinition} for the Transition action. 
     * @param swimLaneDef SwimlaneDefinition to be set
     */
    public void setSwimlaneDefinition(SwimlaneDefinition swimLaneDef) {
        this.swimlaneDefinition = swimLaneDef;
    }
}
