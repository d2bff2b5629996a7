/*
 * Describes one message to put on an IBM MQ queue: queue manager, queue, host, port and server
 * channel, plus an MQMessage and put options exposed through getters. The setters for reply-to
 * queue and correlation id write both to the inherited JMSRequest fields and to the MQMessage
 * header fields. Several properties have two accessor names that share one field. The inner
 * MQLogMessage copies these values into headers for logging.
 */
package com.bt.platform.services.transport.jms.mq;

import com.bt.platform.services.transport.Request;
import com.bt.platform.services.transport.jms.JMSRequest;
import com.bt.platform.utils.logger.CustomLogMessage;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;

import java.io.Serializable;

public class MQRequest extends JMSRequest implements Request {

    private String queueManagerName;
    private String queueName;
    private String host;
    private String port;
    /**
     * Kept until a non-null channel is set; both channel setters ignore null.
     */
    private String serverChannelName = "SYSTEM.DEF.SVRCONN";
    /**
     * Stays -1 until setOpenOptions is called; stored and returned unchanged.
     */
    private int openOptions = -1;
    
    /**
     * Created with the request and changed in place by the setters; getMQMessage hands out this
     * same object.
     */
    private MQMessage mqMessage = new MQMessage();
    private MQPutMessageOptions pmo = new MQPutMessageOptions();

    public MQRequest() {
    	// An eight-character MQ format name, padded with spaces, that marks the body as string
    	// data.
    	mqMessage.format = "MQSTR   ";
	}

    
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	/**
     * @return Returns the queueManagerName.
     */
    public String getQueueManager() {
        // Alias of getQueueManagerName; both read the same field.
        return queueManagerName;
    }

    /**
     * @return Returns the queueManagerName.
     */
    public String getQueueManagerName() {
        return queueManagerName;
    }

    /**
     * @param queueManagerName The queueManagerName to set.
     */
    public void setQueueManager(String queueManagerName) {
        this.queueManagerName = queueManagerName;
    }

    /**
     * @param queueManagerName The queueManagerName to set.
     */
    public void setQueueManagerName(String queueManagerName) {
        this.queueManagerName = queueManagerName;
    }

    /**
     * @return Returns the serverChannelName.
     */
    public String getServerChannelName() {
        return serverChannelName;
    }

    /**
     * @return Returns the serverChannelName.
     */
    public String getServerChannel() {
        return serverChannelName;
    }

    /**
     * @param serverChannelName The serverChannelName to set.
     */
    public void setServerChannel(String serverChannelName) {
        // Null keeps the current value, so the default channel cannot be cleared.
        if (serverChannelName != null) {
            this.serverChannelName = serverChannelName;
        }
    }

    /**
     * @param serverChannelName The serverChannelName to set.
     */
    public void setServerChannelName(String serverChannelName) {
        if (serverChannelName != null) {
            this.serverChannelName = serverChannelName;
        }
    }

    /**
     * @return Returns the queueName.
     */
    public String getQueueName() {
        return queueName;
    }

    /**
     * @return Returns the queueName.
     */
    public String getQueue() {
        return queueName;
    }

    /**
     * @param queueName The queueName to set.
     */
    public void setQueue(String queueName) {
        this.queueName = queueName;
    }

    /**
     * @param queueName The queueName to set.
     */
    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    /**
     * @return Returns the replyToQueue.
     */
    public String getReplyToQueue() {
        // Reads the MQMessage header, not the inherited field. After a null is passed to the
        // setter, this still shows the earlier value while the parent holds null.
        return mqMessage.replyToQueueName;
    }

    /**
     * @param replyToQueueName The replyToQueue to set.
     */
    public void setReplyToQueue(String replyToQueueName) {
        // The parent receives the value even when it is null; the MQ header changes only for a
        // non-null value.
        super.setReplyToQueueName(replyToQueueName);
        if (replyToQueueName != null) {
            mqMessage.replyToQueueName = replyToQueueName;
        }
    }

