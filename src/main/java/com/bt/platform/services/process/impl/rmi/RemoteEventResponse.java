/*
 * Immutable status and reply pair that RemoteEventSubscriber builds from a locally run event and
 * returns to the caller over RMI.
 */
package com.bt.platform.services.process.impl.rmi;

import java.io.Serializable;

public final class RemoteEventResponse implements Serializable {

	private static final long serialVersionUID = 8483900917692969671L;
	private String status;
    private Object reply;
    
    RemoteEventResponse(String status, Object reply) {
        this.status = status;
        this.reply = reply;
    }
    
    public String getStatus() {
        return status;
    }

    public Object getReply() {
        return reply;
    }

}
