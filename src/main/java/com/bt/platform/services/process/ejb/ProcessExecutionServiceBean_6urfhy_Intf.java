/*
 * Combines lifecycle callbacks and business methods with WLEnterpriseBean.
 * ProcessExecutionServiceBean_6urfhy_Impl declares none of these methods, so it must inherit each
 * one from its superclass.
 */
package com.bt.platform.services.process.ejb;

import weblogic.ejb.container.interfaces.WLEnterpriseBean;

public abstract interface ProcessExecutionServiceBean_6urfhy_Intf extends WLEnterpriseBean {

  public void setSessionContext(javax.ejb.SessionContext s) ;
  
	public void ejbActivate() ;
	
	public void ejbRemove() ;
	
	public java.lang.Object getContextVariable(java.lang.String v) ;
	
	public void dispatchEvent(com.bt.platform.services.process.event.Event e) throws com.bt.platform.services.process.ProcessExecutionException ;
	
	public void ejbCreate() ;
	
	public void notifyEventQueue(java.util.ArrayList e) ;
	
	public void ejbPassivate() ;
}
