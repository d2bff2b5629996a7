/*
 * Removal service. Three public entry points reject null input with IllegalArgumentException, run
 * an overridable before hook, remove through the persistence service or, for collections, the
 * batch persistence service, then return the after hook's result. The
 * EntityCollectionWorkflowMessage entry point only throws UnsupportedOperationException.
 * Persistence failures come back wrapped in TransactionRollbackException; each entry point catches
 * it, marks ctx rollback-only and rethrows the cause if it is a RemoveException or
 * FinderException, otherwise a new RemoveException. The protected hooks here return their input
 * unchanged.
 */
package com.bt.platform.services.business.ejb;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntityCollection;
import com.bt.platform.domain.workflow.EntityCollectionWorkflowMessage;
import com.bt.platform.domain.workflow.EntityWorkflowMessage;
import com.bt.platform.services.business.RemoveService;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.exceptions.RemoveException;
import com.bt.platform.services.exceptions.TransactionRollbackException;
import com.bt.platform.services.exceptions.WorkflowValidationException;

import java.util.Iterator;

public class RemoveServiceBean
extends AbstractBusinessServiceBean
implements RemoveService
{
	public Entity removeEntity(Entity entity)
			throws RemoveException, FinderException
	{
		if (entity == null)
		{
			throw new IllegalArgumentException("Unable to remove Entity. The Entity passed is null.");
		}
		try
		{
			// The hook's result replaces entity, so whatever beforeRemove returns is what gets
			// removed and handed to afterRemove.
			entity = beforeRemove(entity);
			removeEntityInternal(entity);
			return afterRemove(entity);
		}
		catch (TransactionRollbackException txne)
		{
			// Example: if the persistence service throws FinderException, removeEntityInternal
			// wraps it, this block marks the transaction rollback-only and rethrows that same
			// FinderException; an IllegalStateException instead becomes a RemoveException naming
			// the entity.
			ctx.setRollbackOnly();
			Throwable causedBy = txne.getCause();

			if (causedBy instanceof RemoveException)
			{
				throw (RemoveException)causedBy;
			}
			if (causedBy instanceof FinderException)
			{
				throw (FinderException)causedBy;
			}
			throw new RemoveException(causedBy, "Unable to remove Entity: " + entity.getEntityName());
		}
	}

	protected Entity beforeRemove(Entity entity)
			throws RemoveException
	{
		return entity;
	}

	private void removeEntityInternal(Entity entity)
			throws FinderException, RemoveException
	{
		try
		{
			getPersistenceService().removeEntity(entity);
		}
		catch (Exception e)
		{
			// Every Exception from the persistence call, checked or unchecked, is wrapped with its
			// message so the callers' catch blocks can roll back and unwrap it.
			throw new TransactionRollbackException(e, e.getMessage());
		}
	}

	protected Entity afterRemove(Entity entity)
			throws RemoveException
	{
		return entity;
	}

	public EntityWorkflowMessage removeEntity(EntityWorkflowMessage msg)
			throws RemoveException, FinderException
	{
		// Both the message and the entity it carries must be non-null, and this is checked before
		// any hook runs.
		if ((msg == null) || (msg.getEntity() == null))
		{
			throw new IllegalArgumentException("Unable to remove Entity. The Entity passed is null.");
		}
		EntityWorkflowMessage workflowMessage = null;

		try
		{
			workflowMessage = beforeRemove(msg);

			// The entity removed is the one in the message the hook returned, which may differ
			// from the caller's message.
			removeEntityInternal(workflowMessage.getEntity());

			return afterRemove(workflowMessage);
		}
		catch (TransactionRollbackException txne)
		{
			ctx.setRollbackOnly();
			Throwable causedBy = txne.getCause();

			if (causedBy instanceof RemoveException)
			{
				throw (RemoveException)causedBy;
			}
			if (causedBy instanceof FinderException)
			{
				throw (FinderException)causedBy;
			}
			throw new RemoveException(causedBy, "Unable to remove Entity");
		}
	}

	protected EntityWorkflowMessage beforeRemove(EntityWorkflowMessage msg)
			throws RemoveException
	{
		return msg;
	}

	protected EntityWorkflowMessage afterRemove(EntityWorkflowMessage msg)
			throws RemoveException
	{
		return msg;
	}

	protected EntityCollection beforeRemoveEntities(EntityCollection entities)
			throws RemoveException, WorkflowValidationException
	{
		return entities;
	}

	protected EntityCollection afterRemoveEntities(EntityCollection entities)
			throws RemoveException, WorkflowValidationException
	{
		return entities;
	}

	protected final EntityCollection removeEntitiesInternal(EntityCollection entities)
			throws RemoveException, WorkflowValidationException
	{
        // The per-entity beforeRemove hook runs for each entity before the batch call, so an
        // override that throws stops the batch before anything is removed; with an empty
        // collection both loops do nothing, but the batch service is still called.
        for(Iterator iter = entities.iterator(); iter.hasNext(); ) {
            Entity entity= (Entity)iter.next();
			entity = beforeRemove(entity);
		}
		try
		{
			getBatchPersistenceService().removeEntities(entities);
		}
		catch (Exception e)
		{
			throw new TransactionRollbackException(e, e.getMessage());
		}
        // afterRemove runs for each entity only once the batch call has returned without an
        // exception.
        for(Iterator iter = entities.iterator(); iter.hasNext(); ) {
            Entity entity= (Entity)iter.next();
			entity = afterRemove(entity);
		}
		return entities;
	}

	public EntityCollection removeEntities(EntityCollection entities)
			throws RemoveException, FinderException, WorkflowValidationException
	{
		if (entities == null)
		{
			throw new IllegalArgumentException("Unable to remove Entities. The Entities passed is null.");
		}
		try
		{
			entities = beforeRemoveEntities(entities);
			// removeEntitiesInternal returns the collection it was given, so its result is not
			// kept; afterRemoveEntities gets the collection that beforeRemoveEntities returned.
			removeEntitiesInternal(entities);
			return afterRemoveEntities(entities);
		}
		catch (TransactionRollbackException txne)
		{
			ctx.setRollbackOnly();
			Throwable causedBy = txne.getCause();

			if (causedBy instanceof RemoveException)
			{
				throw (RemoveException)causedBy;
			}
			if (causedBy instanceof FinderException)
			{
				throw (FinderException)causedBy;
			}
			throw new RemoveException(causedBy, "Unable to remove Entity: " + entities.getEntityName());
		}
	}

	public EntityCollectionWorkflowMessage removeEntities(EntityCollectionWorkflowMessage msg)
			throws RemoveException, FinderException, WorkflowValidationException
	{
		// Always throws UnsupportedOperationException, whatever the message, null included.
		throw new UnsupportedOperationException("removeEntities for EntityCollectionWorkflowMessage is not supported in this version");
	}
}
