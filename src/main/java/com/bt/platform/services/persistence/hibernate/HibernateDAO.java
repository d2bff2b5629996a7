/*
 * Base DAO that runs HQL through a short-lived Hibernate session. fetchEntity(Entity) gets its HQL
 * from getFetchEntityQuery, which subclasses override, and returns the first row that executeQuery
 * produces. executeQuery takes a JDBC connection for the DAO's data source and opens a session on
 * it from the factory registered for that source. It lists the results and closes both the session
 * and the connection afterward. Connection and Hibernate failures become FinderException, and an
 * empty result becomes NoMatchFoundException.
 */
package com.bt.platform.services.persistence.hibernate;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.exceptions.NoMatchFoundException;
import com.bt.platform.services.persistence.AbstractDAO;
import com.bt.platform.services.persistence.DAO;
import com.bt.platform.services.utils.ApplicationContextUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Helper class to facilitate the use of Hibernate based data access.
 *
 */
public abstract class HibernateDAO extends AbstractDAO implements DAO
{
    /**
     * @param entity
     * @return Entity
     * @throws FinderException
     */
    public Entity fetchEntity(Entity entity) throws FinderException
    {
        // Relies on the subclass override below; the base version supplies no query.
        return fetchEntity(getFetchEntityQuery(entity));
    }
    
    /**
     * @param hqlQuery
     * @return Entity
     * @throws FinderException
     */
    protected Entity fetchEntity(String hqlQuery) throws FinderException
    {
        // executeQuery throws instead of returning an empty collection, so next() always has an
        // element here. Only the first row is used, in whatever order the query yields.
        return (Entity)executeQuery(hqlQuery).iterator().next();
    }

    /**
     * @param entity
     * @return String The query to be used for fetching.
     */
    protected String getFetchEntityQuery(Entity entity)
    {
        // Returns null in this class; subclasses supply the HQL for the given entity.
        return null;
    }

    /**
     * @param query
     * @return Collection
     * @throws FinderException
     */
    protected Collection executeQuery(String query) throws FinderException
    {
        Connection conn = null;
        String dataSourceName = getDataSourceName();
                
        try {
            // If the connection cannot be obtained, the SQLException is wrapped as FinderException
            // with code sys.entity.find, and no session is opened.
            conn = getConnection(dataSourceName);
        } catch (SQLException sqle) {
            throw new FinderException(sqle, "sys.entity.find", new Object[] {ApplicationContextUtils.getEntityName()}, "The " + ApplicationContextUtils.getEntityName() + " could not be fetched.");
        }

        SessionFactory sessionFactory = getSessionFactory(dataSourceName);
        // The session runs on the caller-obtained connection rather than one from the factory, so
        // cleanUp must close both.
        Session session = sessionFactory.openSession(conn);
        try {
            Query hqlQuery = session.createQuery(query);
            Collection objectCollection = hqlQuery.list();
            // A null or empty result is treated as a failure and carries the query text in the
            // message.
            if (objectCollection == null || objectCollection.size() == 0) {
                throw new NoMatchFoundException("sys.entity.query.nomatch", new Object[] {ApplicationContextUtils.getEntityName(), query}, "There are no " + ApplicationContextUtils.getEntityName() + " matching the search criterion : " + query);
            }
            
            return objectCollection;
        } catch (HibernateException he) {
            throw new FinderException(he, "sys.entity.search", new Object[] {ApplicationContextUtils.getEntityName()}, "The list of " + ApplicationContextUtils.getEntityName() + " could not be loaded");
        } finally {
            // Runs on success, on a NoMatchFoundException and on a wrapped Hibernate failure.
            cleanUp(conn, session);
        }
    }

    /**
     * Closes the session first, then the connection. Close errors are printed rather than
     * rethrown, so they never replace the exception already in flight.
     */
    private void cleanUp(Connection conn, Session session)
    {
        try {
            if (session != null)
                session.close();
            if (conn != null)
                conn.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected SessionFactory getSessionFactory(String dataSourceName) 
    {
        // Factories come from the shared manager; a data source with no configured factory raises
        // HibernateConfigurationException.
        return HibernateSessionFactoryManager.getInstance().getSessionFactory(dataSourceName);
    }
}
