package com.bt.platform.services.transport.jms;

import com.bt.platform.services.transport.Request;
import com.bt.platform.utils.logger.CustomLogMessage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The <code>JMSRequest</code> represents a request message being sent out on configured JMS channel.
 *
 */

public class JMSRequest implements Request {
    private String requestId;
    private Serializable message = null;
    private String channelName = null;
    private String messageCorrelationId;
    private String replyToQueueName;
    /**
     * Null until setProperty is called or a map is supplied, so getProperties can return null. A
     * map passed to the constructor or setter is stored by reference, so later changes by the
     * caller show through.
     */
    private HashMap<String,Object> properties = null;
    private int retryCount;
    private long retryDelay;

    /**
     * Initial capacity of the map that setProperty creates on demand.
     */
    private static final int DEFAULT_PROP_SIZE = 4;
    /**
     * In milliseconds. It is applied whenever a positive retry count is set.
     */
    private static final long DEFAULT_RETRY_DELAY = 2000;
    public static final String JMS_CORRELATION_PROPERTY = "JMSCorrelationID";
    public static final String MESSAGE_CORRELATION_ID = "MessageCorrelationId";
    public static final String MESSAGE_CORRELATION_ASBYTES_ID = "MessageCorrelationAsBytesId";

    /**
     * Constructs blank <code>JMSRequest</code>
     */
    public JMSRequest()
    {
    	
    }
    /**
     * Contructs <code>JMSRequest</code> with the actual message and channel name.
     *
     * @param message
     * @param channelName
     */
    public JMSRequest(Serializable message, String channelName) {
        this.message = message;
        this.channelName = channelName;
    }

    /**
     * Contructs <code>JMSRequest</code> with the actual message, channel name and properties.
     *
     * @param message
     * @param channelName
     * @param properties
     */
    public JMSRequest(Serializable message, String channelName, HashMap<String, Object> properties) {
        this.message = message;
        this.channelName = channelName;
        this.properties = properties;
    }

    /**
     * Return the channel name. Channel name corresponds to queue or topic.
     *
     * @return
     */
    public String getChannelName() {
        return channelName;
    }

    /**
     * Sets the channel name. Channel name corresponds to queue or topic.
      *
     * @param channelName
     */
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Return the Actual Message.
     *
     * @return
     */
    public Serializable getMessage() {
        return message;
    }

    /**
     * Sets the actual message.
     *
     * @param message
     */
    public void setMessage(Serializable message) {
        this.message = message;
    }

    /**
     * Return the message correlation id.
     *
     * @return
     */
    public String getMessageCorrelationId() {
        return this.messageCorrelationId;
    }

    /**
     * Sets the message correlation id. This most common correlation id is <b>JMSCorrelationId</b>;
     *
     * @param messageCorrelationId
     */
    public void setMessageCorrelationId(String messageCorrelationId) {
        this.messageCorrelationId = messageCorrelationId;
    }

    /**
     * Set the correlation key and value for message correlation. This most common correlation id is <b>JMSCorrelationId</b>;
     * @param messageCorrelationKey
     * @param messageCorrelationId
     */
    public void setMessageCorrelationId(String messageCorrelationKey, String messageCorrelationId) {
        // Unlike the one-argument overload, this also stores the id as a message property under
        // the given key.
        this.messageCorrelationId = messageCorrelationId;
        this.setProperty(messageCorrelationKey, messageCorrelationId);
    }

    /**
     * Sets JMS Message properties.
     * @param key
     * @param value
     */
    public void setProperty(String key, Object value) {
        if (properties==null)
        {
            properties = new HashMap<String, Object>(DEFAULT_PROP_SIZE);
        }
        properties.put(key, value);
    }

    /**
     * Return the associated property value for specific key
     * @param key
     * @return
     */
    public Object getProperty(String key) {
        if (this.properties==null)
        {
            return null;
        }
        else
        {
            return properties.get(key);
        }
    }

    /**
     * Return the JMS Message properties
     * @return
     */
    public HashMap<String, Object> getProperties() {
        return properties;
    }

    /**
     * Sets JMS Message properties
     * @param properties
     */
    public void setProperties(HashMap<String, Object> properties) {
        this.properties = properties;
    }

    // Request Interface related  Implementation....

    /* (non-Javadoc)
     * @see com.bt.platform.services.transport.Request#getRequestData()
     */
    @Override
    public Serializable getRequestData() {
        return message;
    }

    /* (non-Javadoc)
     * @see com.bt.platform.services.transport.Request#setRequestData(java.io.Serializable)
     */
    @Override
    public void setRequestData(Serializable requestData) {
        this.setMessage(requestData);
    }

    /**
     * @return the request id
     */
    public String getRequestId() {
        return this.requestId;
    }

    /**
     * @param id
     */
    protected void setRequestId(String id){
        // Protected, so only subclasses and classes in this package can assign the request id.
        this.requestId = id;
    }

    /**
     * @return the replyTo queue name
     */
    public String getReplyToQueueName() {
        return this.replyToQueueName;
    }

    /**
     * @param replyQueueName
     */
    public void setReplyToQueueName(String replyQueueName) {
        this.replyToQueueName = replyQueueName;
    }

    /**
     * @return the retry count
     */
    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * @param retryCount
     */
    public void setRetryCount(int retryCount) {
        // A negative count is stored as 0. A positive count resets the delay to 2000 even if a
        // delay was set earlier: setRetryDelay(500) followed by setRetryCount(3) leaves 2000. Set
        // the count before the delay.
        this.retryCount = retryCount;
        if(retryCount > 0) {
            this.retryDelay = DEFAULT_RETRY_DELAY;
        }
        else {
            this.retryCount = 0; //Initialize retry count to 0.
        }
    }

    /**
     * @return the retry delay
     */
    public long getRetryDelay() {
        return this.retryDelay;
    }

    /**
     * @param retryDelay
     */
    public void setRetryDelay(long retryDelay) {
        // A non-positive delay becomes 2000 only when the retry count is already positive. With a
        // count of 0, a value such as -1 is kept as given.
        this.retryDelay = retryDelay;
        if (retryDelay <= 0) {
            if(this.retryCount > 0) {
                this.retryDelay = DEFAULT_RETRY_DELAY; //Initialize to default value
            }
        }
    }
    
    /**
     * Wraps a JMSRequest to present a CustomLogMessage object dealing with the body and headers of a request.
     *
     */
    public class JMSLogMessage extends CustomLogMessage {

        /**
         * Performs specific construction of jms log message
         * @param channel corresponding to queue or topic
         * @param messageId hidden header.
         */
        public JMSLogMessage(String channel, String messageId) {
            super(channel, messageId);
            // This inner class reads the enclosing request's fields once, at construction, so
            // later changes to the request are not reflected in the log message.
            setBody(message != null ? message.toString() : "<null message>");
            // A header is added only for each field that is not null.
            if (requestId != null)       addHeader("HDR_REQUESTID", requestId);
            if (messageCorrelationId != null)   addHeader("HDR_CORRELATIONID", messageCorrelationId);
            if (replyToQueueName != null)        addHeader("HDR_REPLYTO", replyToQueueName);
            if (properties != null) {
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    // Property values must not be null, because toString on a null value throws
                    // NullPointerException here.
                    addHeader(entry.getKey(), entry.getValue().toString());
                }
            }
        }
    }

}
