/*
 * JNDI object factory that turns a stored reference into a cluster-aware queue or topic connection
 * factory, choosing the type by the reference's class name. Each type is built once and then
 * shared through a volatile static field with double-checked locking. Later lookups get that same
 * instance whatever names their own reference carries. A new instance loads its factory list
 * through an InitialContext built from the lookup's environment.
 */
package com.bt.platform.services.transport.jms.mq;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class ClusterAwareConnectionFactoryFactory implements ObjectFactory {

    private volatile static ClusterAwareQueueConnectionFactory queueConnectionFactory;
    private volatile static ClusterAwareTopicConnectionFactory topicConnectionFactory;

    public Object getObjectInstance(java.lang.Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {
        if (obj instanceof Reference) {
            Reference reference = (Reference) obj;

            String className = reference.getClassName();

            // Only the exact queue and topic class names match; any other name, including the XA
            // subclasses' names, reaches the exception below.
            if (className.equals(ClusterAwareQueueConnectionFactory.class.getName())) {
                if (queueConnectionFactory == null) {
                    // The second null check inside the lock stops two threads that both saw null
                    // from building two instances.
                    synchronized (ClusterAwareConnectionFactoryFactory.class) {
                        if (queueConnectionFactory == null) {
                            ClusterAwareQueueConnectionFactory factory = new ClusterAwareQueueConnectionFactory();
                            // The instance is assigned only after its factory list is filled, so
                            // another thread passing the unsynchronized check sees a fully
                            // loaded list.
                            factory.setFromReference(reference, new InitialContext(environment));
                            queueConnectionFactory = factory;
                        }
                    }
                }
                return queueConnectionFactory;
            } else if (className.equals(ClusterAwareTopicConnectionFactory.class.getName())) {
                if (topicConnectionFactory == null) {
                    // Same pattern as the queue branch: a separate field, guarded by the same
                    // class-level lock.
                    synchronized (ClusterAwareConnectionFactoryFactory.class) {
                        if (topicConnectionFactory == null) {
                            ClusterAwareTopicConnectionFactory factory = new ClusterAwareTopicConnectionFactory();
                            factory.setFromReference(reference, new InitialContext(environment));
                            topicConnectionFactory = factory;
                        }
                    }
                }
                return topicConnectionFactory;
            }
        }
        // Reached when the object is not a Reference or its class name matches neither type.
        throw new RuntimeException("Unable to construct ConnectionFactory");
    }
}
