/*
 * Hands out Commons HttpClient instances per endpoint URL from one eagerly built singleton. Each
 * getHttpClient call reads the multithreaded flag from DefaultTransportMBean. When it is on, one
 * client per URL is built with a MultiThreadedHttpConnectionManager, kept in a synchronized map
 * and reused. When it is off, every call gets a new, uncached client. removeHttpClient drops a
 * URL's entry, so the next request for that URL builds a fresh client with the limits read at that
 * time.
 */
package com.bt.platform.services.transport.http.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

/**
 * The <code>HttpClientCache</code> caches all the http client instances based on the endpoint url.
 *
 */
public final class HttpClientCache {

    // Singleton
    private static HttpClientCache instance = new HttpClientCache();

    /**
     * Filled in by the constructor, because getHttpClient and removeHttpClient read this field
     * directly rather than through the lazy getter.
     */
    Map<String, HttpClient> httpClientCollectorCache = null;
    private DefaultTransportMBean mBean = new DefaultTransportMBean();

    /*
     * Initialise the client cache.
     */
    private HttpClientCache() {
        this.getHttpClientCollectorCache();
    }

    /**
     * @return the singleton instance
     */
    public static HttpClientCache getInstance() {
        return instance;
    }

    private Map<String, HttpClient> getHttpClientCollectorCache() {
        if (null == httpClientCollectorCache){
            httpClientCollectorCache = Collections.synchronizedMap(new HashMap<String, HttpClient>());
        }
        return httpClientCollectorCache;
    }

    /**
     * Get the HttpClient.
     * @param url
     * @return HttpClient
     */
    public HttpClient getHttpClient(String url) {
        if(mBean.isUseMultiThreadedConnectionManager()) {
            HttpClient client = httpClientCollectorCache.get(url);
            if(null == client) {
                // Locks on the singleton, the same lock removeHttpClient takes. The second lookup
                // makes sure two threads that both missed the same URL create only one client.
                synchronized (instance)
                {
                    client = httpClientCollectorCache.get(url);
                    if(null == client) {
                        HttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
                        HttpConnectionManagerParams cmParams = new HttpConnectionManagerParams();
                        // The MBean raises low settings to a floor. For example,
                        // maxConnectionsPerHost=2 gives 5, and maxTotalConnections=8 gives 20.
                        // Settings at or above the floor pass through unchanged.
                        cmParams.setDefaultMaxConnectionsPerHost(mBean.getMaxConnectionsPerHost());
                        cmParams.setMaxTotalConnections(mBean.getMaxConnectionPoolSize());
                        manager.setParams(cmParams);
                        client = new HttpClient(manager);
                        // put the new client in the cache.
                        httpClientCollectorCache.put(url, client);
                    }
                }
            }
            return client;
        }
        else {
            // In this mode each call gets its own client with the default connection manager, and
            // nothing is stored in the map.
            return new HttpClient();
        }
    }

    /**
     * Remove entry from cache
     * @param url
     */
    public void removeHttpClient(String url) {
        // Taking the same lock as client creation means a removal cannot interleave with the
        // check-then-put for the same URL.
        synchronized(instance) {
            httpClientCollectorCache.remove(url);
        }
    }
}
