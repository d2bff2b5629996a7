package com.bt.platform.services.business;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntityCollection;
import com.bt.platform.domain.workflow.EntityCollectionWorkflowMessage;
import com.bt.platform.domain.workflow.EntityWorkflowMessage;
import com.bt.platform.services.exceptions.CreateException;
import com.bt.platform.services.exceptions.WorkflowValidationException;

/**
 * Service offers business functionality
 */
public interface CreateService extends BusinessService
{
    /**
     * Create new entity.
     *
     * @param entity entity (detached) to be persisted.
     *
     * @return persistent entity
     *
     * @throws CreateException (unexpected) error during creation of entity
     * @throws WorkflowValidationException (expected) validation errors (thrown when workflow context has validation errors)
     */
    public Entity createEntity(Entity entity) throws CreateException, WorkflowValidationException;

    /**
     * Create new entity with workflow context
     *
     * @param workflowMessage entity (detached) to be persisted with workflow context.
     * @return workflowMessage with persistent entity
     *
     * @throws CreateException (unexpected) error during creation of entity
     * @throws WorkflowValidationException (expected) validation errors (thrown when workflow context has validation errors)
     */
    public EntityWorkflowMessage createEntity(EntityWorkflowMessage workflowMessage) throws CreateException, WorkflowValidationException;

    /**
     * Create entities listed in the collection.
     *
     * @param entities collection of the detached entity-s to be created.
     *
     * @return persistent entities
     *
     * @throws CreateException (unexpected) error during creating the entities
     * @throws WorkflowValidationException (expected) validation errors (thrown when workflow context has validation errors)
     */
    public EntityCollection createEntities(EntityCollection entities) throws CreateException, WorkflowValidationException;

    /**
     * Create entities with workflow context
     *
     * @param workflowMessages collection of the detached entity-s to be created.
     * @return collection of persistent entities
     *
     * @throws CreateException (unexpected) error during creating the entities
     * @throws WorkflowValidationException (expected) validation errors (thrown when workflow context has validation errors)
     */
    public EntityCollectionWorkflowMessage createEntities(EntityCollectionWorkflowMessage workflowMessages) throws CreateException, WorkflowValidationException;
}
