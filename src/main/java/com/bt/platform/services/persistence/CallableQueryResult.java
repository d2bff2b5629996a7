package com.bt.platform.services.persistence;

import java.sql.CallableStatement;

/**
 * Query result for a stored procedure.
 * 
 *
 */
public interface CallableQueryResult extends QueryResult
{
    public CallableStatement getCallableStatement();
}
