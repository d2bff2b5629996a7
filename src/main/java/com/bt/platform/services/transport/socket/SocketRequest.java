package com.bt.platform.services.transport.socket;

import com.bt.platform.services.transport.Request;

import java.io.OutputStream;
import java.io.Serializable;

/**
 * A request sent by {@link SocketSender}: the String data is written to host:port and the reply is
 * read until the peer closes, into the given OutputStream or, when none is set, into the response.
 */
public class SocketRequest implements Request
{
    /**
     * Two seconds between connect retries unless set.
     */
    private static final long DEFAULT_RETRY_DELAY = 2000;

    private String host;
    /**
     * 0 until set; there is no default port.
     */
    private int port;
    /**
     * Defaults to 0, so an unset timeout waits without limit.
     */
    private int socketTimeout;
    /**
     * Defaults to 0, so a failed connect is not retried unless a count is set.
     */
    private int retryCount;
    private long retryDelay = DEFAULT_RETRY_DELAY;
    private Serializable requestData;
    /**
     * Transient because a stream cannot be serialized. A deserialized request therefore keeps its
     * reply in the response.
     */
    private transient OutputStream outputStream;

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    /**
     * @return the read timeout in milliseconds; 0 or less waits without limit
     */
    public int getSocketTimeout()
    {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout)
    {
        this.socketTimeout = socketTimeout;
    }

    /**
     * @return how many times a failed connect is retried; a negative count retries without limit
     */
    public int getRetryCount()
    {
        return retryCount;
    }

    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    /**
     * @return milliseconds between connect retries
     */
    public long getRetryDelay()
    {
        return retryDelay;
    }

    public void setRetryDelay(long retryDelay)
    {
        this.retryDelay = retryDelay;
    }

    /**
     * @return the stream the reply is copied to, or null to keep it in the response
     */
    public OutputStream getOutputStream()
    {
        return outputStream;
    }

    public void setOutputStream(OutputStream outputStream)
    {
        this.outputStream = outputStream;
    }

    /* (non-Javadoc)
     * @see com.bt.platform.services.transport.Request#getRequestData()
     */
    public Serializable getRequestData()
    {
        return requestData;
    }

    /* (non-Javadoc)
     * @see com.bt.platform.services.transport.Request#setRequestData(java.io.Serializable)
     */
    public void setRequestData(Serializable requestData)
    {
        this.requestData = requestData;
    }
}
