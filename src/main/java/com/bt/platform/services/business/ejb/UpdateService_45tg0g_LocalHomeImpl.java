/*
 * Serves as the local home of the update service bean: create asks the StatelessEJBLocalHome base
 * for a component built on UpdateService_45tg0g_ELOImpl and narrows failures into the exceptions
 * UpdateServiceHome declares, while remove and getLocalHomeHandle pass straight through. The
 * public descriptor fields are not assigned here, yet each method hands one to the base, so they
 * must be set before any call.
 */
package com.bt.platform.services.business.ejb;

import java.lang.reflect.Method;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;

import weblogic.ejb.container.internal.MethodDescriptor;
import weblogic.ejb.container.internal.StatelessEJBLocalHome;
import weblogic.ejb20.interfaces.LocalHomeHandle;

public final class UpdateService_45tg0g_LocalHomeImpl
  extends StatelessEJBLocalHome
  implements UpdateServiceHome
{
  private static final Method mth_ejbCreate;
  public MethodDescriptor md_ejbCreate;
  public MethodDescriptor md_ejbRemove_O;
  public MethodDescriptor md_getLocalHomeHandle;
  
  public UpdateService_45tg0g_LocalHomeImpl()
  {
    super(UpdateService_45tg0g_ELOImpl.class);
  }
  
  public UpdateServiceComponent create()
    throws CreateException
  {
    try
    {
      return (UpdateServiceComponent)super.create(this.md_ejbCreate);
    }
    catch (Exception e)
    {
      if ((e instanceof EJBException))
      {
        throw ((EJBException)e);
      }
      if ((e instanceof CreateException))
      {
        throw ((CreateException)e);
      }
      // EJBException and CreateException have already been rethrown; a remaining runtime exception
      // passes only if the deployment info marks it as an application exception of ejbCreate, else
      // it is wrapped like any checked one.
      if ((e instanceof RuntimeException)) {
        if (this.deploymentInfo.getExceptionInfo(this.md_ejbCreate.getMethod(), e).isAppException()) {
          throw ((RuntimeException)e);
        }
      }
      throw new CreateException("Error while creating bean: " + e.toString());
    }
  }
  
  public void remove(Object obj)
    throws RemoveException
  {
    super.remove(this.md_ejbRemove_O, obj);
  }
  
  public LocalHomeHandle getLocalHomeHandle()
    throws EJBException
  {
    return super.getLocalHomeHandle(this.md_getLocalHomeHandle);
  }
  
  static
  {
    try
    {
      // AssertionError is an Error, so it leaves this static initializer without wrapping and the
      // class fails to initialize; its message names stale classes on the classpath as the likely
      // cause.
      mth_ejbCreate = UpdateService_45tg0g_Intf.class.getMethod("ejbCreate");
    }
    catch (Exception e)
    {
      throw new AssertionError("Unable to find expected methods.  Please check your classpath for stale versions of your ejb classes and re-run weblogic.appc.\n If this is a java.io.FilePermission exception and you are running under JACC security, then check your security policy file.\n  Exception: '" + e.getMessage() + "'");
    }
  }
}
