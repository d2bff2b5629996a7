package com.bt.platform.services;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Superclass of the session bean implementations: keeps the session context the container hands
 * in, and gives empty life-cycle callbacks for beans that need none.
 */
public class AbstractEnterpriseServiceBean extends EnterpriseBean implements SessionBean
{
    /**
     * Null until setSessionContext is called; a bean created with new and no container keeps it
     * null.
     */
    protected SessionContext ctx;

    public void setSessionContext(SessionContext ctx)
    {
        this.ctx = ctx;
    }

    public void ejbCreate()
    {
    }

    public void ejbActivate()
    {
    }

    public void ejbPassivate()
    {
    }

    public void ejbRemove()
    {
    }
}
