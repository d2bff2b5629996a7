/*
 * A rule-based transition action whose executeAction returns without reading the event or changing
 * process state, and whose private getHome yields null.
 */
package com.bt.platform.services.process.actions.ejb;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.actions.RuleBasedTransitionAction;
import com.bt.platform.services.process.event.Event;

import javax.ejb.EJBHome;

public class InvokeSessionBeanTransitionAction extends RuleBasedTransitionAction 
{
    public void executeAction(Event event) throws ProcessExecutionException 
    {
    }

    private EJBHome getHome() 
    {
        return null;
    }
}
