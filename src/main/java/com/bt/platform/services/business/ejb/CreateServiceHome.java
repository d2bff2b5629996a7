/*
 * Local home whose create method hands out CreateServiceComponent references; failures surface as
 * javax.ejb.CreateException.
 */
package com.bt.platform.services.business.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface CreateServiceHome extends EJBLocalHome {
    CreateServiceComponent create() throws CreateException;
}
