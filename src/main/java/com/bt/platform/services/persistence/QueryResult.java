package com.bt.platform.services.persistence;

/**
 * Base marker interface for the result of a query.
 * 
 */
public interface QueryResult 
{

}
