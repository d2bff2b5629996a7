/*
 * Exception raised when an event cannot be generated; it keeps the request and channel name
 * involved and passes the cause and message to BaseException.
 */
package com.bt.platform.services.process.event;

import com.bt.platform.domain.exceptions.BaseException;

public class EventGenerationException extends BaseException {
	
    private Object request;
    
    private String channel;

    public EventGenerationException(Object request, String channel, Throwable cause, String message) {
        super(cause, message);
        this.request = request;
        this.channel = channel;
    }

    /**
     * Gets the requestObject which resulted in failure
     * 
     * @return the request object
     */
    public Object getRequest() {
        return request;
    }
    
    public String getChannel() {
        return channel;
    }
    
   
}
