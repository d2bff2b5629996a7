package com.bt.platform.services.business.ejb;

import com.bt.platform.domain.application.ApplicationContext;
import com.bt.platform.domain.exceptions.ValidationException;
import com.bt.platform.domain.model.Auditable;
import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.User;
import com.bt.platform.domain.workflow.EntityWorkflowMessage;
import com.bt.platform.services.business.UpdateService;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.exceptions.TransactionRollbackException;
import com.bt.platform.services.exceptions.UpdateException;
import com.bt.platform.services.exceptions.WorkflowValidationException;
import com.bt.platform.services.utils.ApplicationContextUtils;
import com.bt.platform.utils.utilities.DateUtils;

/**
 * Update logic delegated to persistence service
 * 
 */
public class UpdateServiceBean extends AbstractBusinessServiceBean implements UpdateService {
	
	public UpdateServiceBean() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.bt.platform.services.business.UpdateService#updateEntity(com.bt.platform.domain.model.Entity, boolean)
	 */
	public Entity updateEntity(Entity entity, boolean load) throws UpdateException, FinderException,
		WorkflowValidationException {
					
		// A null entity is rejected before any hook runs, so the transaction is not marked for
		// rollback.
		if (entity == null) {
			throw new IllegalArgumentException("Unable to update Entity. The Entity passed is null.");
		}

		// Order matters here. The before hook may replace the entity. The update then stamps audit
		// data and persists. The after hook sees the persisted result.
		try {
			entity = beforeUpdate(entity);
			entity = updateEntityInternal(entity, load);
			return afterUpdate(entity);
		}
		catch (TransactionRollbackException txne) {
			ctx.setRollbackOnly();
			Throwable causedBy = txne.getCause();
			if (causedBy instanceof UpdateException) {
				throw (UpdateException)causedBy;
			}
			else if (causedBy instanceof FinderException) {
				throw (FinderException)causedBy;
			}
			else if (causedBy instanceof WorkflowValidationException) {
				throw (WorkflowValidationException)causedBy;
			}
			else if (causedBy instanceof ValidationException) {
				throw new WorkflowValidationException(causedBy, "Unable to update Entity : Domain Validation Exception");
			}
			else {
				throw new UpdateException(causedBy, "Unable to update Entity : " + entity.getEntityName());				
			}
		} catch (ValidationException ve) {			
			throw new WorkflowValidationException(ve, "Domain Validation Exception in updateEntity");
		}
	}

	/**
	 * Same as the two-argument form with load set to true.
	 */
	public Entity updateEntity(Entity entity) throws UpdateException, FinderException, WorkflowValidationException {
		return updateEntity(entity, true);
	}

	/**
	 * This method is called before the update is performed. It is given the opportunity
	 * to modify the Entity before the update is performed.
	 * If an exception is thrown the Entity is not saved to the database.
	 * Default behaviour returns the Entity unchanged. This should be overridden if custom logic required. 
	 * @param entity the Entity to be updated.
	 * @return the Entity modified if required.
	 * @throws UpdateException
	 * @throws WorkflowValidationException
	 * @throws ValidationException
	 */
	protected Entity beforeUpdate(Entity entity) throws UpdateException, WorkflowValidationException, ValidationException {
		return entity;
	}

	/**
	 * Updates Entity, recording audit info first. Any failure is wrapped in a
	 * TransactionRollbackException. This method is final and cannot be overridden.
	 * @param entity the Entity to be updated.
	 * @param updateTransaction passed on to the persistence service.
	 * @return the updated Entity.
	 * @throws UpdateException
	 * @throws FinderException
	 */
	protected final Entity updateEntityInternal(final Entity entity, final boolean updateTransaction) throws UpdateException, FinderException {
		
		// Audit fields are set before the persistence call, so they become part of the saved
		// state. They stay set on the in-memory entity even if the save then fails.
		trackUpdate(entity);
		try {						
			return getPersistenceService().updateEntity(entity, updateTransaction);
		}
		catch (Exception e) {
			throw new TransactionRollbackException(e, e.getMessage());
		}
	}

