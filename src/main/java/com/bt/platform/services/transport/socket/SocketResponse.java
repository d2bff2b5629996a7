/*
 * Wraps the stream a socket reply was copied into and exposes its bytes when that stream is an
 * in-memory buffer.
 */
package com.bt.platform.services.transport.socket;

import com.bt.platform.services.transport.Response;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class SocketResponse implements Response
{
    private OutputStream os;

    SocketResponse(OutputStream os)
    {
        this.os = os;
    }

    /* (non-Javadoc)
     * @see com.bt.platform.services.transport.Response#getResponseBody()
     */
    public Serializable getResponseBody() 
    {
        // A caller-supplied stream of any other kind, or no stream, yields null from both getters.
        if(os instanceof ByteArrayOutputStream)
        {
            return ((ByteArrayOutputStream)os).toByteArray(); 
        }
        else
            return null;
    }

    /**
     * Get the response body as String.
     * 
     * @return
     */
    public String getResponseBodyAsString()
    {
        if(os instanceof ByteArrayOutputStream)
        {
            // Decodes with the platform default charset.
            return ((ByteArrayOutputStream)os).toString();
        }
        else
            return null;
    }

}
