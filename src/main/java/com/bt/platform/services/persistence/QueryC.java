package com.bt.platform.services.persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mutable and not synchronised; parameter and lock collections are created lazily and stay null
 * until first used.
 */
public class QueryC implements Query
{
    private Class entity;
    
    private String queryString;
    
    private Map<String, Object> parameters;
    
    private Class returnType;
    
    private List<String> readRepeatableLocks;
    
    private QueryResultCallback callback;
    
    /**
     * -1 is the initial value when setMaxRows has not been called.
     */
    private int maxRows = -1;
    
    /**
     * Use this constructor if the query string is just an <code>EJB QL</code>
     * string.
     */
    public QueryC(String queryString, Map<String, Object> parameters)
    {
        this.queryString = queryString;
        // A null map leaves parameters null; a non-null map is kept by reference, not copied, so
        // later additions change the caller's map.
        if(parameters != null)
        {
            setQueryParameters(parameters);
        }
    }
    
    /**
     * Use this constructor if the query is just an <code>EJB QL</code>
     * string without any parameters.
     */
    public QueryC(String queryString)
    {
        this(queryString, null);
    }
    
    /**
     * This is a constructor for a simple HQL query that involves
     * only parameter.  
     */
    public QueryC(String hql, String parameterName, Object parameterValue)
    {
        // Goes through addQueryParameter, so the parameter map always exists after this
        // constructor.
        this.queryString = hql;
        
        addQueryParameter(parameterName, parameterValue);
    }
	
    /**
     * Use this constructors if your query is a domain entity.
     * 
     * @param entityType The domain entity
     * @param parameters The parameters
     */
    public QueryC(Class entityType, Map<String, Object> parameters)
    {
        this.entity = entityType;
        if(parameters != null)
        {
            setQueryParameters(parameters);
        }
    }
    
    /* (non-Javadoc)
     * @see com.bt.platform.services.persistence.Query#getQueryString()
     */
    public String getQueryString()
    {
        return(queryString);
    }

    /* (non-Javadoc)
     * @see com.bt.platform.services.persistence.Query#getQueryParameters()
     */
    public Map<String, Object> getQueryParameters()
    {
        return(parameters);
    }
    
    /**
     * Add one parameter to an existing set of query parameters.
     * @param name
     * @param parameter
     */
    public void addQueryParameter(String name, Object parameter)
    {
        if(parameters == null)
        {
            // Created on first use; later puts with the same name replace the earlier value.
            parameters = new HashMap<String, Object>(4);
        }
        
        parameters.put(name, parameter);
    }

    public QueryC(Class entityType)
    {
        this(entityType, null);
    }
    /* (non-Javadoc)
     * @see com.bt.platform.services.persistence.Query#setQueryParameters(java.util.Map)
     */
	public void setQueryParameters(Map<String, Object> map)
	{
		// Replaces any parameters added earlier; passing null clears them.
		parameters = map;
	}

	public Class getEntityType()
	{
	    return(entity);
	}
	
    /* (non-Javadoc)
     * @see com.bt.platform.services.persistence.Query#getReturnType()
     */
    public Class getReturnType()
    {
        return returnType;
    }

    public void setReturnType(Class returnType)
    {
        this.returnType = returnType;
    }

    /**
     * Add one parameter to an existing set of query parameters.
     * @param index
     * @param parameter
     */
    public void addQueryParameter(int index, Object parameter)
    {
        if(parameters == null)
        {
            parameters = new HashMap<String, Object>(4);
        }
        
        // Positional parameters are keyed by the index as text, so index 2 is stored under "2" and
        // shares the map with named parameters.
        parameters.put(Integer.valueOf(index).toString(), parameter);
    }
    
    public void addReadRepeatableLock(String entityAliasName)
    {
        if(readRepeatableLocks == null)
        {
            readRepeatableLocks = new ArrayList<String>();
        }
        readRepeatableLocks.add(entityAliasName);
    }

    public List<String> getReadRepeatableLocks()
    {
        // Null until a lock has been added.
        return readRepeatableLocks;
    }

    public QueryResultCallback getQueryResultCallback()
    {
        return callback;
    }
    
    public void setQueryResultCallback(QueryResultCallback callback)
    {
        this.callback = callback;
    }
    
    public void setMaxRows(int maxRows)
    {
        this.maxRows = maxRows; 
    }
    
    public int getMaxRows()
    {
        return maxRows;
    }
}
