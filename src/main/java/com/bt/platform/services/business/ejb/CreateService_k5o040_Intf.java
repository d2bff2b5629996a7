/*
 * Bean-side interface through which the local object's __WL_invoke reaches the bean: it lists the
 * session lifecycle callbacks, getContextVariable and the four create operations with the same
 * signatures as CreateService, so a cast bean can receive each dispatched call.
 */
package com.bt.platform.services.business.ejb;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntityCollection;
import com.bt.platform.domain.workflow.EntityCollectionWorkflowMessage;
import com.bt.platform.domain.workflow.EntityWorkflowMessage;
import com.bt.platform.services.exceptions.CreateException;
import com.bt.platform.services.exceptions.WorkflowValidationException;

import javax.ejb.SessionContext;

import weblogic.ejb.container.interfaces.WLEnterpriseBean;

public interface CreateService_k5o040_Intf extends WLEnterpriseBean {
  public void setSessionContext(SessionContext context);
  public void ejbActivate();
  public void ejbRemove();
  public Object getContextVariable(String name) ;
  public void ejbCreate();
  public void ejbPassivate();
  /**
   * These four create methods must match the casts in CreateService_k5o040_ELOImpl.__WL_invoke;
   * changing a signature here breaks that dispatch.
   */
  public EntityWorkflowMessage createEntity(EntityWorkflowMessage message) throws CreateException, WorkflowValidationException ;
  public Entity createEntity(Entity entity) throws CreateException, WorkflowValidationException ;
  public EntityCollection createEntities(EntityCollection collection) throws CreateException, WorkflowValidationException ;
  public EntityCollectionWorkflowMessage createEntities(EntityCollectionWorkflowMessage message) throws CreateException, WorkflowValidationException ;
}
