/*
 * Declares a batch unit of work: create, update and remove of entities, list queries and bulk
 * updates through Query, a settable BatchUpdateCallback, an auto-flush switch, an explicit
 * updateBatch step and close.
 */
package com.bt.platform.services.persistence;

import com.bt.platform.services.exceptions.CreateException;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.exceptions.RemoveException;
import com.bt.platform.services.exceptions.UpdateException;

import java.util.List;

public interface Batch
{
    Object createEntity(Object entity) 
            throws CreateException;
    
    Object updateEntity(Object entity) 
            throws UpdateException;

    void removeEntity(Object entity)
            throws RemoveException;
    
    BatchUpdateCallback getCallback();
    
    void setCallback(BatchUpdateCallback callback);
    
    boolean isAutoFlush();
    
    void setAutoFlush(boolean isAutoFluh);
    
    public List fetch(Query query)
            throws FinderException;
    
    public int executeUpdate(Query query)
            throws UpdateException;
    
    public void updateBatch()
            throws UpdateException;
    
    /**
     * Typed as Object so callers are not bound to any one session class.
     */
    public Object getSession();

    public void close();
}
