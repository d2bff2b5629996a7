/*
 * Wraps an event so it can be sent to a remote process engine over RMI. If the event's request
 * implements RemoteRequest, writeObject swaps in its replace() result before default serialization
 * and readObject swaps in resolve() on the receiving side. After the call returns, setResponse
 * hands the remote response to that request.
 */
package com.bt.platform.services.process.impl.rmi;

import com.bt.platform.services.process.event.AbstractEvent;
import com.bt.platform.services.process.event.Event;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class RemoteEventRequest implements Serializable {

	private static final long serialVersionUID = -9026145365021760137L;
	private AbstractEvent event;
    

    RemoteEventRequest(AbstractEvent event) {
        this.event = event;
    }
    
 
    public Event getEvent() {
        return event;
    }
    
    /**
     * Reaches the request only if the event currently holds a RemoteRequest; on the sending side
     * writeObject has already set it to replace()'s result.
     */
    void setResponse(RemoteEventResponse response) {
        Object request = event.getRequest();
        if (request instanceof RemoteRequest) {
            ((RemoteRequest)request).response(response);
        }
    }
    
    private void writeObject(ObjectOutputStream out) throws  IOException {
        Object request = event.getRequest();
        if (request instanceof RemoteRequest) {
            event.setRequest(((RemoteRequest)request).replace());
        }
        out.defaultWriteObject();
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        Object request = event.getRequest();
        if (request instanceof RemoteRequest) {
            event.setRequest(((RemoteRequest)request).resolve());
        }
    }

}
