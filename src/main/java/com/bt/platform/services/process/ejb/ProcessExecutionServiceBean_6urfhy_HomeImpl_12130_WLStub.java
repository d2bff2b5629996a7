/*
 * Client-side proxy for the process execution service's remote home, forwarding each home call to
 * a remote object through a RemoteReference. The first instance builds one static
 * RuntimeMethodDescriptor per remote method, and all later instances share them. Each public
 * method packs its arguments into an array, passes the descriptor and Method at its fixed index to
 * remoteRef.invoke, and casts or unboxes the result. Errors, runtime exceptions and each declared
 * checked exception are rethrown unchanged. Any other Throwable is wrapped in
 * RemoteRuntimeException so that it fits the method's throws clause.
 */
package com.bt.platform.services.process.ejb;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

import weblogic.ejb20.interfaces.RemoteHome;
import weblogic.rmi.extensions.RemoteRuntimeException;
import weblogic.rmi.extensions.server.RemoteReference;
import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;
import weblogic.rmi.internal.MethodDescriptor;
import weblogic.rmi.internal.Stub;
import weblogic.rmi.internal.StubInfo;
import weblogic.rmi.internal.StubInfoIntf;
import weblogic.rmi.utils.Utilities;

public final class ProcessExecutionServiceBean_6urfhy_HomeImpl_12130_WLStub extends Stub implements StubInfoIntf, RemoteProcessExecutionServiceHome, EJBHome, RemoteHome
{
  /**
   * Kept so that getStubInfo can return it; it also supplies remoteRef and, for the first instance
   * only, the timeouts and object ID in the shared descriptors.
   */
  private final StubInfo stubinfo;
  /**
   * The single channel every forwarding method calls through; it is fixed per instance.
   */
  private final RemoteReference remoteRef;
  /**
   * Both fields are shared by every instance: initialized guards one-time setup, and methods holds
   * the remote methods in the order that the hard-coded indices below depend on.
   */
  private static boolean initialized = false; private static Method[] methods;
  /**
   * The descriptor field with suffix i pairs with methods[i]. The home interface Class is cached
   * after its first load and reused for every descriptor.
   */
  private static RuntimeMethodDescriptor methodDescriptor0; private static RuntimeMethodDescriptor methodDescriptor1; private static RuntimeMethodDescriptor methodDescriptor2; private static RuntimeMethodDescriptor methodDescriptor3; private static RuntimeMethodDescriptor methodDescriptor4; private static RuntimeMethodDescriptor methodDescriptor5; private static RuntimeMethodDescriptor methodDescriptor6; private static RuntimeMethodDescriptor methodDescriptor7; private static RuntimeMethodDescriptor methodDescriptor8; private static RuntimeMethodDescriptor methodDescriptor9; private static Class remoteProcessExecutionServiceHomeClass;
  
