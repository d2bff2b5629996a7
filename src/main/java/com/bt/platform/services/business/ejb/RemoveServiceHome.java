/*
 * Local home whose create() hands out RemoveServiceComponent references or fails with
 * CreateException.
 */
package com.bt.platform.services.business.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public abstract interface RemoveServiceHome
  extends EJBLocalHome
{
  public abstract RemoveServiceComponent create()
    throws CreateException;
}
