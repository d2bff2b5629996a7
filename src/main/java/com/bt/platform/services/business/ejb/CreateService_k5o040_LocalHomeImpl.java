/*
 * Local home for the create service: the constructor passes CreateService_k5o040_ELOImpl to the
 * StatelessEJBLocalHome superclass as the local object class, and create asks the superclass for
 * an instance using md_ejbCreate. The ejbCreate Method is looked up once when the class loads; if
 * that lookup fails, loading stops with an AssertionError.
 */
package com.bt.platform.services.business.ejb;

import java.lang.reflect.Method;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;

import weblogic.ejb.container.internal.MethodDescriptor;
import weblogic.ejb.container.internal.StatelessEJBLocalHome;
import weblogic.ejb20.interfaces.LocalHomeHandle;

public final class CreateService_k5o040_LocalHomeImpl extends StatelessEJBLocalHome implements CreateServiceHome {
  private static final Method mth_ejbCreate;
  public MethodDescriptor md_ejbCreate=null;
  public MethodDescriptor md_ejbRemove_O=null;
  public MethodDescriptor md_getLocalHomeHandle=null;

  static {
    try {
      mth_ejbCreate = CreateService_k5o040_Intf.class.getMethod("ejbCreate");
    }catch(Exception e)
    {
      throw new AssertionError("Unable to find expected methods."+"  Please check your classpath for stale versions of your "+"ejb classes and re-run weblogic.appc.\n"+" If this is a java.io.FilePermission exception and you are running"+" under JACC security, then check your security policy file.\n"+"  Exception: '"+e.getMessage()+"'");
    }
  }
  public CreateService_k5o040_LocalHomeImpl() {
    super(CreateService_k5o040_ELOImpl.class);
  }

  public CreateServiceComponent create() throws CreateException {
    try {
      MethodDescriptor md = (MethodDescriptor)md_ejbCreate;
      return (CreateServiceComponent)super.create(md);
    }
    catch (Exception ex) {
      // EJBException and CreateException pass through as they are; a RuntimeException passes only
      // when deploymentInfo marks it as an application exception for ejbCreate, and anything else
      // becomes a CreateException carrying the original exception's text.
      if (ex instanceof EJBException) throw (EJBException) ex;
      if (ex instanceof CreateException) throw (CreateException) ex;
      if(ex instanceof RuntimeException && deploymentInfo.getExceptionInfo(md_ejbCreate.getMethod(),ex).isAppException())
        throw (RuntimeException)ex;
      else throw new CreateException("Error while creating bean: "+ex.toString());
    }
  }

  public void remove(Object p) throws RemoveException {
    super.remove(md_ejbRemove_O,p);
  }
  public LocalHomeHandle getLocalHomeHandle() throws EJBException {
    return super.getLocalHomeHandle(md_getLocalHomeHandle);
  }
}
