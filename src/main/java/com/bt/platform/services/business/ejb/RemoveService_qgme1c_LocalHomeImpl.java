/*
 * Serves as the local home of the remove service bean: create asks the StatelessEJBLocalHome base
 * for a component built on RemoveService_qgme1c_ELOImpl and narrows whatever fails into the
 * exceptions the home declares, while remove and getLocalHomeHandle pass straight through to the
 * base. The three public descriptor fields are not assigned in this class, yet each method hands
 * one of them to the base, so they must hold descriptors before any call.
 */
package com.bt.platform.services.business.ejb;

import java.lang.reflect.Method;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;

import weblogic.ejb.container.internal.MethodDescriptor;
import weblogic.ejb.container.internal.StatelessEJBLocalHome;
import weblogic.ejb20.interfaces.LocalHomeHandle;

public final class RemoveService_qgme1c_LocalHomeImpl
  extends StatelessEJBLocalHome
  implements RemoveServiceHome
{
  private static final Method mth_ejbCreate;
  public MethodDescriptor md_ejbCreate;
  public MethodDescriptor md_ejbRemove_O;
  public MethodDescriptor md_getLocalHomeHandle;
  
  public RemoveService_qgme1c_LocalHomeImpl()
  {
    super(RemoveService_qgme1c_ELOImpl.class);
  }
  
  public RemoveServiceComponent create()
    throws CreateException
  {
    try
    {
      return (RemoveServiceComponent)super.create(this.md_ejbCreate);
    }
    catch (Exception e)
    {
      // EJBException is itself a RuntimeException, so it is tested first and rethrown unchanged
      // instead of reaching the application-exception check below.
      if ((e instanceof EJBException))
      {
        throw ((EJBException)e);
      }
      if ((e instanceof CreateException))
      {
        throw ((CreateException)e);
      }
      // A runtime exception passes through only when the deployment info marks it as an
      // application exception of ejbCreate; any other failure, checked or not, becomes a
      // CreateException built from e.toString(), for example "Error while creating bean:
      // java.lang.IllegalStateException: bad state".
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
      mth_ejbCreate = RemoveService_qgme1c_Intf.class.getMethod("ejbCreate");
    }
    catch (Exception e)
    {
      throw new AssertionError("Unable to find expected methods.  Please check your classpath for stale versions of your ejb classes and re-run weblogic.appc.\n If this is a java.io.FilePermission exception and you are running under JACC security, then check your security policy file.\n  Exception: '" + e.getMessage() + "'");
    }
  }
}
