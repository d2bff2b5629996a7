package com.bt.platform.services.persistence;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.services.ResourceRegistry;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.utils.ApplicationContextUtils;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 
 * The base repository implementation for Data Access Objects. The priority for deciding the 
 * data source is as follows.
 * <br>
 * <ol>
 * <li> Application specific property file.
 * <li> Common property file.
 * <li> default DataSource defined by this class.
 * </ol>
 * 
 *
 */
public abstract class AbstractDAO implements DAO
{
    /**
     * Resolved once when the class is loaded; if the dao data source is not configured, DAOMBeanC
     * throws and AbstractDAO cannot be initialised at all.
     */
    protected final static String defaultDataSource = DAOMBeanRegistry.getInstance().getMBean().getDataSourceName();

	protected Connection getConnection()
		throws SQLException
	{
	    return getConnection(getDataSourceName());
	}
	
    protected Connection getConnection(String lookupName)
        throws SQLException
    {
        return (ResourceRegistry.getInstance().getDatabaseConnection(lookupName));
    }
    
    /**
     * Prefers the persistence service descriptor's dataSourceName and falls back to the class
     * default.
     */
    protected String getDataSourceName()
    {
        String dataSource = null;
        
        // Any failure reading the descriptor is swallowed on purpose, so a missing or broken
        // descriptor silently yields the default data source.
        try
        {
            dataSource = ApplicationContextUtils.getPersistenceServiceDescriptor().getProperty("dataSourceName");
        }
        catch(Exception e)
        {
            
        }
        
        return(dataSource == null ? defaultDataSource : dataSource);
    }
	
	/**
     * convinience method. Same as fetchEntity(com.bt.platform.domain.model.Entity) but
     * accepts an object identifier as a parameter rather than an unitialized Entity object
     * whose object id is set.
     */
    public Entity fetchEntity(long entityId)
            throws FinderException
    {
        // Creates a blank entity from the application context only to carry the id into
        // fetchEntity(Entity).
        Entity entity = ApplicationContextUtils.newObject();
        entity.setObjectId(entityId);
        
        return(fetchEntity(entity));
    }
}
