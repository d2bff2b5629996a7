/*
 * Sends an event to a named remote node and returns its response. The node's base URL comes from
 * serverMBean, the stub from RemoteProcessExecutionEngineFactory's cache, and the event travels
 * wrapped in a RemoteEventRequest. An unwrapped cause that is a ProcessExecutionException or
 * RuntimeException is rethrown. Any other remote failure drops the cached stub, sleeps and retries
 * up to the configured limit.
 */
package com.bt.platform.services.process.impl.rmi;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.RemoteProcessExecutionEngine;
import com.bt.platform.services.process.event.AbstractEvent;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.utils.config.server.ServerMBean;
import com.bt.platform.utils.config.server.ServerMBeanC;
import com.bt.platform.utils.logger.Logger;

import java.rmi.RemoteException;
import java.rmi.ServerException;

public class RemoteProcessExecutionEngineClient {
   /**
    * Package-private so RemoteEventSubscriber reads the same listen port. Static fields initialize
    * in text order, so this must stay above the two settings read from it.
    */
   static ServerMBean serverMBean = new ServerMBeanC("config.ServerMBean", "platform.server.ServerMBean");

    private static int MAX_RETRIES = serverMBean.getRMIMaxRetries();
    private static long RETRY_DELAY_IN_MILLIS = serverMBean.getRMIRetryDelay();

    private static final String SERVICE_NAME_URI = "/RemoteProcessExecutionEngine";
    private static Logger logger = Logger.getLogger(RemoteProcessExecutionEngineClient.class);
    private static RemoteProcessExecutionEngineClient client = new RemoteProcessExecutionEngineClient();
    
    public static RemoteProcessExecutionEngineClient getInstance() {
        return client;
    }
    
    private RemoteProcessExecutionEngineClient() {}

    /**
     * With MAX_RETRIES 3, a node that keeps failing this way is tried 4 times with 3 sleeps before
     * the RuntimeException. A failed stub lookup throws a RuntimeException from the factory, which
     * this loop does not catch, so it is not retried.
     */
    public RemoteEventResponse run(Event event, String remoteNodeName) throws ProcessExecutionException {
        int retries = 0;
        String remoteNodeUrl = serverMBean.getRMIServerUrl(remoteNodeName);
        if (remoteNodeUrl == null) 
            throw new RuntimeException( "Property " + 
                                        "config.rmi.server." + "<remoteNodeName>.url" + 
                                        " not configured in " + 
                                        "ServerMBean.properties" +
                                        " for remote node:" + remoteNodeName);
        // Appends the name that RemoteEventSubscriber binds in its registry.
        String serviceUrl = remoteNodeUrl + SERVICE_NAME_URI;
        
        while (true) {
        
            try {
                RemoteProcessExecutionEngine remoteEngine = RemoteProcessExecutionEngineFactory.getInstance().getRemoteProcessExecutionEngine(serviceUrl);
                // Throws ClassCastException if the event is not an AbstractEvent.
                RemoteEventRequest request = new RemoteEventRequest((AbstractEvent)event);
                RemoteEventResponse res = remoteEngine.run(request);
                request.setResponse(res); //For RemoteRequests
                return res;
            } catch(RemoteException e) {
                // The event is marked failed on every remote failure, including ones that are then
                // retried.
                event.fail();
                // The RemoteException the remote engine throws arrives wrapped in a ServerException.
                Throwable cause = (e instanceof ServerException ? e.getCause() : e).getCause();
                if (cause instanceof ProcessExecutionException) {
                    throw (ProcessExecutionException)cause;
                } else if (cause instanceof RuntimeException) {
                    throw (RuntimeException)cause;
                } else {
                    // The next attempt then looks the node up again instead of reusing the same
                    // stub.
                    RemoteProcessExecutionEngineFactory.getInstance().remove(serviceUrl);
                    if (retries == MAX_RETRIES) {
                        throw new RuntimeException("RemoteException in process execution", cause);
                    } else {
                        retries++;
                        logger.warn("Unable to invoke RemoteProcessExecutionEngine,retrying..." + retries, e);
                        try {
                            Thread.sleep(RETRY_DELAY_IN_MILLIS);
                        } catch(Exception ex) {}
                    }
                }
            }
        }
    }
}
