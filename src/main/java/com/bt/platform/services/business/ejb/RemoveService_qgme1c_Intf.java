/*
 * The bean-side view of the removal service, which RemoveService_qgme1c_ELOImpl casts the bean to
 * in __WL_invoke. It holds the lifecycle callbacks and four business methods, two removeEntity and
 * two removeEntities overloads. In those methods RemoveException is the application exception, not
 * javax.ejb.RemoveException.
 */
package com.bt.platform.services.business.ejb;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntityCollection;
import com.bt.platform.domain.workflow.EntityCollectionWorkflowMessage;
import com.bt.platform.domain.workflow.EntityWorkflowMessage;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.exceptions.RemoveException;
import com.bt.platform.services.exceptions.WorkflowValidationException;

import javax.ejb.SessionContext;

import weblogic.ejb.container.interfaces.WLEnterpriseBean;

public abstract interface RemoveService_qgme1c_Intf
  extends WLEnterpriseBean
{
  public abstract void setSessionContext(SessionContext context);
  
  public abstract void ejbActivate();
  
  public abstract void ejbRemove();
  
  public abstract Object getContextVariable(String name);
  
  public abstract void ejbCreate();
  
  public abstract void ejbPassivate();
  
  /**
   * Both collection overloads declare WorkflowValidationException beyond the single-entity
   * exceptions, which is why __WL_handleException rethrows it only for indices 2 and 3.
   */
  public abstract EntityCollection removeEntities(EntityCollection collection)
    throws RemoveException, FinderException, WorkflowValidationException;
  
  public abstract EntityCollectionWorkflowMessage removeEntities(EntityCollectionWorkflowMessage message)
    throws RemoveException, FinderException, WorkflowValidationException;
  
  public abstract EntityWorkflowMessage removeEntity(EntityWorkflowMessage message)
    throws RemoveException, FinderException;
  
  public abstract Entity removeEntity(Entity entity)
    throws RemoveException, FinderException;
}
