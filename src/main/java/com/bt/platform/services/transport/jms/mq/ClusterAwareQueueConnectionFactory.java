/*
 * Queue form of the round-robin factory: the public queue methods run through the base class's
 * failover loop, and the hook opens a queue connection on whichever underlying factory the loop
 * picked.
 */
package com.bt.platform.services.transport.jms.mq;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

public class ClusterAwareQueueConnectionFactory extends ClusterAwareConnectionFactory implements QueueConnectionFactory {

    public QueueConnection createQueueConnection() throws JMSException {
        return (QueueConnection) createConnection();
    }

    public QueueConnection createQueueConnection(String name, String pass) throws JMSException {
        return (QueueConnection) createConnection(name, pass);
    }

    protected Connection createConnection(String user, String pass,
            ConnectionFactory connectionFactory) throws JMSException {
        // A null user picks the credential-free call; a non-null user with a null password still
        // uses the two-argument form.
        if (user == null) {
            return ((QueueConnectionFactory) connectionFactory).createQueueConnection();
        }
        return ((QueueConnectionFactory) connectionFactory).createQueueConnection(user, pass);
    }
}
