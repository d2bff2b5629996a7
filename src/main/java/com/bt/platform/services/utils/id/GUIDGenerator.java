package com.bt.platform.services.utils.id;

import java.util.UUID;

/**
 * GUIDGenerator.
 * 
 * 
 */
public class GUIDGenerator implements IDGenerator {

    /**
     * {@inheritDoc}
     * 
     * UUID.randomUUID().toString() is used to generate GUIDs.
     */
    @Override
    public String getNextId() {
        return getNextId(null);
    }

    /**
     * {@inheritDoc}
     * 
     * UUID.randomUUID().toString() is used to generate GUIDs.
     */
    @Override
    public String getNextId(String seed) {
        // The seed is ignored. Each call returns a new random (version 4) UUID string.
        return UUID.randomUUID().toString();
    }

}
