package com.bt.platform.services.business.ejb;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.workflow.EntityWorkflowMessage;
import com.bt.platform.services.business.FetchService;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.utils.ApplicationContextUtils;

/**
 * This class handles the basic implementations for various fetch flows,
 * delegating to the configured persistence service.
 *
 * @see com.bt.platform.domain.workflow.EntityWorkflowMessage
 */

public class FetchServiceBean
        extends AbstractBusinessServiceBean
        implements FetchService {
    /**
     * Fetches an Entity by its object id, using a new Entity instance as the lookup key.
     *
     * @param objectId the id of the Entity to fetch
     */
    @Override
    public Entity fetchEntity(long objectId) throws FinderException {
        // The lookup key is a fresh Entity from the application context with only objectId set.
        Entity entity = ApplicationContextUtils.newObject();
        entity.setObjectId(objectId);
        return fetchEntity(entity);
    }

    @Override
    public Entity fetchEntity(Entity entity) throws FinderException {
        // Not null-checked. The argument goes to the persistence service unchanged.
        return getPersistenceService().fetchEntity(entity);
    }

    /**
     * Fetches the Entity carried by the message
     *
     * @param msg An EntityWorkflowMessage Object
     * @throws FinderException when the fetch goes wrong while searching
     * @see com.bt.platform.domain.workflow.EntityWorkflowMessage
     */
    @Override
    public Entity fetchEntity(EntityWorkflowMessage msg) throws FinderException {
        // The message and its entity must both be non-null.
        if (msg == null || msg.getEntity() == null) {
            throw new IllegalArgumentException("Unable to update Entity. The Entity passed is null.");
        }
        return fetchEntity(msg.getEntity());
    }
}
