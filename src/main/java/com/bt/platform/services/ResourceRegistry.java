/*
 * Singleton facade over a shared JNDILocator for looking up, binding and unbinding named objects
 * and for opening database connections. Naming failures on lookup and connection paths become
 * ResourceNotFoundException; on bind and unbind they become ConfigurationException. The nested
 * DatabaseConnectionManager caches each DataSource by name, so only the first request for a name
 * goes to JNDI. Later requests draw a fresh connection from the cached DataSource.
 */
package com.bt.platform.services;

import com.bt.platform.domain.exceptions.ConfigurationException;
import com.bt.platform.domain.exceptions.ResourceNotFoundException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;
import javax.sql.DataSource;

public class ResourceRegistry implements Registry
{
    /**
     * Eagerly built single instance; the protected constructor still allows subclasses.
     */
    private static ResourceRegistry instance = new ResourceRegistry();
    /**
     * Static locator used both by the registry methods and by the nested connection manager.
     */
    private static JNDILocator locator = new JNDILocator();

    protected ResourceRegistry()
    {
    }

    public static ResourceRegistry getInstance()
    {
        return instance;
    }

    /**
     * Only a SQLException is wrapped here. The null-name IllegalArgumentException and the
     * manager's own ResourceNotFoundException reach the caller unchanged.
     */
    public Connection getDatabaseConnection(String dataSourceName)
    {
        try
        {
            return DatabaseConnectionManager.getConnection(dataSourceName);
        } catch (SQLException sqle)
        {
            String errorMessage = "The resource " + dataSourceName + " can not be located.";
            throw new ResourceNotFoundException(sqle, "sys.domain.resourcenotfound", new Object []{dataSourceName}, errorMessage);
        }
    }

    public Object lookup(String lookupName)
    {
        try
        {
            return locator.lookup(lookupName);
        } catch (NamingException e)
        {
            String errorMessage = "The resource " + lookupName + " can not be located.";
            throw new ResourceNotFoundException(e, "sys.domain.resourcenotfound", new Object []{lookupName}, errorMessage);
        }
    }

    /**
     * Same as the single-argument lookup, but the locator also receives foreignCtxName; the error
     * message names only lookupName.
     */
    public Object lookup(String lookupName, String foreignCtxName)
    {
        try
        {
            return locator.lookup(lookupName, foreignCtxName);
        } catch (NamingException e)
        {
            String errorMessage = "The resource " + lookupName + " can not be located.";
            throw new ResourceNotFoundException(e, "sys.domain.resourcenotfound", new Object []{lookupName}, errorMessage);
        }
    }

	public void bind(String lookupName, Object object)
	{
		try
		{
			locator.bind(lookupName, object);
		}
		catch (NamingException e)
		{
			// The naming exception is kept as the cause, and its message is reused.
			throw new ConfigurationException(e,e.getMessage());
		}
	}

	public void unbind(String lookupName)
	{
		try
		{
			locator.unbind(lookupName);
		}
		catch (NamingException e)
		{
			throw new ConfigurationException(e,e.getMessage());
		}
	}

    static class DatabaseConnectionManager
    {
        /**
         * Each get and put is atomic, but the check and the put are separate steps. Two threads
         * that miss at once each look up the name, and the later put replaces the earlier entry.
         */
        protected static Map dataSourceCache = Collections.synchronizedMap(new HashMap());

        /**
         * Gets a Connection object from a DataSource (connection pool) with the provided dataSourceName
         *
         * @param dataSourceName The name used to look up the DataSource object from the JNDI tree.
         * @return The Connection object
         * @throws SQLException
         */
        public static Connection getConnection(String dataSourceName) throws SQLException
        {
            if (dataSourceName == null)
            {
                throw new IllegalArgumentException("Datasource lookupName can not be null.");
            }
            if (dataSourceCache.get(dataSourceName) != null)
            {
                return ((DataSource) dataSourceCache.get(dataSourceName)).getConnection();
            }

            DataSource dataSource = null;
            try
            {
                // The object bound under this name must be a DataSource, or the cast throws
                // ClassCastException.
                dataSource = (DataSource) locator.lookup(dataSourceName);
            } catch (NamingException e)
            {
                throw new ResourceNotFoundException("sys.domain.resourcenotfound",
                        new Object []{dataSourceName},
                        "The resource " + dataSourceName + " cannot be located.");
            }
            // A null lookup result is not cached and is reported as not found, like a naming
            // failure.
            if (dataSource != null)
            {
                // This lock is on the looked-up data source, not the map; the map itself is
                // synchronized, so writes for different names do not overlap.
                synchronized (dataSource)
                {
                    dataSourceCache.put(dataSourceName, dataSource);
                }
                return dataSource.getConnection();
            } else
            {
                throw new ResourceNotFoundException("sys.domain.resourcenotfound",
                        new Object []{dataSourceName},
                        "The resource " + dataSourceName + " cannot be located.");
            }
        }
    }

}
