/*
 * Local EJB component interface exposing the CreateService operations to co-located clients.
 */
package com.bt.platform.services.business.ejb;

import com.bt.platform.services.business.CreateService;

import javax.ejb.EJBLocalObject;

public interface CreateServiceComponent extends CreateService, EJBLocalObject {
}
