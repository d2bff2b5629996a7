/*
 * Declares the lifecycle callbacks and business methods of the fetch bean in one interface.
 * FetchService_jpfh6u_ELOImpl casts the bean to it in __WL_invoke. The local home looks up
 * ejbCreate on it by reflection when its class loads, so ejbCreate must stay public with no
 * parameters.
 */
package com.bt.platform.services.business.ejb;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.workflow.EntityWorkflowMessage;
import com.bt.platform.services.exceptions.FinderException;

import javax.ejb.SessionContext;

import weblogic.ejb.container.interfaces.WLEnterpriseBean;

public abstract interface FetchService_jpfh6u_Intf
  extends WLEnterpriseBean
{
  public abstract void setSessionContext(SessionContext context);
  
  public abstract void ejbActivate();
  
  public abstract void ejbRemove();
  
  public abstract Object getContextVariable(String name);
  
  public abstract Entity fetchEntity(EntityWorkflowMessage message)
    throws FinderException;
  
  public abstract Entity fetchEntity(Entity entity)
    throws FinderException;
  
  public abstract Entity fetchEntity(long id)
    throws FinderException;
  
  public abstract void ejbCreate();
  
  public abstract void ejbPassivate();
}
