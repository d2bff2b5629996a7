/*
 * Reads data through the PersistenceService chosen by the parent class and publishes the outcome
 * into the process execution context. A read takes one of four routes: native SQL, which may be
 * callable with out-parameter types and an index map taken from the context; an entity lookup by
 * class name and key; a class-name query with a where clause; or a plain query string. The result
 * is stored under a configurable key, and its size under a second key. Query-parameter maps read
 * from the context are cleared after every run, so each invocation needs them placed in the
 * context again.
 */
package com.bt.platform.services.process.actions.persistence;

import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.persistence.PersistenceService;
import com.bt.platform.services.persistence.SQLQuery;
import com.bt.platform.services.persistence.SQLQueryC;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.ParameterDescriptor;
import com.bt.platform.services.process.config.ParameterDescriptors;
import com.bt.platform.services.process.event.Event;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FetchEntityTransitionAction extends PersistenceSupportTransitionAction
{
    /**
     * Context keys used when the QueryResult or QueryResultSize parameters are absent.
     */
    private static final String DEFAULT_QUERY_RESULT_KEY = "_QueryResult";
    private static final String DEFAULT_QUERY_RESULT_SIZE_KEY = "_QueryResultSize";

    private static final String PARAM_QUERY_STRING = "QueryString";
    private static final String PARAM_QUERY_RESULT_KEY = "QueryResult";
    private static final String PARAM_QUERY_RESULT_SIZE_KEY = "QueryResultSize";
    private static final String PARAM_WHERE_CLAUSE = "WhereClause";
    private static final String PARAM_ENTITY_KEY = "EntityKey";

    private static final String PARAM_ISNATIVE_QUERY  = "IsNativeSQL";
    private static final String PARAM_IS_CALLABLE     = "IsCallable";

    @ParameterDescriptors(
    {
        @ParameterDescriptor(name = PARAM_QUERY_STRING,      type = "java.lang.String"),
        @ParameterDescriptor(name = PARAM_QUERY_RESULT_KEY,  type = "java.lang.String"),
        @ParameterDescriptor(name = PARAM_QUERY_RESULT_SIZE_KEY, type = "java.lang.String"),
        @ParameterDescriptor(name = PARAM_WHERE_CLAUSE,      type = "java.lang.String"),
        @ParameterDescriptor(name = PARAM_ENTITY_KEY,        type = "java.lang.String"),
        @ParameterDescriptor(name = PARAM_ISNATIVE_QUERY,    type = "java.lang.String"),
        @ParameterDescriptor(name = PARAM_IS_CALLABLE,       type = "java.lang.String")
    })
    public void executeAction(Event event) throws ProcessExecutionException 
    {
        // The parent picks the persistence service and then calls back into
        // executePersistenceAction below.
        super.executeAction(event);
    }

    protected void executePersistenceAction(Event event, PersistenceService persistenceService) throws ProcessExecutionException 
    {
        String queryResult = getParameterValueAsString(PARAM_QUERY_RESULT_KEY);
        if (queryResult == null) {
            queryResult = DEFAULT_QUERY_RESULT_KEY;
        }
        String queryResultSize = getParameterValueAsString(PARAM_QUERY_RESULT_SIZE_KEY);
        if (queryResultSize == null) {
            queryResultSize = DEFAULT_QUERY_RESULT_SIZE_KEY;
        }
        // Both flags are cast to Boolean, so a String value would throw ClassCastException here; a
        // null flag counts as false.
        Boolean isNative = (Boolean) getParameterValue(PARAM_ISNATIVE_QUERY);
        Boolean isCallable = (Boolean) getParameterValue(PARAM_IS_CALLABLE);
        Map outParams = null;
        Map queryPI = null;
        // Named query parameters shared by every read route; this map is cleared in the finally
        // block once the read ends.
        Map qryParams = (Map) getProcessExecutionContext().getAttribute("QueryParameters");
        Object results = null;
        
        try 
        {
            if(isNative != null && isNative.booleanValue()){
                String queryStr = getParameterValueAsString(PARAM_QUERY_STRING);
                SQLQuery sqlQuery = new SQLQueryC(queryStr, qryParams);
                
                // Callable mode pulls out-parameter types and a positional index map from the
                // context; the index map is applied only when it has at least one entry.
                if(isCallable != null && isCallable.booleanValue()){
                    sqlQuery.setCallable(isCallable.booleanValue());
                    
                    outParams = 
                        (Map) getProcessExecutionContext().getAttribute("OutParameterTypes");
                    sqlQuery.setOutTypes(outParams);
                    
                    queryPI = 
                        (Map) getProcessExecutionContext().getAttribute("QueryParametersIndex");
                    if(queryPI != null && queryPI.size() > 0)
                        sqlQuery.setQueryParameters(queryPI);
                }
                
                results = persistenceService.fetch(sqlQuery);
                
            }
            else{
                // using PK-->EntityName
                Serializable key = (Serializable) getParameterValue(PARAM_ENTITY_KEY);
                // With both a key and a class name the lookup is by primary key, for example key
                // 42 with a class name returns that single entity.
                String entityClassName = getEntityClassName();
                if (key != null && entityClassName != null)
                {
                    results = persistenceService.fetchEntity(entityClassName, key);
                }
                // using Entity Name
                else if (entityClassName != null)
                {
                    // Class name without a key: the where clause may be null, and it is passed on
                    // unchanged with the shared parameters.
                    String queryStr = getParameterValueAsString(PARAM_WHERE_CLAUSE);
                    results = persistenceService.fetchData(entityClassName, queryStr, qryParams);
                }
                // using Query String
                else
                {
                    String queryStr = getParameterValueAsString(PARAM_QUERY_STRING);
                    // Without a class name a QueryString is mandatory; the
                    // IllegalArgumentException is thrown outside the FinderException handler, so
                    // it is not wrapped.
                    if (queryStr == null){
                        throw new IllegalArgumentException("Either of " + PARAM_QUERY_STRING + " or " +
                           "(" + PARAM_ENTITY_KEY + " and " + PARAM_ENTITY_CLASS_NAME + ") parameter is required");
                    }
                    results = persistenceService.fetchData(queryStr, qryParams);
                }
            }
            /*
             * Place result in context with QueryResult parameter
             */
            getProcessExecutionContext().addAttribute(queryResult, results);

            //If result is not a list, add size as 1 to QueryResultSize parameter
            if (results instanceof List)
            {
                // A list result records its element count, for example three rows gives 3; any
                // other result, including a single entity or null, records 1 in the branch below.
                List qryResults = (List) results;
                getProcessExecutionContext().addAttribute(queryResultSize, new Integer(qryResults.size()));
            }
            else{
                //entity object
                getProcessExecutionContext().addAttribute(queryResultSize, new Integer(1));
            }
        }
        catch (FinderException e)
        {
            // Only FinderException is logged and wrapped; runtime exceptions such as
            // ClassCastException propagate as they are.
            logger.error(e.getMessage(), e);
            throw new ProcessExecutionException(e, e.getMessage());
        }
        finally{
            // Runs on success and failure alike, emptying the context's parameter maps so a later
            // action does not reuse stale values.
            if(qryParams != null)
                qryParams.clear();
            if(queryPI != null)
                queryPI.clear();
            if(outParams != null)
                outParams.clear();
        }
    }
}