  /**
   * remoteRef is read from stubinfo before ensureInitialized runs, and the static descriptors must
   * exist before any forwarding method is called; both are done here, so every constructed stub is
   * ready to use.
   */
  public ProcessExecutionServiceBean_6urfhy_HomeImpl_12130_WLStub(StubInfo stubinfo) {
    super(stubinfo);
    this.stubinfo = stubinfo;
    this.remoteRef = this.stubinfo.getRemoteRef();
    ensureInitialized(this.stubinfo);
  }

  
  public StubInfo getStubInfo() {
    return this.stubinfo;
  }

  
  /**
   * Synchronized and static, so concurrent first constructions build the descriptors only once.
   * Descriptors take their timeout, object ID and exception wrapper name from the StubInfo of
   * whichever instance gets here first. Later instances skip the whole block, even if their
   * StubInfo differs.
   */
  private static synchronized void ensureInitialized(StubInfo stubInfo) {
    if (initialized)
      return;  methods = Utilities.getRemoteRMIMethods(stubInfo.getInterfaces());

    
    // The ternary loads the home interface class only when the cache is still null, so only this
    // first descriptor triggers Class.forName and the other nine reuse the cached Class.
    methodDescriptor0 = new MethodDescriptor(methods[0], (remoteProcessExecutionServiceHomeClass == null) ? (remoteProcessExecutionServiceHomeClass = loadClass("com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceHome")) : remoteProcessExecutionServiceHomeClass, false, true, false, false, stubInfo.getTimeOut(methods[0]), stubInfo.getRemoteRef().getObjectID(), false, stubInfo.getRemoteExceptionWrapperClassName(methods[0]));

    
    methodDescriptor1 = new MethodDescriptor(methods[1], (remoteProcessExecutionServiceHomeClass == null) ? (remoteProcessExecutionServiceHomeClass = loadClass("com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceHome")) : remoteProcessExecutionServiceHomeClass, false, true, false, false, stubInfo.getTimeOut(methods[1]), stubInfo.getRemoteRef().getObjectID(), false, stubInfo.getRemoteExceptionWrapperClassName(methods[1]));

    
    methodDescriptor2 = new MethodDescriptor(methods[2], (remoteProcessExecutionServiceHomeClass == null) ? (remoteProcessExecutionServiceHomeClass = loadClass("com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceHome")) : remoteProcessExecutionServiceHomeClass, false, true, false, false, stubInfo.getTimeOut(methods[2]), stubInfo.getRemoteRef().getObjectID(), false, stubInfo.getRemoteExceptionWrapperClassName(methods[2]));

    
    methodDescriptor3 = new MethodDescriptor(methods[3], (remoteProcessExecutionServiceHomeClass == null) ? (remoteProcessExecutionServiceHomeClass = loadClass("com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceHome")) : remoteProcessExecutionServiceHomeClass, false, true, false, false, stubInfo.getTimeOut(methods[3]), stubInfo.getRemoteRef().getObjectID(), false, stubInfo.getRemoteExceptionWrapperClassName(methods[3]));

    
    methodDescriptor4 = new MethodDescriptor(methods[4], (remoteProcessExecutionServiceHomeClass == null) ? (remoteProcessExecutionServiceHomeClass = loadClass("com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceHome")) : remoteProcessExecutionServiceHomeClass, false, true, false, false, stubInfo.getTimeOut(methods[4]), stubInfo.getRemoteRef().getObjectID(), false, stubInfo.getRemoteExceptionWrapperClassName(methods[4]));

    
    methodDescriptor5 = new MethodDescriptor(methods[5], (remoteProcessExecutionServiceHomeClass == null) ? (remoteProcessExecutionServiceHomeClass = loadClass("com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceHome")) : remoteProcessExecutionServiceHomeClass, false, true, false, false, stubInfo.getTimeOut(methods[5]), stubInfo.getRemoteRef().getObjectID(), false, stubInfo.getRemoteExceptionWrapperClassName(methods[5]));

    
    methodDescriptor6 = new MethodDescriptor(methods[6], (remoteProcessExecutionServiceHomeClass == null) ? (remoteProcessExecutionServiceHomeClass = loadClass("com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceHome")) : remoteProcessExecutionServiceHomeClass, false, true, false, false, stubInfo.getTimeOut(methods[6]), stubInfo.getRemoteRef().getObjectID(), false, stubInfo.getRemoteExceptionWrapperClassName(methods[6]));

    
    methodDescriptor7 = new MethodDescriptor(methods[7], (remoteProcessExecutionServiceHomeClass == null) ? (remoteProcessExecutionServiceHomeClass = loadClass("com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceHome")) : remoteProcessExecutionServiceHomeClass, false, true, false, false, stubInfo.getTimeOut(methods[7]), stubInfo.getRemoteRef().getObjectID(), false, stubInfo.getRemoteExceptionWrapperClassName(methods[7]));

    
    methodDescriptor8 = new MethodDescriptor(methods[8], (remoteProcessExecutionServiceHomeClass == null) ? (remoteProcessExecutionServiceHomeClass = loadClass("com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceHome")) : remoteProcessExecutionServiceHomeClass, false, true, false, false, stubInfo.getTimeOut(methods[8]), stubInfo.getRemoteRef().getObjectID(), false, stubInfo.getRemoteExceptionWrapperClassName(methods[8]));

    
    methodDescriptor9 = new MethodDescriptor(methods[9], (remoteProcessExecutionServiceHomeClass == null) ? (remoteProcessExecutionServiceHomeClass = loadClass("com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceHome")) : remoteProcessExecutionServiceHomeClass, false, true, false, false, stubInfo.getTimeOut(methods[9]), stubInfo.getRemoteRef().getObjectID(), false, stubInfo.getRemoteExceptionWrapperClassName(methods[9]));

    
    // Set only after all ten descriptors are built. If a load or construction step throws before
    // this line, the flag stays false, and the next construction retries the whole setup.
    initialized = true;
  }
  
  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so it can be
   * called inside field-initialising expressions with no throws clause.
   */
  static Class loadClass(String string) {
    try { return Class.forName(string); }
    catch (ClassNotFoundException classNotFoundException) {
      throw new NoClassDefFoundError(classNotFoundException.getMessage()); }
    
  }
  
