/*
 * Receives messages from a named JMS channel that may be a queue or a topic. Callers set the
 * channel, and optionally a selector, blocking mode and timeout, before calling start. start
 * resolves the factory and destination through the channel manager and opens the matching
 * connection. Topics, and queues in non-blocking mode, deliver each message through onMessage to
 * listeners registered on DefaultReceiver. A blocking queue instead waits for the caller to pull
 * messages with receiveResponse. stop closes the connection opened by start.
 */
package com.bt.platform.services.transport.jms;

import com.bt.platform.services.transport.DefaultReceiver;
import com.bt.platform.services.transport.Transport;
import com.bt.platform.services.transport.jms.config.MessagingChannelManager;
import com.bt.platform.services.transport.jms.exceptions.JMSTransportException;
import com.bt.platform.utils.logger.Logger;

import java.io.Serializable;
import java.util.EventObject;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

/**
 * The <code>JMSReceiver</code> is a JMS implementation of the <code>Receiver</code>.
 * 
 */

public class JMSReceiver extends DefaultReceiver implements MessageListener {
    private static Logger logger = Logger.getLogger(JMSReceiver.class);
    private String channel = null;
    private String messageSelector = null;
    private Connection connection = null;
    private QueueReceiver receiver;
    private boolean blocking;
    /**
     * -1 means receiveResponse waits with no time limit.
     */
    private long blockingTimeout=-1;

    /**
     * Constructs a <code>JMSReceiver</code> with the specific transport.
     * 
     * @param transport
     */
    public JMSReceiver(Transport transport) {
        super(transport);
    }

