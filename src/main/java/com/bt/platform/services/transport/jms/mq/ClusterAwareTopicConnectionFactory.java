/*
 * Topic form of the round-robin factory: the public topic methods run through the base class's
 * failover loop, and the hook opens a topic connection on whichever underlying factory the loop
 * picked.
 */
package com.bt.platform.services.transport.jms.mq;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

public class ClusterAwareTopicConnectionFactory extends ClusterAwareConnectionFactory implements TopicConnectionFactory {

    public TopicConnection createTopicConnection() throws JMSException {
        return (TopicConnection) createConnection();
    }

    public TopicConnection createTopicConnection(String name, String pass) throws JMSException {
        return (TopicConnection) createConnection(name, pass);
    }

    protected Connection createConnection(String user, String pass, ConnectionFactory connectionFactory) throws JMSException {
        // Chooses by user alone: null means no credentials, even if a password was given.
        if (user == null) {
            return ((TopicConnectionFactory) connectionFactory).createTopicConnection();
        }
        return ((TopicConnectionFactory) connectionFactory).createTopicConnection(user, pass);
    }
}
