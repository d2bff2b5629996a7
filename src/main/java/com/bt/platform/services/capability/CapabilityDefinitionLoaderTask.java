/*
 * Startup task that asks the CapabilityManager singleton to load the capability definition and
 * then logs its name. Any Throwable raised while loading is logged rather than rethrown, and
 * execute always returns null.
 */
package com.bt.platform.services.capability;

import com.bt.platform.services.Task;
import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.utils.logger.Logger;

public class CapabilityDefinitionLoaderTask implements Task {
        private Logger logger = Logger.getLogger(CapabilityDefinitionLoaderTask.class);

        public Object execute(Object[] args) throws ServiceException {
		try {
			CapabilityManager manager = CapabilityManager.getInstance();
			manager.loadDefinitions();
			logger.info("Loaded capability definition for :"
					+ manager.getCapabilityDefinition().getName());
		} catch (Throwable e) {
			logger.error("Exception in loading capability definition:", e);
		}
		return null;
	}

}
