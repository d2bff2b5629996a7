package com.bt.platform.services.persistence;

import com.bt.platform.services.exceptions.FinderException;

import java.util.List;

/**
 * Callback interface for specifying custom result
 * processing for Queries.
 * 
 */
public interface QueryResultCallback
{
    /**
     * Returns the result
     * @param queryResult
     * @return
     */
    public List getResult(QueryResult queryResult) throws FinderException;

}
