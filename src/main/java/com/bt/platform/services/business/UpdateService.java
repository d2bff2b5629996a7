package com.bt.platform.services.business;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.workflow.EntityWorkflowMessage;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.exceptions.UpdateException;
import com.bt.platform.services.exceptions.WorkflowValidationException;

/**
 * Service offers business functionality
 */
public interface UpdateService extends BusinessService
{
    /**
     * Update entity.
     * Forced no deVerse incrementing.
     *
     * @param entity entity instance to update.
     *
     * @return entity returns updated persistent entity
     *
     * @throws UpdateException (unexpected) error during update of a entity
     * @throws FinderException (unexpected) error during finding the entity which has to be updated
     * @throws WorkflowValidationException (expected) validation errors (thrown when workflow context has validation errors)
     */
    public Entity updateEntity(Entity entity) throws UpdateException, FinderException, WorkflowValidationException;

    /**
     * Update entity.
     *
     * @param entity entity instance to update
     * @param incrementEntityVerse if flag is 'true' the entity deVerse will be implicitly increased,
     *                             if flag is 'false' the entity deverse is not changed
     *
     * @return entity returns updated persistent entity
     *
     * @throws UpdateException (unexpected) error during update of a entity
     * @throws FinderException (unexpected) error during finding the entity
     * @throws WorkflowValidationException (expected) validation errors (thrown when workflow context has validation errors)
     */
    public Entity updateEntity(Entity entity, boolean incrementEntityVerse) throws UpdateException, FinderException, WorkflowValidationException;


    /**
     * Update entity with compact workflow context
     *
     * @param workflowMessage compact entity to be updated with workflow context.
     *
     * @return workflow context with compact entity instance
     *
     * @throws UpdateException (unexpected) error during update of a entity
     * @throws WorkflowValidationException (expected) validation errors (thrown when workflow context has validation errors)
     */
    public EntityWorkflowMessage updateEntity(EntityWorkflowMessage workflowMessage) throws UpdateException, FinderException, WorkflowValidationException;
}
