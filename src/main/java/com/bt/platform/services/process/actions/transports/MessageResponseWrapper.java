package com.bt.platform.services.process.actions.transports;

import com.bt.platform.services.transport.Response;

import java.io.Serializable;

/**
 * A wrapper class for a {@link Response}.
 * Provides extra capabilities to expose a {@link Response}.
 */
public abstract class MessageResponseWrapper {

    /**
     * The original response that is wrapped.
     */
    private Response originalResponse;

    /**
     * 1-arg constructor that takes a Response to wrap.
     *
     * @param response the response to wrap.
     */
    public MessageResponseWrapper(Response response) {
        // A null response is accepted, but getResponseBody throws NullPointerException until
        // setResponse supplies one.
        originalResponse = response;
    }

    /**
     * Construct a default instance of this class.
     */
    public MessageResponseWrapper() {
    }

    /**
     * Sets the response on this wrapper.
     *
     * @param response the response to set.
     */
    public void setResponse(Response response) {
        // Cached wrappers are pointed at each new response through this method, so only the latest
        // response is visible after reuse.
        originalResponse = response;
    }

    /**
     * @return the original {@link Response} that this object wraps.
     */
    public Response getResponse() {
        return originalResponse;
    }

    /**
     * Get the body of the {@link Response}
     *
     * @return the body of the original {@link Response}
     */
    public Serializable getResponseBody() {
        return originalResponse.getResponseBody();
    }
}
