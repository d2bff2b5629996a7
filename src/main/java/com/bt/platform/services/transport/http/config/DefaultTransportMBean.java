package com.bt.platform.services.transport.http.config;

import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;

/**
 * Default MBean for HTTP transport configuration.
 *
 */
public class DefaultTransportMBean extends AbstractPropertyDescriptorMBean {
    private static final int DEFAULT_RETRY_COUNT = 3;
    /**
     * Both this and the timeout below are in milliseconds: 30000 is 30 seconds and 18000 is 18
     * seconds.
     */
    private static final int DEFAULT_RETRY_INTERVAL = 30000;
    private static final int DEFAULT_TIMEOUT = 18000;
    
    private static final int DEFAULT_MAX_TOTAL_CONNECTION = 50;
    /**
     * The MIN values are floors, not defaults. A configured value below a floor is raised to it.
     */
    private static final int DEFAULT_MIN_TOTAL_CONNECTION = 20;
    private static final int DEFAULT_MAX_CONNECTION_PER_HOST = 10;
    private static final int DEFAULT_MIN_PERHOST_CONNECTION = 5;

    /**
     * Construct the <code>DefaultTransportMBean</code>
     */
    public DefaultTransportMBean() {
        // The property file is "config/httptransport"; every getter below falls back to its own
        // default when a key is absent.
        super("config/httptransport", DefaultTransportMBean.class.getName());
    }
    
    /**
     * @return the default retry count
     */
    public int getDefaultRetryCount() {
        return this.getProperty("retryCount", DEFAULT_RETRY_COUNT);
    }
    
    /**
     * @return the default retry interval in milliseconds
     */
    public long getDefaultRetryInterval() {
        return this.getProperty("retryInterval", DEFAULT_RETRY_INTERVAL);
    }
    
    /**
     * @return the default method type
     */
    public String getDefaultMethodType() {
        return this.getProperty("defaultMethod", "GET");
    }
    
    /**
     * @return the default timeout in milliseconds
     */
    public int getDefaultTimeout() {
        return this.getProperty("timeout", DEFAULT_TIMEOUT);
    }
    
    /**
     * @return the default listener class name for notification listener
     */
    public String getDefaultListenerClassName() {
        return this.getProperty("defaultListenerClassName", "");
    }

    /**
     * @return default mime type
     */
    public String getDefaultMimeType() {
        return this.getProperty("mimeType", "text/xml");
    }

    /**
     * @return the max connection pool size configured for multithreaded connection manager
     */
    public int getMaxConnectionPoolSize() {
        int maxCon = this.getProperty("maxTotalConnections", DEFAULT_MAX_TOTAL_CONNECTION) ;
        // For example, maxTotalConnections=8 gives 20, and an unset key gives 50.
        if (maxCon < DEFAULT_MIN_TOTAL_CONNECTION) {
            return DEFAULT_MIN_TOTAL_CONNECTION;
        }else{
            return maxCon;
        }
    }
    
    /**
     * @return the max connections per host configured for multithreaded connection manager
     */
    public int getMaxConnectionsPerHost() {
        int maxHostCon = this.getProperty("maxConnectionsPerHost", DEFAULT_MAX_CONNECTION_PER_HOST);
        // For example, maxConnectionsPerHost=2 gives 5, and an unset key gives 10.
        if (maxHostCon < DEFAULT_MIN_PERHOST_CONNECTION) {
            return DEFAULT_MIN_PERHOST_CONNECTION;
        }
        return maxHostCon;
    }
    
    /**
     * @return if multithreaded connection manager should be used.
     */
    public boolean isUseMultiThreadedConnectionManager() {
        // Off by default, so HttpClientCache builds a new client on every call unless this is
        // enabled.
        return this.getProperty("useMultithreadedConnectionManager", false) ;
    }
}
