/*
 * Local home for the fetch bean. The constructor names FetchService_jpfh6u_ELOImpl as the local
 * object class, create() asks the stateless base home for an instance through md_ejbCreate, and
 * remove and getLocalHomeHandle delegate with their own descriptors.
 */
package com.bt.platform.services.business.ejb;

import java.lang.reflect.Method;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;

import weblogic.ejb.container.internal.MethodDescriptor;
import weblogic.ejb.container.internal.StatelessEJBLocalHome;
import weblogic.ejb20.interfaces.LocalHomeHandle;

public final class FetchService_jpfh6u_LocalHomeImpl
  extends StatelessEJBLocalHome
  implements FetchServiceHome
{
  public MethodDescriptor md_ejbCreate;
  private static final Method mth_ejbCreate;
  public MethodDescriptor md_ejbRemove_O;
  public MethodDescriptor md_getLocalHomeHandle;
  
  public FetchService_jpfh6u_LocalHomeImpl()
  {
    super(FetchService_jpfh6u_ELOImpl.class);
  }
  
  public FetchServiceComponent create()
    throws CreateException
  {
    try
    {
      return (FetchServiceComponent)super.create(
        this.md_ejbCreate);
    }
    catch (Exception e)
    {
      // Checked in order: EJBException and CreateException pass through unchanged. A
      // RuntimeException passes only if deployment info marks it an application exception for
      // ejbCreate. Anything else, such as a checked exception, becomes a CreateException whose
      // text is e.toString().
      if ((e instanceof EJBException)) {
        throw ((EJBException)e);
      }
      if ((e instanceof CreateException)) {
        throw ((CreateException)e);
      }
      if (((e instanceof RuntimeException)) && (this.deploymentInfo.getExceptionInfo(this.md_ejbCreate.getMethod(), e).isAppException()))
      {
        throw ((RuntimeException)e);
      }
      throw new CreateException("Error while creating bean: " + e.toString());
    }
  }
  
  public void remove(Object primaryKey)
    throws RemoveException
  {
    super.remove(this.md_ejbRemove_O, primaryKey);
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
      // A failed lookup throws AssertionError from the static initializer, so the class fails to
      // initialize and no home of this type can be built; the throw also keeps the final field
      // definitely assigned.
      mth_ejbCreate = FetchService_jpfh6u_Intf.class.getMethod("ejbCreate", 
        new Class[0]);
    }
    catch (Exception e)
    {
      throw new AssertionError("Unable to find expected methods.  Please check your classpath for stale versions of your ejb classes and re-run weblogic.appc.\n If this is a java.io.FilePermission exception and you are running under JACC security, then check your security policy file.\n  Exception: '" + e.getMessage() + "'");
    }
  }
}
