/*
 * Local home whose create method hands out FetchServiceComponent references.
 */
package com.bt.platform.services.business.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface FetchServiceHome extends EJBLocalHome {
    FetchServiceComponent create() throws CreateException;
}
