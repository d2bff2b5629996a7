package com.bt.platform.services.business.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface of the update service.
 * 
 */
public interface UpdateServiceHome 
	extends EJBLocalHome {

	/**
	 * Returns a local reference to the update service. Creation failures are reported as
	 * CreateException.
	 */
	public UpdateServiceComponent create() throws CreateException;
}
