package com.bt.platform.services.business;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntityCollection;
import com.bt.platform.domain.workflow.EntityCollectionWorkflowMessage;
import com.bt.platform.domain.workflow.EntityWorkflowMessage;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.exceptions.RemoveException;
import com.bt.platform.services.exceptions.WorkflowValidationException;

/**
 * Service offers business functionality
 */
public interface RemoveService extends BusinessService
{
    /**
     * Remove entity.
     *
     * @param entity entity (detached or persistent) implementing at least FetchableIdentifiable (FindableEntity).
     * If entity is detached its IdentifiableEntity.Identity is used to locate persistent entity.
     *
     * @return entity returns persistent entity which has deVerse removed.
     *
     * @throws RemoveException (unexpected) error during removal of entity
     */
    public Entity removeEntity(Entity entity) throws RemoveException, FinderException;

    /**
     * Remove entity with compact workflow context
     *
     * @param workflowMessage compact entity to be removed (may contain workflow context).
     *
     * @return workflow context with the entity marked as removed
     *
     * @throws FinderException (unexpected) error during finding the entities to be removed
     * @throws RemoveException (unexpected) error during updating the entity state to removed
     */
    public EntityWorkflowMessage removeEntity(EntityWorkflowMessage workflowMessage) throws RemoveException, FinderException;

    /**
     * Remove entities listed in the collection.
     *
     * @param collection entities to remove.
     *
     * @return entity collection with entity set marked as REMOVED each entity has deVerse removed.
     *
     * @throws RemoveException (unexpected) error during updating the entity states to removed
     * @throws FinderException (unexpected) error during finding the entities to be removed
     * @throws WorkflowValidationException (expected) validation errors (thrown when workflow context has validation errors)
     */
    public EntityCollection removeEntities(EntityCollection collection) throws RemoveException, FinderException, WorkflowValidationException;


    /**
     * Remove entity with compact workflow context
     *
     * @param workflowMessage entity (detached or persistent)extends from HasWorkflowContext and implementing at last
     *                        FetchableIdentifiable (FindableEntity)
     *
     * @return workflowContext context with the entity copy with state changed to removed.
     *
     * @throws FinderException (unexpected) error during finding the entities to be removed
     * @throws WorkflowValidationException (expected) validation errors (thrown when workflow context has validation errors)
     * @throws RemoveException (unexpected) error during updating the entity state to removed
     */
    public EntityCollectionWorkflowMessage removeEntities(EntityCollectionWorkflowMessage workflowMessage) throws RemoveException, FinderException, WorkflowValidationException;

}
