/*
 * Sends request data to a configured host and port through a socket sender and returns the reply
 * to the base action. populateRequest registers a listener on the transport before the base
 * executeAction calls send. After the send, getResponse reads whatever socket response that
 * listener captured. The base class then stores that response, and its body, in the execution
 * context.
 */
package com.bt.platform.services.process.actions.transports;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.ParameterDescriptor;
import com.bt.platform.services.process.config.ParameterDescriptors;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.transport.Request;
import com.bt.platform.services.transport.Response;
import com.bt.platform.services.transport.Transport;
import com.bt.platform.services.transport.listener.AbstractNotificationListener;
import com.bt.platform.services.transport.listener.NotificationListener;
import com.bt.platform.services.transport.socket.SocketRequest;
import com.bt.platform.services.transport.socket.SocketResponse;
import com.bt.platform.services.transport.socket.SocketSender;

import java.io.Serializable;
import java.util.EventObject;
import java.util.List;

public class SocketMessageSenderTransitionAction extends
                MessageSenderTransitionAction {

    
    /**
     * These are the parameter names that populateRequest reads.
     */
    public static final String HOST_KEY = "host";
    public static final String PORT_KEY = "port";
    public static final String REQUEST_DATA_KEY = "RequestData";
    
    /**
     * Being static, this one sender is shared by every instance of this action.
     */
    private static SocketSender sender = new SocketSender();
   

    @Override
    protected Request createRequest() {
        return new SocketRequest();
    }
    
    /**
     * The method is redeclared only to add these parameter descriptors; all its behaviour comes
     * from super.executeAction.
     */
    @ParameterDescriptors( {
        @ParameterDescriptor(name = HOST_KEY, type = "java.lang.String"),
        @ParameterDescriptor(name = PORT_KEY, type = "java.lang.String"),
        @ParameterDescriptor(name = REQUEST_DATA_KEY, type = "java.lang.String") 
       
    })
    public void executeAction(Event event) throws ProcessExecutionException {
        super.executeAction(event);
    }

    

    @Override
    protected Request populateRequest(Transport transport, Event event,
                    Request request) {
        transport.setSender(sender);
        // A new listener is added on each run; with the base getTransport, the transport is also
        // new, so this listener is its only one.
        transport.addNotificationListener(new SocketResponseNotificationListener(event));
        String host = getParameterValueAsString(HOST_KEY);
        String port = getParameterValueAsString(PORT_KEY);
       
        SocketRequest sockRequest = (SocketRequest)request;
        sockRequest.setHost(host);
        try {
            // parseInt fails on a null or non-numeric value; for example, "80a" becomes "invalid
            // port specified :80a", and the original cause is dropped.
            sockRequest.setPort(Integer.parseInt(port));
        }
        catch(Exception e) {
            throw new IllegalArgumentException("invalid port specified :" + port);
        }
        // The raw parameter value is cast to Serializable. A configured request wrapper may later
        // replace this data in the base executeAction.
        sockRequest.setRequestData((Serializable)getParameterValue(REQUEST_DATA_KEY));
        return request;
       
    }

  

    @Override
    protected Response getResponse(Transport transport, Event event) {
        List<NotificationListener> listeners = transport.getNotificationListeners();
        // Takes the first listener, which is the one registered in populateRequest.
        SocketResponseNotificationListener listener = (SocketResponseNotificationListener)listeners.get(0);
        // This is null if no notification arrived before this call, and in that case the base
        // stores nothing.
        return listener.response;
        
    }

    static class SocketResponseNotificationListener extends AbstractNotificationListener {
        SocketResponse response;
        private Event event;
        SocketResponseNotificationListener(Event event) {
            this.event = event; 
        }
        
        public void handleNotification(EventObject eventObject) {
            // Each notification overwrites the previous one, so the last socket response wins.
            response = (SocketResponse)eventObject.getSource();
        }
        
        public Event getEvent() {
            return this.event;
        }
    }
    
}
