package com.bt.platform.services.business.ejb;

import com.bt.platform.services.business.UpdateService;

import javax.ejb.EJBLocalObject;

/**
 * Local component interface of the update service.
 * 
 */
public interface UpdateServiceComponent 
	extends UpdateService, EJBLocalObject {

}
