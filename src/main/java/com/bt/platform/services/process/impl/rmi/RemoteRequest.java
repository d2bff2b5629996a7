package com.bt.platform.services.process.impl.rmi;

/**
 * Request object that converts itself for the trip to a remote node and back.
 */
public interface RemoteRequest {
    /**
     * This method will be invoked before serializing
     * the request
     */
    public Object replace();
    
    /**
     * This method will be invoked after de-serializing
     * the request
     */
    public Object resolve();

    /**
     * Called on the sending side with the remote engine's response.
     */
    public void response(RemoteEventResponse response);
}
