package com.bt.platform.services.persistence.hibernate;

import com.bt.platform.utils.logger.Logger;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Helper class to manage <code>Session</code> instances.
 *
 */
public final class HibernateSessionManager
{
    private static Logger logger = Logger.
            getLogger(HibernateSessionManager.class);

    /**
     * Constructs an instance of <code>HibernateSessionManager</code>.
     */
    private HibernateSessionManager()
    {
    }

    /**
     * Returns a <code>Session</code> object managed by this class for the
     * current thread. If a session is already open for the current thread then
     * the same session is used.
     * <p>
     * Note: Proxies returned must be serialized in the context of the object in
     * which they will be reconstituted to a live persistent state.
     * </p>
     *
     * @param dataSourceName Name of the data source.
     * @return An instance of <code>Session</code> object.
     * @throws HibernateException Thrown if there are any errors associated with
     * Hibernate.
     */
    public static Session getSession(String dataSourceName) throws
            HibernateException
    {
        if (dataSourceName == null) {
            dataSourceName = HibernateDelegator.defaultDataSource;
        }

        Map<String, Session> sessions = sessionCtx.get();
        Session session = null;

        if (sessions == null) {
            sessions = new HashMap<String, Session>(8);
            sessionCtx.set(sessions);
        }

        session = sessions.get(dataSourceName);

        // If the current session attached to this thread is missing, disconnected
        // or closed then a new session is created.
        if (session == null || (!session.isConnected()) || (!session.isOpen())) {

            if (session != null && session.isOpen()) {
                session.close();
            }

            if (logger.isDebugEnabled()) {
                logger.debug(
                        "Creating new session for datasource:"
                        + dataSourceName);
            }

            session = createSession(dataSourceName);
            // Cached per thread, so sessions are never shared across threads.
            sessions.put(dataSourceName, session);
        }

        return session;
    }

    /**
     * Returns the default data source session for the current thread.
     *
     * @return An instance of <code>Session</code> object.
     * @throws HibernateException
     */
    public static Session getSession() throws HibernateException
    {
        String dataSourceName = HibernateDelegator.defaultDataSource;

        return getSession(dataSourceName);
    }

    /**
     * Closes the Hibernate session of the default data source for the current
     * thread.
     */
    public static void close()
    {
        String dataSourceName = HibernateDelegator.defaultDataSource;

        close(dataSourceName);
    }

    /**
     * Closes the Hibernate session of the default data source for the current
     * thread.
     *
     * @param issueCommit Should connection commit be attempted for old
     * connection.
     */
    public static void close(boolean issueCommit)
    {
        String dataSourceName = HibernateDelegator.defaultDataSource;

        close(dataSourceName, issueCommit);
    }

    /**
     * Closes Hibernate session for the data source for the current thread.
     *
     * @param dataSourceName Name of the data source.
     */
    public static void close(String dataSourceName)
    {
        close(dataSourceName, false);
    }

    /**
     * Closes Hibernate session for the data source for the current thread.
     *
     * @param dataSourceName Name of the data source.
     * @param issueCommit Should connection commit be attempted for old
     * connection.
     */
    public static void close(String dataSourceName, boolean issueCommit)
    {
        if (dataSourceName == null) {
            dataSourceName = HibernateDelegator.defaultDataSource;
        }

        Map<String, Session> sessions = sessionCtx.get();

        if (sessions != null) {
            Session session = sessions.get(dataSourceName);

            try {
                if (session != null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Closing session for datasource:"
                                + dataSourceName);
                    }

                    // Removed before closing, so a failure below still leaves no stale entry for
                    // the next getSession.
                    sessions.remove(dataSourceName);

                    // Commit must precede closing the connection; otherwise pending work is not
                    // committed here.
                    try {
                        if (issueCommit) {
                            session.connection().commit();
                        }
                    } finally {
                        try {
                            // The connection is closed explicitly before the session; errors are
                            // logged, not thrown.
                            session.connection().close();
                        } finally {
                            session.close();
                        }
                    }
                }
            } catch (Exception ex) {
                logger.error("Exception in closing session for datasource : "
                        + dataSourceName, ex);
            }
        }
    }

    /**
     * Closes all Hibernate sessions for the current thread.
     */
    public static void closeAll()
    {
        Map<String, Session> sessions = sessionCtx.get();

        if (sessions != null) {
            Iterator<Entry<String, Session>> it = sessions.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, Session> entry = it.next();
                String dataSourceName = entry.getKey();
                Session session = entry.getValue();

                try {
                    if (session != null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Closing session for datasource:"
                                    + dataSourceName);
                        }

                        // Removing through the iterator avoids ConcurrentModificationException
                        // while looping the map.
                        it.remove();
                        session.connection().close();
                        session.close();
                    }
                } catch (Exception ex) {
                    logger.error("Exception in closing sessions", ex);
                }
            }
        }
    }

    /**
     * Converts a business object to its serialized form for the default data
     * source.
     *
     * @param o Object to be converted to its serialized form.
     * @return Serialized form of the business object.
     */
    public static Serializable toSerializedForm(Serializable o)
    {
        // Wraps the object so that on deserialization it is reattached to a session of the default
        // data source.
        return new SerializedStub(o, HibernateDelegator.defaultDataSource);
    }

    /**
     * Creates an instance of <code>Session</code>. This method is private as
     * it is used here only.
     *
     * @return An instance of <code>Session</code> object.
     */
    private static Session createSession(String dataSourceName)
    {
        SessionFactory sessionFactory = getSessionFactory(dataSourceName);
        return sessionFactory.openSession();
    }

    private static SessionFactory getSessionFactory(String dataSourceName)
    {
        return HibernateSessionFactoryManager.getInstance().getSessionFactory(
                dataSourceName);
    }

    /**
     * Class used to deserialize the Hibernate proxies into live objects.
     */
    static class SerializedStub implements Serializable
    {
        private Serializable object;
        private String datasourceName;

        /**
         * @param dataSourceName
         * @param object Serializable
         */
        public SerializedStub(Serializable object, String dataSourceName)
        {
            this.object = object;
            this.datasourceName = dataSourceName;
        }

        private Object writeReplace() throws ObjectStreamException
        {
            return this;
        }

        private Object readResolve() throws ObjectStreamException
        {
            Session session = HibernateSessionManager.getSession(datasourceName);
            try {
                // LockMode.NONE reattaches the object to the session without a database lock or
                // version check.
                session.lock(object, LockMode.NONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returned even if reattachment failed, so callers may get a detached object.
            return object;
        }
    }

    /**
     * Session manager context. Sessions are stored per-thread basis.
     */
    private static ThreadLocal<Map<String, Session>> sessionCtx =
            new ThreadLocal<Map<String, Session>>();
}
