/*
 * Writes data through the PersistenceService chosen by the parent class. A non-null UpdateQuery
 * takes precedence: it runs with the context's query parameters, and the affected row count is
 * stored in the context. Otherwise PersistType selects create or update, compared
 * case-insensitively, and any other value, or none, falls back to import. A single Entity
 * parameter is preferred over an Entities list. Every exception is logged and wrapped, and
 * afterwards the Entities context attribute is removed and the query-parameter map is cleared.
 */
package com.bt.platform.services.process.actions.persistence;

import com.bt.platform.services.persistence.PersistenceService;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.ParameterDescriptor;
import com.bt.platform.services.process.config.ParameterDescriptors;
import com.bt.platform.services.process.event.Event;

import java.util.List;
import java.util.Map;

public class PersistEntityTransitionAction extends PersistenceSupportTransitionAction
{
    private static final String CREATE = "CREATE";
    private static final String UPDATE = "UPDATE";

    private static final String PARAM_PERSIST_TYPE = "PersistType";
    private static final String PARAM_UPDATE_QUERY = "UpdateQuery";
    /**
     * Fixed context key for the row count; unlike the fetch action, no parameter overrides it.
     */
    private static final String DEFAULT_ROWS_UPDATED_COUNT = "_RowsUpdatedCount";

    @ParameterDescriptors(
        {
            @ParameterDescriptor(name = PARAM_PERSIST_TYPE, type = "java.lang.String"),
            @ParameterDescriptor(name = PARAM_UPDATE_QUERY, type = "java.lang.String")
        }
    )
    public void executeAction(Event event) throws ProcessExecutionException 
    {
        super.executeAction(event);
    }

    protected void executePersistenceAction(Event event, PersistenceService persistenceService) throws ProcessExecutionException 
    {
        String updateQuery = getParameterValueAsString(PARAM_UPDATE_QUERY);
        Map qryParams = null;
        try 
        {
            // When UpdateQuery is set, PersistType, Entity and Entities are all ignored.
            if (updateQuery != null)
            {
                qryParams = (Map) getProcessExecutionContext().getAttribute("QueryParameters");
                int rowsUpdated = persistenceService.executeUpdate(updateQuery, qryParams);
                // The count is boxed as an Integer, for example 5 for an update touching five
                // rows.
                getProcessExecutionContext().addAttribute(DEFAULT_ROWS_UPDATED_COUNT, new Integer(rowsUpdated));
            }
            else{
                String persistType = getParameterValueAsString(PARAM_PERSIST_TYPE);
                // For example "update" sets only isUpdate, while "merge" or a null type leaves
                // both false and leads to import.
                boolean isCreate = false, isUpdate = false;
                if (persistType != null)
                {
                    isCreate = CREATE.equalsIgnoreCase(persistType);
                    if (!isCreate)
                    {
                        isUpdate = UPDATE.equalsIgnoreCase(persistType);
                    }
                }
                // A single entity wins; the Entities list is consulted only when the Entity
                // parameter is null, and when both are absent nothing is written.
                Object entity = getEntity();
                if (entity != null){
                    if (isCreate)
                    {
                        persistenceService.createEntity(entity);
                    }
                    else if (isUpdate)
                    {
                        persistenceService.updateEntity(entity);
                    }
                    else{
                        persistenceService.importEntity(entity);
                    }
                }
                else{
                    // getEntities falls back to the context attribute when the parameter is unset.
                    List entities = getEntities();
                    if (entities != null)
                    {
                        if (isCreate)
                        {
                            persistenceService.createEntities(entities);
                        }
                        else if (isUpdate)
                        {
                            persistenceService.updateEntities(entities);
                        }
                        else{
                            persistenceService.importEntities(entities);
                        }
                    }
                }
            }
        }
        catch(Exception e){
            // Catches every exception, including runtime ones, and rethrows it as
            // ProcessExecutionException.
            logger.error("Exception in Persisting", e);
            throw new ProcessExecutionException(e, e.getMessage());
        }
        finally{
            if(qryParams != null)
                qryParams.clear();

            // Removes the Entities attribute whether or not it was used or the write failed, so a
            // later action cannot act on the same list again.
            getProcessExecutionContext().removeAttribute(PARAM_ENTITIES);
        }
    }
}
