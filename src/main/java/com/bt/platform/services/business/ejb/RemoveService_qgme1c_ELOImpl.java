/*
 * Local client reference for the removal session bean. Each removeEntity or removeEntities
 * overload puts its argument in an array and passes it to SessionLocalMethodInvoker. With it go a
 * new InvocationWrapper around that overload's static MethodDescriptor and a fixed index. The
 * object passes itself as the Invokable, so __WL_invoke maps that index back to a call on the bean
 * cast to RemoveService_qgme1c_Intf, and __WL_handleException decides by the same index which
 * exceptions are rethrown. The EJBLocalObject methods delegate to StatelessEJBLocalObject with
 * their own descriptors, and serializing the reference always fails.
 */
package com.bt.platform.services.business.ejb;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntityCollection;
import com.bt.platform.domain.workflow.EntityCollectionWorkflowMessage;
import com.bt.platform.domain.workflow.EntityWorkflowMessage;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.exceptions.RemoveException;
import com.bt.platform.services.exceptions.WorkflowValidationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;

import weblogic.ejb.EJBLocalObject;
import weblogic.ejb.container.interfaces.Invokable;
import weblogic.ejb.container.internal.InvocationWrapper;
import weblogic.ejb.container.internal.MethodDescriptor;
import weblogic.ejb.container.internal.SessionLocalMethodInvoker;
import weblogic.ejb.container.internal.StatelessEJBLocalObject;
import weblogic.ejb20.interfaces.LocalHandle;

