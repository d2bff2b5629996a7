/*
 * Remote component type that merges EJBObject with RemoteProcessExecutionService and adds no
 * methods of its own.
 */
package com.bt.platform.services.process.ejb;

import com.bt.platform.services.process.RemoteProcessExecutionService;

import javax.ejb.EJBObject;

public interface RemoteProcessExecutionServiceComponent extends EJBObject, RemoteProcessExecutionService {

	
}
