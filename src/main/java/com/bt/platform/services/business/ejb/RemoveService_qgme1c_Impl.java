/*
 * Subclass of RemoveServiceBean that adds the two values WLEnterpriseBean asks for, an int method
 * state and an EJBContext, each held in a private field behind a plain getter and setter with no
 * other logic.
 */
package com.bt.platform.services.business.ejb;

import javax.ejb.EJBContext;

import weblogic.ejb.container.interfaces.EJBCreateInvoker;
import weblogic.ejb.container.interfaces.WLEnterpriseBean;

public class RemoveService_qgme1c_Impl
  extends RemoveServiceBean
  implements RemoveService_qgme1c_Intf, WLEnterpriseBean, EJBCreateInvoker
{
  private int __WL_method_state;
  private EJBContext __WL_EJBContext;
  
  public int __WL_getMethodState()
  {
    return this.__WL_method_state;
  }
  
  public void __WL_setMethodState(int state)
  {
    this.__WL_method_state = state;
  }
  
  public EJBContext __WL_getEJBContext()
  {
    return this.__WL_EJBContext;
  }
  
  public void __WL_setEJBContext(EJBContext context)
  {
    this.__WL_EJBContext = context;
  }
}
