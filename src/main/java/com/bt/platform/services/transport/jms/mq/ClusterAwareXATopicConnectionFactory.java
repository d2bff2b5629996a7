/*
 * XA topic form: every XA and plain topic method goes through the inherited round-robin loop. The
 * overridden hook always opens an XA topic connection, so createTopicConnection returns one as
 * well. Each underlying factory must implement XATopicConnectionFactory, or the cast throws
 * ClassCastException.
 */
package com.bt.platform.services.transport.jms.mq;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.XAConnection;
import javax.jms.XAJMSContext;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;

public class ClusterAwareXATopicConnectionFactory extends ClusterAwareTopicConnectionFactory implements XATopicConnectionFactory {

    public XATopicConnection createXATopicConnection() throws JMSException {
        return (XATopicConnection) createConnection();
    }

    public XATopicConnection createXATopicConnection(String user, String pass) throws JMSException {
        return (XATopicConnection) createConnection(user, pass);
    }

    public XAConnection createXAConnection() throws JMSException {
        // Plain XA requests are served as XA topic connections, which are also XAConnections.
        return createXATopicConnection();
    }

    public XAConnection createXAConnection(String user, String pass) throws JMSException {
        return createXATopicConnection(user, pass);
    }

    @Override
    protected Connection createConnection(String user, String pass, ConnectionFactory connectionFactory) throws JMSException {
        XATopicConnectionFactory xaConnFactory = (XATopicConnectionFactory) connectionFactory;

        if (user == null) {
            // The topic-specific XA method keeps the later cast to XATopicConnection valid.
            return xaConnFactory.createXATopicConnection();
        }
        return xaConnFactory.createXATopicConnection(user, pass);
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
