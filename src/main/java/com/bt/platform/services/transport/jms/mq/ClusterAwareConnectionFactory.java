/*
 * Combines several JNDI-bound connection factories into one that hands out connections
 * round-robin, moving to the next factory when one throws. The JNDI reference carries a
 * comma-separated list of names under the MQCFS address. Resolving the reference fills the list,
 * and binding writes the same string back. Subclasses supply the queue or topic call that opens a
 * connection from the one factory the loop has picked.
 */
package com.bt.platform.services.transport.jms.mq;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSContext;
import javax.jms.JMSException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

public abstract class ClusterAwareConnectionFactory implements Serializable, Referenceable, ConnectionFactory {

    /**
     * Filled by setFromReference in the order the names appear; the round-robin index walks this
     * list.
     */
    private LinkedList<ConnectionFactory> connectionFactories = new LinkedList<ConnectionFactory>();
    /**
     * Next list position to try, shared by all callers and only read or advanced while holding the
     * lock on this instance.
     */
    private int currentIndex = 0;

    private String connFactoryNames;

    // Called by the object factory when the reference is resolved from JNDI
    void setFromReference(Reference reference, InitialContext ic) throws Exception {
        connFactoryNames = (String) reference.get("MQCFS").getContent();
        // Example: "cf/a,cf/b" gives two lookups in that order; StringTokenizer treats adjacent
        // commas as one delimiter, so no empty name is looked up.
        StringTokenizer st = new StringTokenizer(connFactoryNames, ",");

        while (st.hasMoreTokens()) {
            String connFactoryName = st.nextToken();
            Object o = ic.lookup(connFactoryName);
            ConnectionFactory connFactory = (ConnectionFactory) o;
            connectionFactories.add(connFactory);
        }
    }

    // Called when this factory is bound into JNDI
    public Reference getReference() throws NamingException {
        Reference ref = new Reference(getClass().getName(), ClusterAwareConnectionFactoryFactory.class.getName(), null);
        ref.add(0, new StringRefAddr("MQCFS", connFactoryNames));
        return ref;
    }

    public Connection createConnection() throws JMSException {
        // A null user makes the subclass hook use the factory's credential-free call.
        return createConnection(null, null);
    }

    public Connection createConnection(String user, String pass) throws JMSException {

        JMSException exception = null;

        int size = connectionFactories.size();

        // Round-robin over the underlying factories, trying each one at most once
        for (int temp = 0; temp < size; temp++) {
            try {
                ConnectionFactory connectionFactory = null;

                // Only choosing the factory is locked; the connection attempt itself runs
                // unlocked.
                synchronized (this) {
                    // Wraps the index. With two factories, calls start at positions 0, 1, 0, 1,
                    // and a failure at one position moves the same call on to the next.
                    if (currentIndex == size) {
                        currentIndex = 0;
                    }

                    connectionFactory = connectionFactories.get(currentIndex++);
                }

                return createConnection(user, pass, connectionFactory);
            } catch (JMSException e) {
                // Only the latest failure is kept; it is rethrown after each factory has been
                // tried once.
                exception = e;
            }
        }

        throw exception;
    }

    public JMSContext createContext() {
        return null;
    }

    public JMSContext createContext(int sessionMode) {
        return null;
    }

    public JMSContext createContext(String user, String password) {
        return null;
    }

    public JMSContext createContext(String user, String password, int sessionMode) {
        return null;
    }

    protected abstract Connection createConnection(String user, String pass, ConnectionFactory connectionFactory) throws JMSException;
}
