package com.bt.platform.services.process.actions.transports;

import com.bt.platform.services.transport.Response;
import com.bt.platform.services.transport.http.HttpResponse;
import com.bt.platform.utils.xml.DOMUtils;

import java.io.Serializable;

/**
 * Wrapper class for a {@link Response} that wraps a SOAP body.
 */
public final class SoapMessageResponseWrapper extends MessageResponseWrapper {

    /** The SOAP body tag. */
    private static final String SOAP_BODY_TAG = "Body";

    /** The SOAP namespace URI. */
    private static final String SOAP_NAMESPACE_URI = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * 1-arg constructor that takes the response to wrap.
     *
     * @param response the response to wrap.
     */
    public SoapMessageResponseWrapper(Response response) {
        super(response);
    }

    /**
     * Construct a default instance of this class.
     */
     public SoapMessageResponseWrapper() {
    }

    /**
     * Get the body of the original response as excluding the SOAP envelope.
     *
     * @return the body of the response excluidng the SOAP envelope.
     */
    @Override
    public Serializable getResponseBody() {
        // Assumes the wrapped response is an HttpResponse; any other Response type fails with
        // ClassCastException before the try block is reached.
        String responseData = ((HttpResponse)getResponse()).getResponseAsString();
        try {
            // Only the content of the SOAP 1.1 Body element is returned, and the envelope and
            // header are dropped.
            return DOMUtils.extractXML(responseData, SOAP_BODY_TAG, SOAP_NAMESPACE_URI);
        } catch (Exception e) {
            // The original exception is not attached, so the cause of the parse failure is lost.
            throw new RuntimeException("Unable to extract SOAP body");
        }
    }
}
