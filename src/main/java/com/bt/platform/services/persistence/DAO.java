package com.bt.platform.services.persistence;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.services.exceptions.FinderException;

public interface DAO
{

    /**
     * Fetch the entity was the given Id from the persistent store. 
     * 
     * 
     * @return The retrieved entity instance.
     * 
     * @exception FinderException
     *          If no entity matching the given Id was found in the persistent store.
     *          
     * @see com.bt.platform.domain.model.Entity
     * @see com.bt.platform.domain.model.EntityCollection 
     */
    public  Entity fetchEntity(Entity entity)  
            throws FinderException;
    
    /**
     * convinience method. Same as fetchEntity(com.bt.platform.domain.model.Entity) but
     * accepts an object identifier as a parameter rather than an unitialized Entity object
     * whose object id is set.
     */
    public  Entity fetchEntity(long entityId)
            throws FinderException;

}
