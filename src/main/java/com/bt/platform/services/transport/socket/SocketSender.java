/*
 * Sends a SocketRequest's string payload over a new TCP connection and copies everything the peer
 * sends back until it closes the stream. send(Request) retries the connect step with a fixed
 * delay. The private send then writes the payload, reads the reply into the request's output
 * stream or a new in-memory buffer, and closes the socket and stream before wrapping the buffer in
 * a SocketResponse.
 */
package com.bt.platform.services.transport.socket;

import com.bt.platform.services.transport.Request;
import com.bt.platform.services.transport.Response;
import com.bt.platform.services.transport.Sender;
import com.bt.platform.services.transport.exceptions.TransportException;
import com.bt.platform.utils.logger.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;

public class SocketSender implements Sender
{
    private static Logger logger = Logger.getLogger(SocketSender.class);

    private static final int BYTE_ARRAY_SIZE = 4096;
    private static final int BUF_SIZE = 2048;

    public SocketSender()
    {
    }

    /* (non-Javadoc)
     * @see com.bt.platform.services.transport.Sender#send(com.bt.platform.services.transport.Request)
     */
    public Response send(Request payLoad) throws TransportException
    {
        // The request must be a SocketRequest; each cast below relies on it.
        int retryCount = ((SocketRequest) payLoad).getRetryCount();
        long retryDelay = ((SocketRequest) payLoad).getRetryDelay();

        int numOfRetries = 0;
        Socket s = null;

        while(true)
        {
            try
            {
                s = connect((SocketRequest) payLoad);
                break;
            }
            catch (Exception e)
            {
                logger.warn(e.getMessage(), e);

                // A retryCount of 2 allows three connect attempts; a negative count retries
                // without limit.
                if(retryCount >= 0 && numOfRetries == retryCount)
                {
                    // IOExceptions from connect are wrapped; anything else is an unchecked
                    // exception and is rethrown as is.
                    if(e instanceof IOException)
                        throw new TransportException(e.getMessage(), e);
                    else
                        throw (RuntimeException) e;
                }

                try
                {
                    Thread.sleep(retryDelay);
                }
                catch (InterruptedException ex)
                {
                    // An interrupt during the delay ends the retries with the last failure and
                    // keeps the thread's interrupt status.
                    Thread.currentThread().interrupt();
                    throw new TransportException(e.getMessage(), e);
                }

                logger.info("Retrying... : " + ++numOfRetries);
            }
        }

        try
        {
            // Only read/write failures are wrapped here; connect failures were handled above.
            return send((SocketRequest) payLoad, s);
        }
        catch (IOException e)
        {
            logger.error("Exception in writing/reading to socket", e);
            
            throw new TransportException(e.getMessage(), e);
        }
    }

    private Socket connect(SocketRequest req) throws IOException
    {
        String host = req.getHost();
        int port = req.getPort();

        Socket s =  new Socket(host, port);

        int socketTimeout = req.getSocketTimeout();

        // Zero or a negative value keeps the socket's default read timeout.
        if(socketTimeout > 0)
        {
            s.setSoTimeout(socketTimeout);
        }

        return s;
    }

    private SocketResponse send(SocketRequest req, Socket s) throws IOException
    {
        SocketResponse response = null;

        OutputStream os = null;

        try
        {
            Serializable reqData = req.getRequestData();

            // With no payload nothing is sent or read, and the response wraps a null stream.
            if(reqData != null)
            {
                BufferedOutputStream bos = new BufferedOutputStream(s.getOutputStream());
                // The payload must be a String and is encoded with the platform default charset.
                bos.write(((String) reqData).getBytes());
                bos.flush();

                BufferedInputStream bis = new BufferedInputStream(s.getInputStream());

                os = req.getOutputStream();

                if(os == null)
                    os = new ByteArrayOutputStream(BYTE_ARRAY_SIZE);

                byte[] buf = new byte[BUF_SIZE];
                int len = -1;

                // Reading stops only at end of stream, so the peer must close its side; a set
                // socket timeout instead ends the read with an exception.
                while((len = bis.read(buf)) != -1)
                {
                    if(logger.isDebugEnabled())
                    {
                        logger.debug("Response : " + new String(buf, 0, len));
                    }

                    os.write(buf, 0, len);
                    os.flush();
                }
            }

            response = new SocketResponse(os);

            return response;
        }

        finally{
            try
            {
                if(s != null)
                    s.close();

                // The output stream is closed even when the caller supplied it; closing a
                // ByteArrayOutputStream has no effect, so the buffered bytes stay readable.
                if(os != null)
                    os.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
