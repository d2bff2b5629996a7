package com.bt.platform.services.process.config;

/**
 * This is a virtual node. Typically this state should be used as the starting
 * point of the process.
 * 
 */
public final class StartStateNodeDefinitionC extends StateNodeDefinitionC {

    public static final String START_NODE_NAME = "Start";

    /**
     * The flag is set directly, because the parent class has no setter for it.
     */
    public StartStateNodeDefinitionC() {
        isStartState = true;
        // Every start node carries this fixed name, so names must not clash with it.
        setName(START_NODE_NAME);
    }

}