public final class RemoveService_qgme1c_ELOImpl
  extends StatelessEJBLocalObject
  implements RemoveServiceComponent, Serializable, EJBLocalObject, Invokable
{
  /**
   * There is one static descriptor per exposed method, shared by all instances; each call wraps
   * its own descriptor in a fresh InvocationWrapper.
   */
  public static MethodDescriptor md_eo_removeEntity_com_bt_platform_domain_model_Entity;
  public static MethodDescriptor md_eo_removeEntities_com_bt_platform_domain_model_EntityCollection;
  public static MethodDescriptor md_eo_removeEntity_com_bt_platform_domain_workflow_EntityWorkflowMessage;
  public static MethodDescriptor md_eo_removeEntities_com_bt_platform_domain_workflow_EntityCollectionWorkflowMessage;
  public static MethodDescriptor md_eo_remove;
  public static MethodDescriptor md_eo_getEJBLocalHome;
  public static MethodDescriptor md_eo_getLocalHandle;
  public static MethodDescriptor md_eo_getPrimaryKey;
  public static MethodDescriptor md_eo_isIdentical_javax_ejb_EJBLocalObject;
  
  public EntityWorkflowMessage removeEntity(EntityWorkflowMessage message)
    throws RemoveException, FinderException
  {
    // The indices run 0 to 3 in the order EntityWorkflowMessage, Entity, EntityCollection,
    // EntityCollectionWorkflowMessage, and each must match the case of the same number in
    // __WL_invoke and __WL_handleException.
    Object[] args = new Object[1];
    args[0] = message;
    return (EntityWorkflowMessage)SessionLocalMethodInvoker.invoke(
      this,
      this,
      InvocationWrapper.newInstance(md_eo_removeEntity_com_bt_platform_domain_workflow_EntityWorkflowMessage),
      args,
      0);
  }
  
  public Entity removeEntity(Entity entity)
    throws RemoveException, FinderException
  {
    Object[] args = new Object[1];
    args[0] = entity;
    return (Entity)SessionLocalMethodInvoker.invoke(
      this,
      this,
      InvocationWrapper.newInstance(md_eo_removeEntity_com_bt_platform_domain_model_Entity),
      args,
      1);
  }
  
  public EntityCollection removeEntities(EntityCollection collection)
    throws RemoveException, FinderException, WorkflowValidationException
  {
    Object[] args = new Object[1];
    args[0] = collection;
    return (EntityCollection)SessionLocalMethodInvoker.invoke(
      this,
      this,
      InvocationWrapper.newInstance(md_eo_removeEntities_com_bt_platform_domain_model_EntityCollection),
      args,
      2);
  }
  
  public EntityCollectionWorkflowMessage removeEntities(EntityCollectionWorkflowMessage message)
    throws RemoveException, FinderException, WorkflowValidationException
  {
    Object[] args = new Object[1];
    args[0] = message;
    return (EntityCollectionWorkflowMessage)SessionLocalMethodInvoker.invoke(
      this,
      this,
      InvocationWrapper.newInstance(md_eo_removeEntities_com_bt_platform_domain_workflow_EntityCollectionWorkflowMessage),
      args,
      3);
  }
  
  public Object __WL_invoke(Object bean, Object[] args, int index)
    throws Throwable
  {
    // The casts on args[0] pick the overload, since the methods share two names; passing a
    // mismatched index would cast the argument to the wrong type and fail.
    switch (index)
    {
    case 0: 
      return ((RemoveService_qgme1c_Intf)bean).removeEntity((EntityWorkflowMessage)args[0]);
    case 1: 
      return ((RemoveService_qgme1c_Intf)bean).removeEntity((Entity)args[0]);
    case 2: 
      return ((RemoveService_qgme1c_Intf)bean).removeEntities((EntityCollection)args[0]);
    case 3: 
      return ((RemoveService_qgme1c_Intf)bean).removeEntities((EntityCollectionWorkflowMessage)args[0]);
    }
    // Reached for any index outside 0 to 3, none of which the overloads above pass.
    throw new IllegalArgumentException("No method found for index : " + index);
  }
  
  // Rethrows the declared application exceptions; anything else is left to the container.
  public void __WL_handleException(int index, Throwable exception)
    throws Throwable
  {
    // Indices 0 and 1, the single-entity methods, rethrow RemoveException and FinderException; 2
    // and 3, the collection methods, also rethrow WorkflowValidationException, matching their
    // throws clauses. Any other Throwable breaks out and the method returns normally.
    switch (index)
    {
    case 0: 
    case 1: 
      if (((exception instanceof RemoveException)) || 
        ((exception instanceof FinderException))) {
        throw exception;
      }
      break;
    case 2: 
    case 3: 
      if (((exception instanceof RemoveException)) || 
        ((exception instanceof FinderException))) {
        throw exception;
      }
      if ((exception instanceof WorkflowValidationException)) {
        throw exception;
      }
      break;
    default: 
      throw new IllegalArgumentException("No method found for index : " + index);
    }
  }
  
  /**
   * Written as javax.ejb.RemoveException because the RemoveException imported in this file is the
   * application exception of the business methods.
   */
  public void remove()
    throws javax.ejb.RemoveException
  {
    super.remove(md_eo_remove);
  }
  
  public EJBLocalHome getEJBLocalHome()
    throws EJBException
  {
    return super.getEJBLocalHome(md_eo_getEJBLocalHome);
  }
  
  public LocalHandle getLocalHandle()
    throws EJBException
  {
    return super.getLocalHandle(md_eo_getLocalHandle);
  }
  
  public Object getPrimaryKey()
    throws EJBException
  {
    return super.getPrimaryKey(md_eo_getPrimaryKey);
  }
  
  /**
   * Fully qualified because the imported EJBLocalObject is the WebLogic one, while this overload
   * takes the javax.ejb type.
   */
  public boolean isIdentical(javax.ejb.EJBLocalObject object)
    throws EJBException
  {
    return super.isIdentical(md_eo_isIdentical_javax_ejb_EJBLocalObject, object);
  }
  
  public void operationsComplete() {}
  
  /**
   * Both serialization hooks always throw EJBException, so despite Serializable, writing or
   * reading this reference through object streams fails instead of yielding a copy.
   */
  private void writeObject(ObjectOutputStream stream)
    throws IOException
  {
    throw new EJBException(
      "Attempt to pass a reference to an EJBLocalObject to a remote client. A local EJB component may only be accessed by clients co-located in the same ear or standalone jar file.");
  }
  
  private void readObject(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    throw new EJBException(
      "Attempt to pass a reference to an EJBLocalObject to a remote client. A local EJB component may only be accessed by clients co-located in the same ear or standalone jar file.");
  }
  
}
