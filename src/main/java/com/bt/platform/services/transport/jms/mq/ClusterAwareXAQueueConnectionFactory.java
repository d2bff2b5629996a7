/*
 * XA queue form: every XA and plain queue method goes through the inherited round-robin loop. The
 * overridden hook always opens an XA queue connection, so even createQueueConnection returns one,
 * since XAQueueConnection is a QueueConnection. Each underlying factory must implement
 * XAQueueConnectionFactory, or the cast throws ClassCastException.
 */
package com.bt.platform.services.transport.jms.mq;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.XAConnection;
import javax.jms.XAJMSContext;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;

public class ClusterAwareXAQueueConnectionFactory extends ClusterAwareQueueConnectionFactory implements XAQueueConnectionFactory {

    public XAQueueConnection createXAQueueConnection() throws JMSException {
        return (XAQueueConnection) createConnection();
    }

    public XAQueueConnection createXAQueueConnection(String user, String pass) throws JMSException {
        return (XAQueueConnection) createConnection(user, pass);
    }

    public XAConnection createXAConnection() throws JMSException {
        // Plain XA requests are served as XA queue connections, which are also XAConnections.
        return createXAQueueConnection();
    }

    public XAConnection createXAConnection(String user, String pass) throws JMSException {
        return createXAQueueConnection(user, pass);
    }

    @Override
    protected Connection createConnection(String user, String pass, ConnectionFactory connectionFactory) throws JMSException {
        // This cast covers every call path through this class, plain queue methods included.
        XAQueueConnectionFactory xaConnFactory = (XAQueueConnectionFactory) connectionFactory;

        if (user == null) {
            // Uses the queue-specific XA method here as below, so the result casts
            // to XAQueueConnection.
            return xaConnFactory.createXAQueueConnection();
        }
        return xaConnFactory.createXAQueueConnection(user, pass);
    }

    @Override
    public XAJMSContext createXAContext() {
        return null;
    }

    @Override
    public XAJMSContext createXAContext(String userName, String password) {
        return null;
    }
}
