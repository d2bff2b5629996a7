package com.bt.platform.services.process.actions.transports;

import com.bt.platform.services.transport.Request;

import java.io.Serializable;

/**
 * A wrapper for a {@link Request}.
 * Provides functionality to get/set request data on a {@link Request}.
 * <p/>
 * Sub-classes can add functionality to the {@link Request}.
 */
public abstract class MessageRequestWrapper implements Request {

    /**
     * The original request that is wrapped.
     */
    private Request originalRequest;

    /**
     * 1-arg constructor that takes a {@link Request} to wrap.
     *
     * @param request the {@link Request} to wrap.
     */
    public MessageRequestWrapper(Request request) {
        // A null request is accepted here, but then setRequestData and getRequestData throw
        // NullPointerException until setRequest is called.
        originalRequest = request;
    }

    /**
     * Construct a default instance of this class.
     */
    public MessageRequestWrapper() {
    }

    /**
     * Sets the request on this wrapper.
     *
     * @param request the request to set.
     */
    public void setRequest(Request request) {
        // Wrapper instances are cached and reused by MessageSenderTransitionAction, which calls
        // this before every send to point the wrapper at the current request.
        originalRequest = request;
    }

    /**
     * Sets the data on this request.
     *
     * @param requestData the requestData to set.
     */
    public void setRequestData(Serializable requestData) {
        originalRequest.setRequestData(requestData);
    }

    /**
     * Gets the data from this request.
     *
     * @return the requestData.
     */
    public Serializable getRequestData() {
        return originalRequest.getRequestData();
    }
}