  /**
   * Index 0 with an empty argument array. The catch order matters: Error and RuntimeException must
   * come before Throwable so they pass through unwrapped.
   */
  public final EJBObject allocateEJBObject() throws RemoteException {
    try {
      return (EJBObject)this.remoteRef.invoke(this, methodDescriptor0, new Object[0], methods[0]);
    } catch (Error error) {
      throw error;
    } catch (RuntimeException runtimeException) {
      throw runtimeException;
    } catch (RemoteException remoteException) {
      throw remoteException;
    } catch (Throwable throwable) {
      // Only reached for a checked exception that the throws clause does not allow; wrapping it
      // keeps the method's signature intact.
      throw new RemoteRuntimeException("Unexpected Exception", throwable);
    } 
  }
  
  /**
   * Index 1, so the one-argument overload is told apart from index 0 by its descriptor, not by how
   * many arguments it sends.
   */
  public final EJBObject allocateEJBObject(Object object0) throws RemoteException {
    try {
      return (EJBObject)this.remoteRef.invoke(this, methodDescriptor1, new Object[] { object0 }, methods[1]);
    } catch (Error error) {
      throw error;
    } catch (RuntimeException runtimeException) {
      throw runtimeException;
    } catch (RemoteException remoteException) {
      throw remoteException;
    } catch (Throwable throwable) {
      throw new RemoteRuntimeException("Unexpected Exception", throwable);
    } 
  }
  /**
   * Index 2. CreateException is caught and rethrown by itself, so a creation failure on the remote
   * side reaches the caller as CreateException, not wrapped.
   */
  public final RemoteProcessExecutionServiceComponent create() throws CreateException, RemoteException {
    try {
      return (RemoteProcessExecutionServiceComponent)this.remoteRef.invoke(this, methodDescriptor2, new Object[0], methods[2]);
    } catch (Error error) {
      throw error;
    } catch (RuntimeException runtimeException) {
      throw runtimeException;
    } catch (CreateException createException) {
      throw createException;
    } catch (RemoteException remoteException) {
      throw remoteException;
    } catch (Throwable throwable) {
      throw new RemoteRuntimeException("Unexpected Exception", throwable);
    } 
  }
  
  /**
   * Index 3; the returned Object is cast to EJBMetaData, and a wrong type would raise
   * ClassCastException, which passes through as a RuntimeException.
   */
  public final EJBMetaData getEJBMetaData() throws RemoteException {
    try {
      return (EJBMetaData)this.remoteRef.invoke(this, methodDescriptor3, new Object[0], methods[3]);
    } catch (Error error) {
      throw error;
    } catch (RuntimeException runtimeException) {
      throw runtimeException;
    } catch (RemoteException remoteException) {
      throw remoteException;
    } catch (Throwable throwable) {
      throw new RemoteRuntimeException("Unexpected Exception", throwable);
    } 
  }
  
