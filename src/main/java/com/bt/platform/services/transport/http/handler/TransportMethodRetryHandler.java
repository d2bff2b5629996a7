/*
 * Plugs into Commons HttpClient as the retry policy the library consults after a request fails
 * with an IOException. Each consultation first sleeps for the retry interval and only then
 * decides, so the pause comes before the next attempt. It also comes before a final refusal. A
 * positive retryCount caps the attempts, and zero or less leaves them unlimited.
 */
package com.bt.platform.services.transport.http.handler;

import com.bt.platform.utils.logger.Logger;

import java.io.IOException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodRetryHandler;

/**
 * A method retry handler to handle httpclient failures.
 *
 */
public class TransportMethodRetryHandler implements HttpMethodRetryHandler {

    /**
     * With the no-argument constructor both fields stay 0, which means no pause between attempts
     * and no limit on retries.
     */
    private long retryInterval;
    private int retryCount;

    private static final Logger logger = Logger.getLogger(TransportMethodRetryHandler.class.getName());

    /**
     * @param retryInterval
     * @param retryCount
     */
    public TransportMethodRetryHandler(long retryInterval, int retryCount) {
        this.setRetryCount(retryCount);
        this.setRetryDuration(retryInterval);
        if (logger.isDebugEnabled()) {
            logger.debug("Setting retry interval:"+retryInterval+" retry count:"+retryCount);
        }
    }

    /**
     * Construct the <code>TransportMethodRetryHandler</code>
     */
    public TransportMethodRetryHandler() {}

    /**
     * @return the retry count
     */
    public int getRetryCount() {
        return this.retryCount;
    }

    private void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * @return the retry interval
     */
    public long getRetryInterval() {
        return this.retryInterval;
    }

    private void setRetryDuration(long retryDuration) {
        this.retryInterval = retryDuration;
    }

    /* (non-Javadoc)
     * @see org.apache.commons.httpclient.HttpMethodRetryHandler#retryMethod(org.apache.commons.httpclient.HttpMethod, java.io.IOException, int)
     */
    public boolean retryMethod(HttpMethod method, IOException exception, int executionCount) {
        if (logger.isDebugEnabled()) {
            logger.debug("Retrying..."+executionCount);
        }
        try {
            // An interrupt ends the wait early. It is printed and the retry decision still goes
            // ahead.
            Thread.sleep(getRetryInterval());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // executionCount counts attempts made so far. With retryCount 3, counts 1 and 2 return
        // true, and 3 returns false after the sleep. With retryCount 0 the first clause fails, so
        // every failure is retried.
        if(retryCount > 0 && (executionCount >= retryCount)) {
            return false;
        }
        return true;
    }

}
