package com.bt.platform.services.persistence;

import java.util.List;
import java.util.Map;

/**
 * A persitence query - currently a simple wrapper for a query string
 * and query parameters.
 * 
 */
public interface Query 
{
    public String getQueryString();
    
    public Map<String, Object> getQueryParameters();
    
    public void setQueryParameters(Map<String, Object> queryParameters);
    
    public void addQueryParameter(String name, Object parameter);
    
    public void addQueryParameter(int index, Object parameter);
    
    public Class getReturnType();
    /**
     * Adds a lock for reading a set of records out of the persistence store.
     * The alias name specified here is the one that was associated with the
     * entity.
     * 
     * Once a lock is applied for an entity, no one can perform a database
     * operation until it has been released. For example: If an update query
     * returns the set of employees belonging to a supervisor, then the 
     * persistence delegator should be advised to obtain a lock on the employee
     * entities to avoid <i>separate transactions</i> from making changes to any of
     * these entities until this operation is over.
     * 
     * 
     * @param entityAliasName The <i>assigned</i> alias name.
     */
    public void addReadRepeatableLock(String entityAliasName);
    
    /**
     * @return The names of all the entities that need to be locked.
     * 
     * @see addReadRepeatableLock(String)
     */
    public List<String> getReadRepeatableLocks();
    
    public QueryResultCallback getQueryResultCallback();
    
    public void setMaxRows(int maxRows);
    
    public int getMaxRows();
}
