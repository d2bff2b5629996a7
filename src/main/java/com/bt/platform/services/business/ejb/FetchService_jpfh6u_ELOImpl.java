/*
 * Local client reference for the fetch session bean. Each fetchEntity overload puts its argument
 * in an array and passes it to SessionLocalMethodInvoker. With it go a new InvocationWrapper
 * around the overload's static MethodDescriptor and a fixed index. The object passes itself as the
 * Invokable, so __WL_invoke turns that index back into a call on the bean cast to
 * FetchService_jpfh6u_Intf, and __WL_handleException sorts exceptions by the same index. The
 * EJBLocalObject methods delegate to StatelessEJBLocalObject with their own descriptors, and
 * serializing the reference always fails.
 */
package com.bt.platform.services.business.ejb;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.workflow.EntityWorkflowMessage;
import com.bt.platform.services.exceptions.FinderException;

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

public final class FetchService_jpfh6u_ELOImpl
  extends StatelessEJBLocalObject
  implements FetchServiceComponent, Serializable, EJBLocalObject, Invokable
{
  /**
   * There is one descriptor per exposed method, and the fields are static, so every instance
   * shares them; each call wraps its descriptor in a fresh InvocationWrapper rather than changing
   * the field.
   */
  public static MethodDescriptor md_eo_fetchEntity_com_bt_platform_domain_workflow_EntityWorkflowMessage;
  public static MethodDescriptor md_eo_fetchEntity_l;
  public static MethodDescriptor md_eo_fetchEntity_com_bt_platform_domain_model_Entity;
  public static MethodDescriptor md_eo_remove;
  public static MethodDescriptor md_eo_getEJBLocalHome;
  public static MethodDescriptor md_eo_getLocalHandle;
  public static MethodDescriptor md_eo_getPrimaryKey;
  public static MethodDescriptor md_eo_isIdentical_javax_ejb_EJBLocalObject;
  
  public Entity fetchEntity(long id)
    throws FinderException
  {
    // The id is boxed to a Long because the argument array is Object[]; case 0 of __WL_invoke
    // unboxes it, so this index 0 and that case must stay in step.
    Object[] args = new Object[1];
    args[0] = Long.valueOf(id);
    return (Entity)SessionLocalMethodInvoker.invoke(this, this, InvocationWrapper.newInstance(md_eo_fetchEntity_l), args, 0);
  }
  
  public Entity fetchEntity(Entity entity)
    throws FinderException
  {
    Object[] args = new Object[1];
    args[0] = entity;
    return (Entity)SessionLocalMethodInvoker.invoke(
      this,
      this,
      InvocationWrapper.newInstance(md_eo_fetchEntity_com_bt_platform_domain_model_Entity),
      args,
      1);
  }
  
  public Entity fetchEntity(EntityWorkflowMessage message)
    throws FinderException
  {
    Object[] args = new Object[1];
    args[0] = message;
    return (Entity)SessionLocalMethodInvoker.invoke(
      this,
      this,
      InvocationWrapper.newInstance(md_eo_fetchEntity_com_bt_platform_domain_workflow_EntityWorkflowMessage),
      args,
      2);
  }
  
  public Object __WL_invoke(Object bean, Object[] args, int index)
    throws Throwable
  {
    // The indices are 0 for the long id, 1 for Entity and 2 for EntityWorkflowMessage, matching
    // the last argument each overload passes to invoke; the casts pick the overload, since all
    // three share one name.
    switch (index)
    {
    case 0: 
      return ((FetchService_jpfh6u_Intf)bean).fetchEntity(((Long)args[0]).longValue());
    case 1: 
      return ((FetchService_jpfh6u_Intf)bean).fetchEntity((Entity)args[0]);
    case 2: 
      return ((FetchService_jpfh6u_Intf)bean).fetchEntity((EntityWorkflowMessage)args[0]);
    }
    // Reached for any index outside 0 to 2, none of which the overloads above pass.
    throw new IllegalArgumentException("No method found for index : " + index);
  }
  
  // Rethrows the declared application exceptions; anything else is left to the container.
  public void __WL_handleException(int index, Throwable exception)
    throws Throwable
  {
    // Each index has FinderException as its only declared exception; any other Throwable leaves
    // the switch by break and the method returns normally, and an unknown index raises
    // IllegalArgumentException.
    switch (index)
    {
    case 0:  if ((exception instanceof FinderException)) {
      throw exception;
    }
    break;
    case 1:  if ((exception instanceof FinderException)) {
      throw exception;
    }
    break;
    case 2:  if ((exception instanceof FinderException)) {
      throw exception;
    }
    break;
    default:
      throw new IllegalArgumentException("No method found for index : " + index);
    }
  }
  
  /**
   * The RemoveException here is javax.ejb.RemoveException, as imported, not an application
   * exception of the business methods.
   */
  public void remove()
    throws RemoveException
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