	/**
	 * This method is called after the update is performed. It is given the opportunity
	 * to modify the Entity before it is returned to caller.
	 * Default behaviour returns the Entity unchanged. This should be overridden if custom logic required. 
	 * @param entity the Entity that was updated.
	 * @return the Entity modified if required.
	 * @throws UpdateException
	 * @throws WorkflowValidationException
	 * @throws ValidationException
	 */
	protected Entity afterUpdate(Entity entity) throws UpdateException, WorkflowValidationException, ValidationException {
		return entity;
	}

	protected void trackUpdate(final Entity entity) {
		
		// Only Auditable entities are stamped, using the time zone from the application
		// preferences. When there is no current user, the last-modified user is left unchanged.
		if (entity instanceof Auditable) {			
			((Auditable)entity).setLastModifiedTimestamp(DateUtils.now(ApplicationContextUtils.getApplicationPreferences().getTimeZone()));
			User user = ApplicationContext.getCurrentUser();
			if (user != null) {
				((Auditable)entity).setLastModifiedByUser(user);
			}
		}
	}

	/**
	 * This method is called before the update is performed. It is given the opportunity
	 * to modify the message before the update is performed.
	 * If an exception is thrown the Entity is not saved to the database.
	 * Default behaviour returns the message unchanged. This should be overridden if custom logic required. 
	 * @param msg the message holding the Entity to be updated.
	 * @return the message modified if required.
	 * @throws UpdateException
	 * @throws FinderException
	 * @throws WorkflowValidationException
	 * @throws ValidationException
	 */
	protected EntityWorkflowMessage beforeUpdate(EntityWorkflowMessage msg) throws UpdateException, FinderException,
		WorkflowValidationException, ValidationException {
		return msg;
	}
	
	/**
	 * This method is called after the update is performed. It is given the opportunity
	 * to modify the message before it is returned to caller.
	 * Default behaviour returns the message unchanged.
	 * @param msg the message holding the updated Entity.
	 * @return the message modified if required.
	 * @throws UpdateException
	 * @throws FinderException
	 * @throws WorkflowValidationException
	 * @throws ValidationException
	 */
	protected EntityWorkflowMessage afterUpdate(EntityWorkflowMessage msg) throws UpdateException, FinderException, 
		WorkflowValidationException, ValidationException {
		return msg;
	}

	/* (non-Javadoc)
	 * @see com.bt.platform.services.business.UpdateService#updateEntity(com.bt.platform.domain.workflow.EntityWorkflowMessage)
	 */
	public EntityWorkflowMessage updateEntity(EntityWorkflowMessage msg) throws UpdateException, FinderException,
		WorkflowValidationException {

		// Both the message and its entity must be present. Either one being null gives the same
		// IllegalArgumentException as the entity overload.
		if (msg != null && msg.getEntity() != null) {
			EntityWorkflowMessage workflowMessage = null;
			try {
				workflowMessage = beforeUpdate(msg);
				// The message returned by the before hook is the one updated and handed on. This
				// path always passes true to the persistence service.
				workflowMessage.setEntity(updateEntityInternal(workflowMessage.getEntity(), true));
				return afterUpdate(workflowMessage);
			}
			catch (TransactionRollbackException txne) {
				ctx.setRollbackOnly();
				Throwable causedBy = txne.getCause();
				if (causedBy instanceof UpdateException) {
					throw (UpdateException)causedBy;
				}
				else if (causedBy instanceof FinderException) {
					throw (FinderException)causedBy;
				}
				else if (causedBy instanceof WorkflowValidationException) {
					throw (WorkflowValidationException)causedBy;
				}
				else if (causedBy instanceof ValidationException) {
					throw new WorkflowValidationException(causedBy, "Unable to update Entity : Domain Validation Exception");
				}
				else {
					throw new UpdateException(causedBy, "Unable to update Entity : " + workflowMessage.getEntity().getEntityName());				
				}
			}
			catch (ValidationException ve) {			
				throw new WorkflowValidationException(ve, "Unable to update Entity : : Domain Validation Exception");
			}
		}
		else {
			throw new IllegalArgumentException("Unable to update Entity. The Entity passed is null.");
		}
	}
}
