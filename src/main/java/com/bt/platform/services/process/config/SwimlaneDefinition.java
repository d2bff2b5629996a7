package com.bt.platform.services.process.config;

import java.io.Serializable;

/**
 * The swim lane determines the department which owns a particular state in the process.
 * 
 */
public interface SwimlaneDefinition extends Serializable {

    /**
     * Shared instance, used as the initial swim lane for every swim lane transition action.
     */
    public static final SwimlaneDefinition DEFAULT_SWIMLANE =
            new SwimlaneDefinitionC("System");
    
    /**
     * Get the role name associated for the swim lane in the process. 
     * @return  role name for the swim lane
     */
    public String getRoleName();
}
