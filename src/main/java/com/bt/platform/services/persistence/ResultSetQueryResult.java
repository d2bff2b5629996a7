package com.bt.platform.services.persistence;

import java.sql.ResultSet;

/**
 * Query result containg a ResultSet
 * 
 *
 */
public interface ResultSetQueryResult extends QueryResult
{
    public ResultSet getQueryResultSet();

}
