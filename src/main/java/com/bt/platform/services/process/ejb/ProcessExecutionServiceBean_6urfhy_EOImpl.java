/*
 * Remote object for the process execution service. Each business method packs its arguments into
 * an array and passes them, with its method descriptor and a fixed index, to the session invoker,
 * which calls back __WL_invoke to reach the bean. The index ties both sides together: 0 is
 * dispatchEvent and 1 is notifyEventQueue, both in the callers and in the switches. The standard
 * EJB methods delegate to the superclass with their own descriptor.
 */
package com.bt.platform.services.process.ejb;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.event.Event;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.EJBHome;
import javax.ejb.Handle;
import javax.ejb.RemoveException;

import weblogic.ejb.EJBObject;
import weblogic.ejb.container.interfaces.Invokable;
import weblogic.ejb.container.internal.InvocationWrapper;
import weblogic.ejb.container.internal.MethodDescriptor;
import weblogic.ejb.container.internal.SessionRemoteMethodInvoker;
import weblogic.ejb.container.internal.StatelessEJBObject;

public final class ProcessExecutionServiceBean_6urfhy_EOImpl extends StatelessEJBObject implements com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceComponent, weblogic.ejb.EJBObject, Invokable {

    /**
     * Descriptors handed to the invoker or the superclass, one per method; all start null in this
     * class.
     */
    public static MethodDescriptor md_eo_dispatchEvent_com_bt_platform_services_process_event_Event = null;
    public static MethodDescriptor md_eo_notifyEventQueue_java_util_ArrayList = null;
    public static MethodDescriptor md_eo_remove = null;
    public static MethodDescriptor md_eo_getEJBHome = null;
    public static MethodDescriptor md_eo_getHandle = null;
    public static MethodDescriptor md_eo_getPrimaryKey = null;
    public static MethodDescriptor md_eo_isIdentical_javax_ejb_EJBObject = null;

    public void dispatchEvent(Event event1) throws com.bt.platform.services.process.ProcessExecutionException, RemoteException
    {
        Object[] args = new Object[1];
        args[0] = event1;
        // Index 0 must match case 0 in __WL_invoke and __WL_handleException.
        SessionRemoteMethodInvoker.invoke(this, this, InvocationWrapper.newInstance(md_eo_dispatchEvent_com_bt_platform_services_process_event_Event), args, 0);
        return;
    }

    public void notifyEventQueue(ArrayList arraylist) throws RemoteException
    {
        Object[] args = new Object[1];
        args[0] = arraylist;
        // Index 1 selects notifyEventQueue in both switches.
        SessionRemoteMethodInvoker.invoke(this, this, InvocationWrapper.newInstance(md_eo_notifyEventQueue_java_util_ArrayList), args, 1);
        return;
    }

    /**
     * Casts the target to the bean's interface and calls the method chosen by index. Both methods
     * are void, so the result is always null, and an unknown index throws
     * IllegalArgumentException.
     */
    public Object __WL_invoke(Object target, Object[] args, int methodIndex) throws Throwable
    {
        switch(methodIndex) {
        case 0:
            ((com.bt.platform.services.process.ejb.ProcessExecutionServiceBean_6urfhy_Intf) target).dispatchEvent((Event) args[0]);
            return null;
        case 1:
            ((com.bt.platform.services.process.ejb.ProcessExecutionServiceBean_6urfhy_Intf) target).notifyEventQueue((ArrayList) args[0]);
            return null;
        default:
            throw new IllegalArgumentException("No method found for index : " + methodIndex);
        }
    }

    /**
     * For index 0, a ProcessExecutionException is rethrown, the checked exception dispatchEvent
     * declares besides RemoteException. Any other throwable for index 0 or 1 returns from this
     * method without being rethrown.
     */
    public void __WL_handleException(int methodIndex, Throwable ex) throws Throwable
    {
        switch(methodIndex) {
        case 0:
            if(ex instanceof ProcessExecutionException)
                throw ex;
        case 1:
            break;
        default:
            throw new IllegalArgumentException("No method found for index : " + methodIndex);
        }
    }


    public void remove() throws RemoveException, RemoteException
    {
        super.remove(md_eo_remove);
    }

    public EJBHome getEJBHome() throws RemoteException
    {
        return super.getEJBHome(md_eo_getEJBHome);
    }

    public Handle getHandle() throws RemoteException
    {
        return super.getHandle(md_eo_getHandle);
    }

    public Object getPrimaryKey() throws RemoteException
    {
        return super.getPrimaryKey(md_eo_getPrimaryKey);
    }

    public boolean isIdentical(javax.ejb.EJBObject arg0) throws RemoteException
    {
        return super.isIdentical(md_eo_isIdentical_javax_ejb_EJBObject, arg0);
    }

    public void operationsComplete()
    {
    }
}
