package com.bt.platform.services.transport.http.exceptions;

import com.bt.platform.services.transport.exceptions.TransportException;

/**
 * A generic exception for <code>HttpTransport</code> implementations.
 *
 */
public class HttpTransportException extends TransportException
{

    /**
     * A fixed id keeps the serialized form compatible when this class changes.
     */
    private static final long serialVersionUID = 7309069542512055901L;

    /**
     * Construct a new <code>HttpTransportException</code>
     * @param detailMessage
     * @param exceptionCode
     */
    public HttpTransportException(String detailMessage, String exceptionCode)
    {
        // Passes null message arguments.
        this(detailMessage, exceptionCode, null);
    }

    /**
     * Construct a new <code>HttpTransportException</code>
     * @param detailMessage
     * @param exceptionCode
     * @param messageArgs
     */
    public HttpTransportException(String detailMessage, String exceptionCode, Object[] messageArgs)
    {
        this(null, detailMessage, exceptionCode, messageArgs);
    }

    /**
     * Construct a new <code>HttpTransportException</code>
     * @param detailMessage
     * @param throwable
     */
    public HttpTransportException(String detailMessage, Throwable throwable)
    {
        // A wrapped cause gets a null exception code and null message arguments.
        this(throwable, detailMessage, null, null);
    }

    /**
     * Construct a new <code>HttpTransportException</code>
     * @param throwable
     * @param detailMessage
     * @param exceptionCode
     * @param messageArgs
     */
    public HttpTransportException(Throwable throwable, String detailMessage,
            String exceptionCode,
            Object[] messageArgs)
    {
        // All constructors end here. Note that this signature takes the cause first, unlike the
        // (String, Throwable) overload.
        super(throwable, detailMessage, exceptionCode, messageArgs);
    }

}
