/*
 * Joins the RemoveService business methods with javax.ejb.EJBLocalObject so local callers get
 * both.
 */
package com.bt.platform.services.business.ejb;

import com.bt.platform.services.business.RemoveService;

import javax.ejb.EJBLocalObject;

public abstract interface RemoveServiceComponent
  extends RemoveService, EJBLocalObject
{}
