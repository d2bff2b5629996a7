/*
 * Resolves persistence services for business beans: each getter reads the "persistenceStrategy"
 * property from a descriptor held by ApplicationContextUtils and looks that strategy up in the
 * PersistenceServiceRegistry singleton, with one descriptor for single-entity work and one for
 * batch work.
 */
package com.bt.platform.services.business.ejb;

import com.bt.platform.services.AbstractEnterpriseServiceBean;
import com.bt.platform.services.persistence.PersistenceService;
import com.bt.platform.services.persistence.PersistenceServiceRegistry;
import com.bt.platform.services.utils.ApplicationContextUtils;

public class AbstractBusinessServiceBean extends AbstractEnterpriseServiceBean {
    protected PersistenceService getPersistenceService() {
        return PersistenceServiceRegistry.getInstance().getService(getPersistenceStrategy());
    }

    protected PersistenceService getBatchPersistenceService() {
        return PersistenceServiceRegistry.getInstance().getService(getBatchPersistenceStrategy());
    }

    protected String getPersistenceStrategy() {
        return ApplicationContextUtils.getPersistenceServiceDescriptor().getProperty("persistenceStrategy");
    }

    /**
     * Reads the same property key as getPersistenceStrategy but from the batch descriptor, so the
     * two can name different strategies.
     */
    protected String getBatchPersistenceStrategy() {
        return ApplicationContextUtils.getBatchPersistenceServiceDescriptor().getProperty("persistenceStrategy");
    }
}