    /**
     * @return Returns the replyToQueueManager.
     */
    public String getReplyToQueueManager() {
        return mqMessage.replyToQueueManagerName;
    }

    /**
     * @param replyToQueueManagerName The replyToQueueManager to set.
     */
    public void setReplyToQueueManager(String replyToQueueManagerName) {
        if (replyToQueueManagerName != null) {
            mqMessage.replyToQueueManagerName = replyToQueueManagerName;
        }
    }

    /**
     * @param messageCorrelationId The messageCorrelationId to set.
     */
    public void setMessageCorrelationId(String messageCorrelationId) {
        // Converted with the platform default charset. A null id throws NullPointerException here,
        // before either field changes.
        byte[] bytes = messageCorrelationId.getBytes();
        super.setMessageCorrelationId(messageCorrelationId);
        mqMessage.correlationId = bytes;
    }

    /**
     * @param correlationBytes The messageCorrelationId to set.
     */
    public void setMessageCorrelationId(byte[] correlationBytes) {
        // The string form uses the default charset; the header holds the caller's array itself, so
        // later changes to that array show up in the message.
        super.setMessageCorrelationId(new String(correlationBytes));
        mqMessage.correlationId = correlationBytes;
    }

    public String getChannelName() {
        // Falls back to the queue manager and queue joined by an underscore, e.g. QM1 and ORDERS
        // give QM1_ORDERS; an unset part appears as "null".
        String channelName = super.getChannelName();
        if (channelName == null) {
            channelName = queueManagerName + '_' + queueName;
        }
        return channelName;
    }

    /**
     * @return Returns the openOptions.
     */
    public int getOpenOptions() {
        return this.openOptions;
    }

    /**
     * @param openOptions The openOptions to set.
     */
    public void setOpenOptions(int openOptions) {
        this.openOptions = openOptions;
    }

    /**
     * @return Returns the mqMessage.
     */
    public MQMessage getMQMessage() {
        return mqMessage;
    }

    /**
     * @return Returns the pmo.
     */
    public MQPutMessageOptions getMQMessagePutOptions() {
        return pmo;
    }

    protected void setRequestId(byte[] requestId) {
        // The bytes are turned into a string with the default charset before being stored as the
        // parent's request id.
        super.setRequestId(new String(requestId));
    }


    /**
     * Inner class, so it can only be built from an MQRequest; it reads that request's fields once,
     * at construction.
     */
    public class MQLogMessage extends CustomLogMessage {

        private static final String HEADER_PREFIX = "PROP_";

        public MQLogMessage(String channel, String messageId) {
            super(channel, messageId);

            Serializable message = MQRequest.this.getMessage();

            // A null message still produces a readable placeholder body.
            setBody((message != null) ? message.toString() : "<null message>");

            // Connection headers are added even when their values are null; the headers below are
            // added only when a value is set.
            addHeader("HOST", MQRequest.this.host);
            addHeader("PORT", MQRequest.this.port);
            addHeader("QMGR", MQRequest.this.queueManagerName);
            addHeader("QUEUE", MQRequest.this.queueName);
            addHeader("MQCHANNEL", MQRequest.this.serverChannelName);

            if (MQRequest.this.getRequestId() != null)
                addHeader("REQUESTID", MQRequest.this.getRequestId());

            if (MQRequest.this.getMessageCorrelationId() != null)
                addHeader("CORRELATIONID", MQRequest.this.getMessageCorrelationId());

            // Reply-to headers come from the MQMessage, the same source that getReplyToQueue and
            // getReplyToQueueManager read.
            if (MQRequest.this.mqMessage.replyToQueueManagerName != null)
                addHeader("REPLYTOQMGR", MQRequest.this.mqMessage.replyToQueueManagerName);

            if (MQRequest.this.mqMessage.replyToQueueName != null)
                addHeader("REPLYTOQUEUE", MQRequest.this.mqMessage.replyToQueueName);
        }        
	}
 }