  /**
   * Index 4; forwards with no arguments and casts the result to HomeHandle.
   */
  public final HomeHandle getHomeHandle() throws RemoteException {
    try {
      return (HomeHandle)this.remoteRef.invoke(this, methodDescriptor4, new Object[0], methods[4]);
    } catch (Error error) {
      throw error;
    } catch (RuntimeException runtimeException) {
      throw runtimeException;
    } catch (RemoteException remoteException) {
      throw remoteException;
    } catch (Throwable throwable) {
      throw new RemoteRuntimeException("Unexpected Exception", throwable);
    } 
  }
  
  /**
   * Index 5; forwards with no arguments and casts the result to String.
   */
  public final String getIsIdenticalKey() throws RemoteException {
    try {
      return (String)this.remoteRef.invoke(this, methodDescriptor5, new Object[0], methods[5]);
    } catch (Error error) {
      throw error;
    } catch (RuntimeException runtimeException) {
      throw runtimeException;
    } catch (RemoteException remoteException) {
      throw remoteException;
    } catch (Throwable throwable) {
      throw new RemoteRuntimeException("Unexpected Exception", throwable);
    } 
  }
  
  /**
   * Index 6. The return value of invoke is discarded, and RemoveException is passed through as
   * declared.
   */
  public final void remove(Object object0) throws RemoteException, RemoveException {
    try {
      this.remoteRef.invoke(this, methodDescriptor6, new Object[] { object0 }, methods[6]);
    } catch (Error error) {
      throw error;
    } catch (RuntimeException runtimeException) {
      throw runtimeException;
    } catch (RemoteException remoteException) {
      throw remoteException;
    } catch (RemoveException removeException) {
      throw removeException;
    } catch (Throwable throwable) {
      throw new RemoteRuntimeException("Unexpected Exception", throwable);
    } 
  }
  
  /**
   * Index 7. The runtime type of the argument does not matter: a Handle passed to remove(Object)
   * still travels as index 6, because Java picks the overload at compile time.
   */
  public final void remove(Handle handle) throws RemoteException, RemoveException {
    try {
      this.remoteRef.invoke(this, methodDescriptor7, new Object[] { handle }, methods[7]);
    } catch (Error error) {
      throw error;
    } catch (RuntimeException runtimeException) {
      throw runtimeException;
    } catch (RemoteException remoteException) {
      throw remoteException;
    } catch (RemoveException removeException) {
      throw removeException;
    } catch (Throwable throwable) {
      throw new RemoteRuntimeException("Unexpected Exception", throwable);
    } 
  }
  
  /**
   * Index 8; no arguments and no result, so only exceptions come back to the caller.
   */
  public final void undeploy() throws RemoteException {
    try {
      this.remoteRef.invoke(this, methodDescriptor8, new Object[0], methods[8]);
    } catch (Error error) {
      throw error;
    } catch (RuntimeException runtimeException) {
      throw runtimeException;
    } catch (RemoteException remoteException) {
      throw remoteException;
    } catch (Throwable throwable) {
      throw new RemoteRuntimeException("Unexpected Exception", throwable);
    } 
  }
  
  /**
   * Index 9. The result comes back boxed as a Boolean and is unboxed here to match the primitive
   * return type.
   */
  public final boolean usesBeanManagedTx() throws RemoteException {
    try {
      return ((Boolean)this.remoteRef.invoke(this, methodDescriptor9, new Object[0], methods[9])).booleanValue();
    } catch (Error error) {
      throw error;
    } catch (RuntimeException runtimeException) {
      throw runtimeException;
    } catch (RemoteException remoteException) {
      throw remoteException;
    } catch (Throwable throwable) {
      throw new RemoteRuntimeException("Unexpected Exception", throwable);
    } 
  }
}