    public JMSReceiver(Transport transport, boolean blocking) {
        super(transport);
        this.blocking = blocking;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getMessageSelector() {
        return messageSelector;
    }

    public void setMessageSelector(String messageSelector) {
        this.messageSelector = messageSelector;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public void setBlockingTimeout(long timeout) {
        // Zero or negative values are ignored, so once a positive timeout is set it cannot be
        // turned back to an unlimited wait.
        if (timeout > 0) {
            blockingTimeout = timeout;
        }
    }

    /**
     * Starts receiving on the configured queue or topic channel.
     */
    @Override
    public void start() throws JMSTransportException {
        // Checked before the lookup because every later step is keyed by the channel name.
        if (this.channel == null) {
            throw new IllegalArgumentException("Channel cannot be null.");
        }
        MessagingChannelManager channelManager = this.getChannelManager();
        ConnectionFactory connFactory = null;
        Destination destination = null;

        try {
            connFactory = channelManager.getConnectionFactory(this.channel);
            destination = channelManager.getDestination(this.channel);

        } catch (JMSException e) {
            logger.error(e.getMessage(), e);
            throw new JMSTransportException("Error while retrieving connection factory for channel name " + this.channel
                    + ". Please check channel configurations", e);
        }

        try {
            // The factory and destination must both be queue types or both be topic types. A mixed
            // pair, such as a queue factory with a topic, falls through to the configuration
            // error.
            if (connFactory instanceof QueueConnectionFactory && destination instanceof Queue) {
                QueueConnectionFactory queueConnectionFactory = (QueueConnectionFactory) connFactory;
                Queue queue = (Queue) destination;

                this.setQueueListener(queueConnectionFactory, queue, this.channel);
            } else if (connFactory instanceof TopicConnectionFactory && destination instanceof Topic) {
                TopicConnectionFactory topicConnectionFactory = (TopicConnectionFactory) connFactory;
                Topic topic = (Topic) destination;
                this.addTopicSubscriber(topicConnectionFactory, topic, this.channel);
            } else {
                throw new JMSTransportException("Unable to retrieve connection configuration for channel name " + this.channel,
                        "Unable to retrieve connection configuration for channel name " + this.channel);
            }
        } catch (JMSException e) {
            throw new JMSTransportException("Recieved JMSException : " + e.getMessage(), e);
        }
    }

    /**
     * Works only after start has run on a queue channel, since only setQueueListener assigns
     * receiver.
     */
    public JMSResponse receiveResponse() throws JMSTransportException {
        Message msg;
        try {
            // With a timeout, receive returns null when it expires. The result then wraps null and
            // getResponse returns null.
            if (blockingTimeout > 0) {
                msg = receiver.receive(blockingTimeout);
            } else {
                msg = receiver.receive();
            }
            return new JMSResponseImpl(msg);
        } catch (JMSException e) {
            logger.error(e.getMessage(), e);
            throw new JMSTransportException("Recieved JMSException : " + e.getMessage(), e);
        }
    }

    private void setQueueListener(QueueConnectionFactory queueConnFactory, Queue queue, String channelName) throws JMSException {

        this.connection = queueConnFactory.createQueueConnection();
        // The session is non-transacted with AUTO_ACKNOWLEDGE, so each message counts as
        // acknowledged once receive or the listener call returns.
        QueueSession queueSession = ((QueueConnection) this.connection).createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        if (messageSelector == null) {
            receiver = queueSession.createReceiver(queue);
        } else {
            receiver = queueSession.createReceiver(queue, messageSelector);
        }
        // In blocking mode no listener is attached, so messages wait on the receiver for
        // receiveResponse instead of reaching onMessage.
        if (!blocking) {
            receiver.setMessageListener(this);
        }
        // The connection delivers nothing until it is started, so this comes after the consumer is
        // fully set up.
        this.connection.start();
    }

    private void addTopicSubscriber(TopicConnectionFactory topicConnFactory, Topic topic, String channelName) throws JMSException {
        this.connection = topicConnFactory.createTopicConnection();
        TopicSession topicSession = ((TopicConnection) this.connection).createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        TopicSubscriber subscriber;

        if (messageSelector == null) {
            subscriber = topicSession.createSubscriber(topic);
        } else {
            // noLocal is false, so messages published on this same connection are delivered as
            // well.
            subscriber = topicSession.createSubscriber(topic, messageSelector, false);
        }
        // Topics always use the listener, even when blocking is true.
        subscriber.setMessageListener(this);
        this.connection.start();
    }
 
    /**
     * Protected so a subclass can supply a different channel manager.
     */
    protected MessagingChannelManager getChannelManager() {
        return JMSUtils.getChannelManager();
    }

    /**
     * Closes the connection, if one was opened.
     */
    @Override
    public void stop() {
        try {
            if (this.connection != null) {
                // The field still refers to the closed connection afterwards. A later start opens
                // a new one and replaces it.
                this.connection.close();
            }
        } catch (JMSException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method implements {link javax.jms.MessageListener#onMessage} and notify registered listeners.
     * 
     * @see javax.jms.MessageListener#onMessage(javax.jms.Message)
     */
    public void onMessage(Message responseMessage) {
        logger.debug("Received message " + responseMessage);
        // Each message is wrapped unread. The body is pulled from it only when a listener calls
        // getResponse.
        this.notifyListeners(new EventObject(new JMSResponseImpl(responseMessage)));

    }

    /**
     * Read-only view over one received message, shared by both the listener and the blocking
     * receive paths.
     */
    private static class JMSResponseImpl implements JMSResponse {
        private Message responseMessage = null;

        JMSResponseImpl(Message msg) {
            this.responseMessage = msg;
        }

        @Override
        public Serializable getResponseBody(){
            // Returns the same value as getResponse.
            return getResponse();
        }

        @Override
        public Serializable getResponse() {
            // An ObjectMessage yields its object and a TextMessage its text. Any other message
            // type, a null message or a JMS read error yields null, and the error is logged.
            try {
                if (this.responseMessage instanceof ObjectMessage) {
                    ObjectMessage jmsMessage = (ObjectMessage) this.responseMessage;
                    return jmsMessage.getObject();
                } else if (this.responseMessage instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) this.responseMessage;
                    return textMessage.getText();
                } else {
                    return null;
                }
            } catch (JMSException e) {
                logger.error("JMSException while retrieving the message", e);
                return null;
            }
        }

        @Override
        public Message getJMSMessage() {
            return this.responseMessage;
        }
    }
}
