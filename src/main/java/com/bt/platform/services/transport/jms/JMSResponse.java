package com.bt.platform.services.transport.jms;

import com.bt.platform.services.transport.Response;

import java.io.Serializable;

import javax.jms.Message;

/**
 * The <code>JMSResponse</code> represents the response for a JMS message.
 *
 */

public interface JMSResponse extends Response {

    /**
     * @return the JMS reponse message body
     */
    public Serializable getResponse();
    
    /**
     * @return Actual JMS Response
     */
    public Message getJMSMessage();

}
