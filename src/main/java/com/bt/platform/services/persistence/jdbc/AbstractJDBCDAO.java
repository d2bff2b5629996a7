/*
 * Implements the shared read path for JDBC data access objects. Subclasses supply the SQL
 * statement for a single-entity fetch and the translator that turns result-set rows into entities.
 * This class runs the query, maps the rows, and turns SQL failures or empty results into finder
 * exceptions that carry message keys. The public fetchEntity opens and releases its own connection
 * and statement. The protected overloads that take a PreparedStatement leave that statement and
 * its connection to the caller and close only the result set they open themselves.
 */
package com.bt.platform.services.persistence.jdbc;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.exceptions.NoMatchFoundException;
import com.bt.platform.services.persistence.AbstractDAO;
import com.bt.platform.services.persistence.DAO;
import com.bt.platform.services.utils.ApplicationContextUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

/**
 This class provides the standard JDBC support by implementing the standard features of find and query. The standard services MUST be implemented by extending classes as these MUST be table-specific and therefore subclass specific.
 *
 */
public abstract class AbstractJDBCDAO extends AbstractDAO
    implements DAO {

    /**
     * Opens a connection and asks the subclass for the fetch statement built for this entity. It
     * then fills that same entity from the first row. The statement and connection are released in
     * the finally block whether the fetch succeeds, finds nothing, or fails.
     */
    public Entity fetchEntity(Entity fetchEntity)
        throws FinderException {
        Connection conn = null;
        PreparedStatement queryStatement = null;
        try {
            conn = getConnection();
            queryStatement = getFetchQueryStatement(conn, fetchEntity);
            return fetchEntity(fetchEntity, queryStatement);
        }
        catch (SQLException ex) {
            // An object id of -1 selects the default-form message key, with only the entity name
            // as argument. Any other id takes the other branch. For example, id 42 on an entity
            // named Order yields key sys.entity.find with both values and the text "The Order with
            // id 42 does not exist in the system."
            if (fetchEntity.getObjectId() == -1l) {
                throw new FinderException(ex,
                                          "sys.entity.finddefault",
                                          new Object[] {
                                          fetchEntity.getEntityName()},
                                          "The default form data for the entity " +
                                          fetchEntity.getEntityName() +
                                          " could not be loaded.");
            }
            else {
                throw new FinderException(ex,
                                          "sys.entity.find",
                                          new Object[] {
                                          fetchEntity.getEntityName(),
                                          fetchEntity.getObjectId()
                }, "The " + fetchEntity.getEntityName() +
                                          " with id " + fetchEntity.getObjectId() +
                                          " does not exist in the system.");
            }
        }
        finally {
            // No result set is passed here because the inner fetch closes its own.
            doCleanup(conn, queryStatement, null);
        }
    }

    protected Entity fetchEntity(PreparedStatement queryStatement) throws
        FinderException {
        // Fills the object returned by ApplicationContextUtils.newObject() instead of a
        // caller-supplied entity. The statement stays open for the caller to close.
        return fetchEntity(ApplicationContextUtils.newObject(), queryStatement);
    }

    protected Entity fetchEntity(Entity fetchEntity,
                                 PreparedStatement queryStatement) throws
        FinderException {
        // The translator is obtained from the subclass once per call of this method.
        return fetchEntity(fetchEntity, queryStatement,
                           getResultSetToObjectTranslator());
    }

    protected Entity fetchEntity(PreparedStatement queryStatement, ResultSetToObjectTranslator
                                 resultSetToEntityTranslator) throws FinderException {
        // Combines a fresh target object with a caller-chosen translator.
        return fetchEntity(ApplicationContextUtils.newObject(), queryStatement,
                           resultSetToEntityTranslator);
    }

    /**
     * Runs the query and translates only the first row into the given entity; any further rows are
     * ignored. The statement is not closed here, so whoever created it must release it along with
     * its connection.
     */
    protected Entity fetchEntity(Entity
                                 fetchEntity,
                                 PreparedStatement queryStatement,
                                 ResultSetToObjectTranslator
                                 resultSetToEntityTranslator) throws
        FinderException {
        ResultSet rs = null;
        try {
            rs = queryStatement.executeQuery();
            if (rs.next()) {
                return (Entity) resultSetToEntityTranslator.translateToObject(rs,
                    fetchEntity);
            }
            else {
                // With no row, the object id picks the message key in the same way as in the
                // public fetch.
                if (fetchEntity.getObjectId() == -1l) {
                    throw new NoMatchFoundException(
                        "sys.entity.finddefault",
                        new Object[] {
                        fetchEntity.getEntityName()},
                        "The default form data for the entity " +
                        fetchEntity.getEntityName() +
                        " could not be loaded.");
                }
                else {
                    throw new NoMatchFoundException(
                        "sys.entity.find",
                        new Object[] {
                        fetchEntity.getEntityName(),
                        fetchEntity.getObjectId()
                    }, "The " + fetchEntity.getEntityName() +
                        " with id " + fetchEntity.getObjectId() +
                        " does not exist in the system.");
                }
            }
        }
        catch (SQLException ex) {
            if (fetchEntity.getObjectId() == -1l) {
                throw new FinderException(ex,
                                          "sys.entity.finddefault",
                                          new Object[] {
                                          fetchEntity.getEntityName()},
                                          "The default form data for the entity " +
                                          fetchEntity.getEntityName() +
                                          " could not be loaded.");
            }
            else {
                throw new FinderException(ex,
                                          "sys.entity.find",
                                          new Object[] {
                                          fetchEntity.getEntityName(),
                                          fetchEntity.getObjectId()
                }, "The " + fetchEntity.getEntityName() +
                                          " with id " + fetchEntity.getObjectId() +
                                          " does not exist in the system.");
            }
        }
        finally {
            // Only the result set is closed here. A failure to close it is printed and swallowed,
            // so it does not replace the value or exception already leaving the try block.
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    protected Collection fetchEntities(PreparedStatement queryStatement) throws
        FinderException {
        // Runs a caller-prepared statement with the subclass translator.
        return fetchEntities(queryStatement, getResultSetToObjectTranslator());
    }

    protected Collection fetchEntities(PreparedStatement queryStatement,
                                      ResultSetToObjectTranslator
                                      resultSetToEntityTranslator) throws
        FinderException {
        // Passes null as the query text, so a no-match exception raised on this path carries null
        // where the SQL text would be.
        return fetchEntities(queryStatement, null, resultSetToEntityTranslator);
    }

    /**
     * Used to execute SELECT SQL statemnts
     */
    protected Collection fetchEntities(String
                                      queryStatement)
        throws FinderException {
        // Prepares and runs the given SQL text with the subclass translator.
        return fetchEntities(queryStatement, getResultSetToObjectTranslator());
    }

    /**
     * Used to execute SELECT SQL statemnts
     */
    protected Collection fetchEntities(String queryStatement,
                                      ResultSetToObjectTranslator
                                      resultSetToEntityTranslator) throws
        FinderException {
        Connection conn = null;
        PreparedStatement preparedStatement = null;
        try {
            conn = getConnection();
            // The SQL text is prepared as-is with no parameters bound, so any values must already
            // be part of the string. The same text is passed on for use in the no-match message.
            preparedStatement = conn.prepareStatement(queryStatement);
            return fetchEntities(preparedStatement, queryStatement,
                                resultSetToEntityTranslator);
        }
        catch (SQLException sqle) {
            throw new FinderException(sqle,
                                      "sys.entity.search",
                                      new Object[] {
                                      ApplicationContextUtils.getEntityName()
                },
                                      "The list of " +
                                      ApplicationContextUtils.getEntityName() +
                                      "could not be loaded");
        }
        finally {
            // Closes the statement and connection opened here once the collection is returned or
            // an exception propagates.
            doCleanup(conn, preparedStatement, null);
        }
    }

    /**
     * Translates every row through translateToObjects and turns an empty collection into a
     * NoMatchFoundException. As a result, callers never receive an empty result. queryString is
     * used only in the exception arguments and message.
     */
    private Collection fetchEntities(PreparedStatement queryStatement,
                                       String queryString,
                                       ResultSetToObjectTranslator
                                       resultSetToEntityTranslator) throws
        FinderException {
        ResultSet rs = null;
        try {
            rs = queryStatement.executeQuery();
            Collection objectCollection = resultSetToEntityTranslator.
                translateToObjects(rs);
            // Zero rows, for example from a WHERE clause that matches nothing, is treated as a
            // failure instead of being returned as an empty list.
            if (objectCollection.size() == 0) {
                throw new NoMatchFoundException(
                    "sys.entity.query.nomatch",
                    new Object[] {
                    ApplicationContextUtils.getEntityName(), queryString
                }, "There are no" + ApplicationContextUtils.getEntityName() +
                    "matching the search criterion" +
                    queryString);
            }
            else {
                return objectCollection;
            }
        }
        catch (SQLException ex) {
            throw new FinderException(ex,
                                      "sys.entity.search",
                                      new Object[] {
                                      ApplicationContextUtils.getEntityName()
                },
                                      "The list of " +
                                      ApplicationContextUtils.getEntityName() +
                                      "could not be loaded");
        }
        finally {
            // As in fetchEntity, only the result set is closed, and a close failure is printed
            // instead of thrown.
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException ex1) {
                ex1.printStackTrace();
            }
        }
    }

    /**
     * Subclasses build the single-row query for the given entity on the supplied connection. The
     * public fetchEntity closes both the returned statement and the connection afterwards.
     */
    protected abstract PreparedStatement getFetchQueryStatement(Connection conn,
        Entity fetchEntity) throws
        SQLException;

    /**
     * This object must be implemented as a reusable throw-away, in other words, if an object of type ResultSetToEntityTranslator is kept for X numbers of translations at a time, this object must completely supply all the information required for homogenous translations. If the translator is made generic enough - to handle hetrogenous translations, then the object could be reused in pooling.
     */
    protected abstract ResultSetToObjectTranslator
        getResultSetToObjectTranslator();

    /**
     * Utility method to do cleanup of JDBC resources. This method must not throw any exception.
     */
    protected void doCleanup(Connection conn, Statement stmt, ResultSet rs) {
        // Closes in reverse order of creation: result set, then statement, then connection. Any of
        // the three may be null and is then skipped.
        try {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        }
    }
}
