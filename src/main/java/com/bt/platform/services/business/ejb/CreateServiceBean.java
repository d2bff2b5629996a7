package com.bt.platform.services.business.ejb;

import com.bt.platform.domain.application.ApplicationContext;
import com.bt.platform.domain.exceptions.ValidationException;
import com.bt.platform.domain.model.Auditable;
import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntityCollection;
import com.bt.platform.domain.model.User;
import com.bt.platform.domain.workflow.EntityCollectionWorkflowMessage;
import com.bt.platform.domain.workflow.EntityWorkflowMessage;
import com.bt.platform.services.business.CreateService;
import com.bt.platform.services.exceptions.CreateException;
import com.bt.platform.services.exceptions.TransactionRollbackException;
import com.bt.platform.services.exceptions.WorkflowValidationException;
import com.bt.platform.services.utils.ApplicationContextUtils;
import com.bt.platform.utils.utilities.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides the basic implementations for various creation flows.
 * Subclasses can hook into each flow through the before/after create methods.
 */

public class CreateServiceBean
        extends AbstractBusinessServiceBean
        implements CreateService {

    /**
     * Creates a single Entity.
     *
     * This functionality does <br>
     * - Before create hook<br>
     * - Create Entity functionality here <br>
     * - After create hook
     *
     * @param entity An entity object
     * @throws CreateException For any Business failures in executing
     */
    @Override
    public Entity createEntity(Entity entity) throws CreateException, WorkflowValidationException {
        // Rejected before the try block because the rollback handler calls entity.getEntityName().
        if (entity == null) {
            throw new IllegalArgumentException("Unable to create Entity. The Entity passed is null.");
        }

        // The order is before hook, then persist, then after hook. Each step's return value
        // replaces the entity, so a hook may substitute another instance.
        try {
            entity = beforeCreate(entity);
            entity = createEntityInternal(entity);
            return afterCreate(entity);
        }
        catch (TransactionRollbackException txne) {
            // Persistence failures arrive wrapped in TransactionRollbackException. Rollback is
            // marked first, then the cause is unwrapped so callers see CreateException or
            // WorkflowValidationException rather than the wrapper.
            ctx.setRollbackOnly();
            Throwable causedBy = txne.getCause();
            if (causedBy instanceof CreateException) {
                throw (CreateException) causedBy;
            } else if (causedBy instanceof WorkflowValidationException) {
                throw (WorkflowValidationException) causedBy;
            } else
            if (causedBy instanceof ValidationException) {
                throw new WorkflowValidationException(causedBy, "Unable to create Entity : Domain Validation Exception");
            }
            // Any other cause becomes a CreateException naming the entity as it stood after the
            // last hook that completed.
            throw new CreateException(causedBy, "Unable to Create Entity: " + entity.getEntityName());
        }
        catch (ValidationException ve) {
            // Validation failures thrown directly by the hooks are converted here without touching
            // the rollback flag.
            throw new WorkflowValidationException(ve, "Unable to create Entity : Domain Validation Exception");
        }
    }

    /**
     * The default hook returns its input unchanged. An override's return value is what gets
     * persisted.
     */
    protected Entity beforeCreate(Entity entity) throws CreateException, WorkflowValidationException,
            ValidationException {
        return entity;
    }

    /**
     * Final, so every create path gets audit stamping. Every persistence exception is wrapped so
     * that the callers' rollback handling applies.
     */
    protected final Entity createEntityInternal(Entity e) throws CreateException {
        // Stamped after beforeCreate, so audit fields set by a hook are overwritten.
        trackCreate(e);
        try {
            return getPersistenceService().createEntity(e);
        }
        catch (Exception ex) {
            throw new TransactionRollbackException(ex, ex.getMessage());
        }
    }

    /**
     * The default hook returns the persisted entity unchanged. An override's return value is what
     * the caller receives.
     */
    protected Entity afterCreate(Entity entity) throws CreateException, WorkflowValidationException,
            ValidationException {
        return entity;
    }

    /**
     * Only Auditable entities are stamped. Creation and last-modified receive the same Calendar
     * object, in the preferences' time zone. The user fields stay unset when there is no current
     * user.
     */
    protected void trackCreate(Entity entity) {
        if (entity instanceof Auditable) {
            Auditable auditable = (Auditable) entity;
            Calendar now = DateUtils.now(ApplicationContextUtils.getApplicationPreferences().getTimeZone());
            auditable.setCreationTimestamp(now);
            auditable.setLastModifiedTimestamp(now);
            User user = ApplicationContext.getCurrentUser();
            if (user != null) {
                auditable.setCreatedByUser(user);
                auditable.setLastModifiedByUser(user);
            }
        }
    }

    /**
     * Creates the Entity carried by an EntityWorkflowMessage.
     *
     * This functionality does <br>
     * - Before create hook<br>
     * - Create Entity functionality here <br>
     * - After create hook
     *
     * @see com.bt.platform.domain.workflow.EntityWorkflowMessage
     * @param msg An EntityWorkflowMessage object
     * @throws CreateException For any problems in applying any business logic
     */
    @Override
    public EntityWorkflowMessage createEntity(EntityWorkflowMessage msg) throws CreateException,
            WorkflowValidationException {
        // The message and its entity must both be non-null, because the error paths dereference
        // getEntity().
        if (msg == null || msg.getEntity() == null) {
            throw new IllegalArgumentException("Unable to create Entity. The Entity passed is null.");
        }

        EntityWorkflowMessage workflowMessage = null;
        try {
            workflowMessage = beforeCreate(msg);
            // The message's entity is replaced by the instance returned from persistence.
            workflowMessage.setEntity(createEntityInternal(workflowMessage.getEntity()));
            return afterCreate(workflowMessage);
        }
        catch (TransactionRollbackException txne) {
            ctx.setRollbackOnly();
            Throwable causedBy = txne.getCause();
            if (causedBy instanceof CreateException) {
                throw (CreateException) causedBy;
            } else if (causedBy instanceof WorkflowValidationException) {
                throw (WorkflowValidationException) causedBy;
            } else
            if (causedBy instanceof ValidationException) {
                throw new WorkflowValidationException(causedBy, "Unable to create Entity :Domain Validation Exception ");
            }
            throw new CreateException(causedBy, "Unable to Create Entity:" + workflowMessage.getEntity().getEntityName());
        }
        catch (ValidationException ve) {
            // beforeCreate may fail before workflowMessage is assigned
            EntityWorkflowMessage failedMessage = workflowMessage != null ? workflowMessage : msg;
            throw new WorkflowValidationException(ve, "Unable to create Entity :Domain Validation Exception :" + failedMessage.getEntity().getEntityName());
        }
    }


    /**
     * Before Create Logic
     * Hook invoked before the Entity carried by the message is created.
     *
     * @param msg the EntityWorkflowMessage
     * @throws CreateException For any problems in applying Business Logic
     * @see com.bt.platform.domain.workflow.EntityWorkflowMessage
     * @see #beforeCreate(com.bt.platform.domain.model.Entity)
     */
    protected EntityWorkflowMessage beforeCreate(EntityWorkflowMessage msg) throws CreateException,
            WorkflowValidationException, ValidationException {
        return msg;
    }

    /**
     * After Create Logic
     * -------------------------
     *  Any Post Processing logic exists here.
     *  (The created 'Entity' object is available in the passed EntityWorkflowMessage object)
     *
     * @param msg the entityWorkflowMessage object
     * @throws CreateException In case of Business failures while applying Logic
     * @see #createEntity(com.bt.platform.domain.model.Entity)
     * @see #createEntity(com.bt.platform.domain.workflow.EntityWorkflowMessage)
     * @see #afterCreate(com.bt.platform.domain.model.Entity)
     * @see com.bt.platform.domain.workflow.EntityWorkflowMessage
     */
    protected EntityWorkflowMessage afterCreate(EntityWorkflowMessage msg) throws CreateException,
            WorkflowValidationException, ValidationException {
        return msg;
    }


    /**
     * A bulk Entity Create functionality
     * ----------------------------------
     * - Before create hooks for the collection and each Entity
     * - Create Entity functionality here
     * - After create hooks for each Entity and the collection
     *
     * @param entities the entities to create
     * @throws CreateException           For any problems in applying Business Logic
     * @throws IllegalArgumentException  When the collection passed is null
     * @see #beforeCreate(com.bt.platform.domain.model.Entity) beforeCreate(Entity)
     */
    @Override
    public EntityCollection createEntities(EntityCollection entities) throws CreateException,
            WorkflowValidationException {
        // Rejected up front because the rollback handler calls entities.getEntityName().
        if (entities == null) {
            throw new IllegalArgumentException("Unable to create Entity Collection. The Entity Collection passed is null.");
        }

        try {
            // The order is collection before hook, then per-entity before hooks and one batch
            // persist, then per-entity after hooks, then the collection after hook.
            entities = beforeCreateEntities(entities);
            entities = createEntitiesInternal(entities);

            // After Create Logic
            return afterCreateEntities(entities);
        }
        catch (TransactionRollbackException txne) {
            ctx.setRollbackOnly();
            Throwable causedBy = txne.getCause();
            if (causedBy instanceof CreateException) {
                throw (CreateException) causedBy;
            } else if (causedBy instanceof WorkflowValidationException) {
                throw (WorkflowValidationException) causedBy;
            } else
            if (causedBy instanceof ValidationException) {
                throw new WorkflowValidationException(causedBy, "Unable to create Entity Collection : Domain Validation Exception");
            }
            throw new CreateException(causedBy, "Unable to create Entity Collection of type : " + entities.getEntityName());
        }
        catch (ValidationException ve) {
            throw new WorkflowValidationException(ve, "Unable to create Entity Collection : Domain Validation Exception");
        }
    }

    /**
     * The default collection hook returns its input unchanged.
     */
    protected EntityCollection beforeCreateEntities(EntityCollection entities) throws CreateException,
            WorkflowValidationException, ValidationException {
        return entities;
    }

    /**
     * Final, so bulk creates always use the batch persistence service and always get audit
     * stamping.
     */
    protected final EntityCollection createEntitiesInternal(EntityCollection entities) throws CreateException,
            WorkflowValidationException, ValidationException {
        // All per-entity before hooks and audit stamps run before anything is persisted. A hook
        // failure therefore means this call has written nothing.
        // A hook may return another instance, so the collection is refilled with what the hooks
        // returned.
        List<Entity> created = new ArrayList<Entity>(entities.size());
        Iterator iter = entities.iterator();
        while (iter.hasNext()) {
            Entity e = (Entity) iter.next();
            e = beforeCreate(e);
            trackCreate(e);
            created.add(e);
        }
        entities.clear();
        entities.addAll(created);

        try {
            // The collection returned by the batch service replaces the input, and the after hooks
            // walk that returned collection.
            entities = getBatchPersistenceService().createEntities(entities);
        }
        catch (Exception e) {
            // Any batch failure is wrapped, so the public methods mark rollback for the whole
            // batch together.
            throw new TransactionRollbackException(e, e.getMessage());
        }

        // After hooks run only once the entire batch has been persisted.
        created.clear();
        iter = entities.iterator();
        while (iter.hasNext()) {
            Entity e = (Entity) iter.next();
            e = afterCreate(e);
            created.add(e);
        }
        entities.clear();
        entities.addAll(created);

        return entities;
    }

    /**
     * The default collection hook returns the persisted collection unchanged.
     */
    protected EntityCollection afterCreateEntities(EntityCollection entities) throws CreateException,
            WorkflowValidationException, ValidationException {
        return entities;
    }

    /**
     * A bulk Entity Create functionality for an EntityCollectionWorkflowMessage
     * ----------------------------------
     * - Before create hooks for the message and each Entity
     * - Create Entity functionality here
     * - After create hooks for each Entity and the message
     *
     * @param msg the message carrying the entities to create
     * @throws CreateException           For any problems in applying Business Logic
     * @throws IllegalArgumentException  When the message or its collection is null
     * @see #beforeCreate(com.bt.platform.domain.model.Entity) beforeCreate(Entity)
     */
    @Override
    public EntityCollectionWorkflowMessage createEntities(EntityCollectionWorkflowMessage msg) throws CreateException,
            WorkflowValidationException {
        // The message and its collection must both be non-null.
        if (msg == null || msg.getEntityCollection() == null) {
            throw new IllegalArgumentException("Unable to create Entity collection. The Entity collection passed is null.");
        }

        EntityCollectionWorkflowMessage workflowMessage = null;
        try {
            workflowMessage = beforeCreateEntities(msg);

            // The message's collection is replaced by the one returned from the batch create.
            workflowMessage.setEntityCollection(createEntitiesInternal(workflowMessage.getEntityCollection()));

            // After Create Logic
            return afterCreateEntities(workflowMessage);
        }
        catch (TransactionRollbackException txne) {
            ctx.setRollbackOnly();
            Throwable causedBy = txne.getCause();
            if (causedBy instanceof CreateException) {
                throw (CreateException) causedBy;
            } else if (causedBy instanceof WorkflowValidationException) {
                throw (WorkflowValidationException) causedBy;
            } else
            if (causedBy instanceof ValidationException) {
                throw new WorkflowValidationException(causedBy, "Unable to create Entity collection : Domain Validation Exception");
            }
            throw new CreateException(causedBy, "Unable to create Entity collection of type :" + workflowMessage.getEntityCollection().getEntityName());
        }
        catch (ValidationException ve) {
            throw new WorkflowValidationException(ve, "Unable to create Entity collection : Domain Validation Exception");
        }
    }

    /**
     * The default message hook returns its input unchanged.
     */
    protected EntityCollectionWorkflowMessage beforeCreateEntities(EntityCollectionWorkflowMessage msg) throws CreateException,
            WorkflowValidationException, ValidationException {
        return msg;
    }

    /**
     * The default message hook returns the message unchanged.
     */
    protected EntityCollectionWorkflowMessage afterCreateEntities(EntityCollectionWorkflowMessage msg) throws CreateException,
            WorkflowValidationException, ValidationException {
        return msg;
    }
}
