/*
 * Deletes data through the service chosen by the parent class. A non-null Entity parameter is
 * removed by itself; otherwise the Entities list, taken from the parameter or the context, is
 * removed, and with neither nothing happens. Any exception is logged and wrapped.
 */
package com.bt.platform.services.process.actions.persistence;

import com.bt.platform.services.persistence.PersistenceService;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.event.Event;

import java.util.List;

public class RemoveEntityTransitionAction extends PersistenceSupportTransitionAction
{
    protected void executePersistenceAction(Event event, PersistenceService persistenceService) throws ProcessExecutionException 
    {
        try {
            Object entity =  getEntity();
            if (entity != null)
            {
                persistenceService.removeEntity(entity);
            }
            else{
                List entities = getEntities();
                if (entities != null)
                {
                    persistenceService.removeEntities(entities);
                }
            }
        }
        catch(Exception e){
            logger.error(e.getMessage(), e);
            throw new ProcessExecutionException(e, e.getMessage());
        }
        finally{
            // Runs even on failure, so a list left in the context by an earlier step is consumed
            // and not removed twice.
            getProcessExecutionContext().removeAttribute(PARAM_ENTITIES);
        }
    }
}
