/*
 * Local EJB component interface exposing the FetchService operations to co-located clients.
 */
package com.bt.platform.services.business.ejb;

import com.bt.platform.services.business.FetchService;

import javax.ejb.EJBLocalObject;

public interface FetchServiceComponent extends FetchService, EJBLocalObject {
}
