/*
 * Local object for the stateless create service. Each CreateService method reads its own static
 * MethodDescriptor and passes the arguments with a fixed index to SessionLocalMethodInvoker, which
 * calls back into __WL_invoke to reach the bean and into __WL_handleException when a call fails.
 * That index ties each public method to one switch case in both callbacks, so indices 0 to 3 must
 * stay in step across all three places. Serialization is refused in both directions, because a
 * local reference may not leave its application.
 */
package com.bt.platform.services.business.ejb;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntityCollection;
import com.bt.platform.domain.workflow.EntityCollectionWorkflowMessage;
import com.bt.platform.domain.workflow.EntityWorkflowMessage;
import com.bt.platform.services.exceptions.CreateException;
import com.bt.platform.services.exceptions.WorkflowValidationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.RemoveException;

import weblogic.ejb.EJBLocalObject;
import weblogic.ejb.container.interfaces.Invokable;
import weblogic.ejb.container.internal.InvocationWrapper;
import weblogic.ejb.container.internal.MethodDescriptor;
import weblogic.ejb.container.internal.SessionLocalMethodInvoker;
import weblogic.ejb.container.internal.StatelessEJBLocalObject;
import weblogic.ejb20.interfaces.LocalHandle;

public final class CreateService_k5o040_ELOImpl extends StatelessEJBLocalObject implements CreateServiceComponent, Serializable, EJBLocalObject,Invokable {
  /**
   * One descriptor per exposed operation; each public method below reads its own field and hands
   * it to the invoker wrapped by InvocationWrapper.
   */
  public static MethodDescriptor md_eo_createEntities_com_bt_platform_domain_model_EntityCollection=null;
  public static MethodDescriptor md_eo_createEntities_com_bt_platform_domain_workflow_EntityCollectionWorkflowMessage=null;
  public static MethodDescriptor md_eo_createEntity_com_bt_platform_domain_workflow_EntityWorkflowMessage=null;
  public static MethodDescriptor md_eo_createEntity_com_bt_platform_domain_model_Entity=null;
  public static MethodDescriptor md_eo_remove=null;
  public static MethodDescriptor md_eo_getEJBLocalHome=null;
  public static MethodDescriptor md_eo_getLocalHandle=null;
  public static MethodDescriptor md_eo_getPrimaryKey=null;
  public static MethodDescriptor md_eo_isIdentical_javax_ejb_EJBLocalObject=null;

  public EntityWorkflowMessage createEntity(EntityWorkflowMessage message) throws CreateException, WorkflowValidationException {
    MethodDescriptor md = md_eo_createEntity_com_bt_platform_domain_workflow_EntityWorkflowMessage;
    // Index 0 selects the EntityWorkflowMessage overload in __WL_invoke and its case in
    // __WL_handleException; the Entity, EntityCollection and EntityCollectionWorkflowMessage
    // overloads below use 1, 2 and 3.
    return (EntityWorkflowMessage)SessionLocalMethodInvoker.invoke(this,this,InvocationWrapper.newInstance(md),new Object[]{message},0);
  }

  public Entity createEntity(Entity entity) throws CreateException, WorkflowValidationException {
    MethodDescriptor md = md_eo_createEntity_com_bt_platform_domain_model_Entity;
    return (Entity)SessionLocalMethodInvoker.invoke(this,this,InvocationWrapper.newInstance(md),new Object[]{entity},1);
  }

  public EntityCollection createEntities(EntityCollection collection) throws CreateException, WorkflowValidationException {
    MethodDescriptor md = md_eo_createEntities_com_bt_platform_domain_model_EntityCollection;
    return (EntityCollection)SessionLocalMethodInvoker.invoke(this,this,InvocationWrapper.newInstance(md),new Object[]{collection},2);
  }

  public EntityCollectionWorkflowMessage createEntities(EntityCollectionWorkflowMessage message) throws CreateException, WorkflowValidationException {
    MethodDescriptor md = md_eo_createEntities_com_bt_platform_domain_workflow_EntityCollectionWorkflowMessage;
    return (EntityCollectionWorkflowMessage)SessionLocalMethodInvoker.invoke(this,this,InvocationWrapper.newInstance(md),new Object[]{message},3);
  }

  /**
   * Casts the bean to CreateService_k5o040_Intf and dispatches on the index chosen by the public
   * method, casting args[0] to that overload's parameter type; an index outside 0 to 3 raises
   * IllegalArgumentException.
   */
  public Object __WL_invoke(Object bean, Object[] args, int method_index) throws Throwable {
    switch(method_index) {
      case 0:
      return ((CreateService_k5o040_Intf)bean).createEntity((EntityWorkflowMessage)args[0]);

      case 1:
      return ((CreateService_k5o040_Intf)bean).createEntity((Entity)args[0]);

      case 2:
      return ((CreateService_k5o040_Intf)bean).createEntities((EntityCollection)args[0]);

      case 3:
      return ((CreateService_k5o040_Intf)bean).createEntities((EntityCollectionWorkflowMessage)args[0]);

      default:
      throw new IllegalArgumentException("No method found for index : "+method_index);
    }
  }

  /**
   * Rethrows CreateException and WorkflowValidationException unchanged, since those are the
   * checked exceptions every create method declares; any other exception reaches the break and
   * this method returns without throwing.
   */
  public void __WL_handleException(int method_index, Throwable exception) throws Throwable {
    switch(method_index) {
      case 0:
      if (false || exception instanceof CreateException || exception instanceof WorkflowValidationException) {
        throw exception;
      }
      break;

      case 1:
      if (false || exception instanceof CreateException || exception instanceof WorkflowValidationException) {
        throw exception;
      }
      break;

      case 2:
      if (false || exception instanceof CreateException || exception instanceof WorkflowValidationException) {
        throw exception;
      }
      break;

      case 3:
      if (false || exception instanceof CreateException || exception instanceof WorkflowValidationException) {
        throw exception;
      }
      break;

      default:
      throw new IllegalArgumentException("No method found for index : "+method_index);
    }
  }

  /**
   * The EJBLocalObject operations delegate to the superclass, each passing its own descriptor
   * field.
   */
  public void remove() throws RemoveException {
    super.remove(md_eo_remove);
  }
  public EJBLocalHome getEJBLocalHome() throws EJBException {
    return super.getEJBLocalHome(md_eo_getEJBLocalHome);
  }
  public LocalHandle getLocalHandle() throws EJBException {
    return super.getLocalHandle(md_eo_getLocalHandle);
  }
  public Object getPrimaryKey() throws EJBException {
    return super.getPrimaryKey(md_eo_getPrimaryKey);
  }
  public boolean isIdentical(javax.ejb.EJBLocalObject object) throws EJBException {
    return super.isIdentical(md_eo_isIdentical_javax_ejb_EJBLocalObject,object);
  }
  public void operationsComplete() {
  }
  /**
   * Throws on any attempt to serialize, so a local reference cannot be written out to a remote
   * client.
   */
  private void writeObject(ObjectOutputStream oos) throws IOException {
    throw new EJBException("Attempt to pass a reference to an EJBLocalObject to a remote "+"client. A local EJB component may only be accessed by clients "+"co-located in the same ear or standalone jar file.");
  }
  /**
   * Deserialization is refused the same way, so a local reference cannot be rebuilt outside its
   * application.
   */
  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
   throw new EJBException("Attempt to pass a reference to an EJBLocalObject to a remote "+"client. A local EJB component may only be accessed by clients "+"co-located in the same ear or standalone jar file.");
  }
}
