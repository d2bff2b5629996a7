package com.bt.platform.services.business;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.workflow.EntityWorkflowMessage;
import com.bt.platform.services.exceptions.FinderException;

/**
 * Service offers business functionality
 */
public interface FetchService extends BusinessService
{
    /**
     * Fetch persistent entity
     *
     * @param id entity id.
     *
     * @return entity
     *
     * @throws FinderException (unexpected) error during finding the entity
     */
    public Entity fetchEntity(long id) throws FinderException;

    /**
     * Fetch persistent entity
     *
     * @param entity the entity (can be detached/transient) to be searched
     *
     * @return entity
     *
     * @throws FinderException (unexpected) error during finding the entity
     */
    public Entity fetchEntity(Entity entity) throws FinderException;

    /**
     * Fetch entity with compact workflow context
     *
     * May return compact copies of the entities are returned
     *      - Entities in domestic transaction are not modified.
     *      - Entites in the other transaction may be compacted (dependants are be stripped
     *
     * @param workflowMessage compact entity (may contain workflow context).
     *
     * @return entity
     *
     * @throws FinderException (unexpected) error during finding the entities
     */
    public Entity fetchEntity(EntityWorkflowMessage workflowMessage) throws FinderException;
}
