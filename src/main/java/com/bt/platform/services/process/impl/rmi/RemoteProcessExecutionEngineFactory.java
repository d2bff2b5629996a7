/*
 * Caches one RMI stub per service URL, looked up through Naming on first request. The client
 * removes an entry after a failed call, so the next request looks it up again.
 */
package com.bt.platform.services.process.impl.rmi;

import com.bt.platform.services.process.RemoteProcessExecutionEngine;

import java.rmi.Naming;
import java.util.HashMap;
import java.util.Map;

public class RemoteProcessExecutionEngineFactory {

    private static RemoteProcessExecutionEngineFactory instance = new RemoteProcessExecutionEngineFactory();
    private Map<String,RemoteProcessExecutionEngine> remoteStubs = new HashMap<String,RemoteProcessExecutionEngine>();
    
    public static RemoteProcessExecutionEngineFactory getInstance() {
        return instance;
    }
    private RemoteProcessExecutionEngineFactory() {
    }
    
    public RemoteProcessExecutionEngine getRemoteProcessExecutionEngine(String serviceUrl) {
        RemoteProcessExecutionEngine remoteStub = remoteStubs.get(serviceUrl);
        // Re-checks under the lock so that concurrent first requests for a URL do a single lookup;
        // if the lookup throws, nothing is stored.
        if (remoteStub == null) {
            synchronized(remoteStubs) {
                remoteStub = remoteStubs.get(serviceUrl);
                if (remoteStub == null) {
                    remoteStub = lookup(serviceUrl);
                    remoteStubs.put(serviceUrl, remoteStub);
                }
            }
        }
        return remoteStub;
    }
    
    /**
     * Any lookup failure, such as a malformed URL or an unbound name, becomes an unchecked
     * RuntimeException naming the URL.
     */
    private RemoteProcessExecutionEngine lookup(String serviceUrl) {
        try {
            return (RemoteProcessExecutionEngine) Naming.lookup(serviceUrl);
        } catch (Exception e) {
            throw new RuntimeException("Unable to lookup remote node:" + serviceUrl, e);
        }
    }
    
    void remove(String serviceUrl) {
        remoteStubs.remove(serviceUrl);
    }
}
