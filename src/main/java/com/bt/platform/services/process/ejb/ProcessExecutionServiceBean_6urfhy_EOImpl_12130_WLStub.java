/*
 * A client-side proxy that forwards every call on the remote process-execution component and on
 * the EJBObject methods to the server through a WebLogic RemoteReference. The constructor saves
 * the StubInfo and its RemoteReference, then runs a one-time static setup that builds one
 * RuntimeMethodDescriptor for each remote method. Every call packs its arguments into an Object
 * array and passes that array, the method's descriptor and the matching reflected Method to
 * remoteRef.invoke. Declared exceptions come back to the caller unchanged, and any other checked
 * Throwable is wrapped in a RemoteRuntimeException. The descriptors and the method array are
 * static and shared by all instances, and their positions 0 to 6 follow the same order as the
 * skeleton's switch cases.
 */
package com.bt.platform.services.process.ejb;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.event.Event;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;

import weblogic.rmi.extensions.RemoteRuntimeException;
import weblogic.rmi.extensions.server.RemoteReference;
import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;
import weblogic.rmi.internal.MethodDescriptor;
import weblogic.rmi.internal.Stub;
import weblogic.rmi.internal.StubInfo;
import weblogic.rmi.internal.StubInfoIntf;
import weblogic.rmi.utils.Utilities;

public final class ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub extends Stub implements StubInfoIntf,RemoteProcessExecutionServiceComponent,EJBObject
{
	/**
	 * Guards ensureInitialized so the descriptors are built once per class load, not once per stub
	 * instance.
	 */
	private static boolean initialized = false;
	/**
	 * These descriptors are static, so every stub shares them, including the object ID and
	 * timeouts taken from whichever StubInfo reached ensureInitialized first.
	 */
	private static RuntimeMethodDescriptor dispatchEventDescriptor;
	private static RuntimeMethodDescriptor notifyEventQueueDescriptor;
	private static RuntimeMethodDescriptor getPrimaryKeyDescriptor;
	private static RuntimeMethodDescriptor isIdenticalDescriptor;
	private static RuntimeMethodDescriptor getHandleDescriptor;
	private static RuntimeMethodDescriptor getEJBHomeDescriptor;
	private static RuntimeMethodDescriptor removeDescriptor;
	/**
	 * Each instance keeps its own StubInfo and RemoteReference, while the descriptors it passes
	 * with them are class-wide.
	 */
	private final StubInfo stubinfo;
	private final RemoteReference remoteRef;
	/**
	 * These are used only by position: the descriptor setup and every call method index this array
	 * with fixed numbers, so any change to its order changes which remote method each call
	 * reaches.
	 */
	private static Method[] rmiMethods;
	/**
	 * Cached on first use by ensureInitialized, so the class name is looked up at most once.
	 */
	private static Class remoteComponentClass;
	/**
	 * Turns the checked ClassNotFoundException into an Error so it can be used inside field
	 * initialisers and conditional expressions; only the message is carried over, not the cause.
	 */
	static Class classForName(String s)
	{
	try
	{
	return Class.forName(s);
	}
	catch(ClassNotFoundException e)
	{
	throw new NoClassDefFoundError(e.getMessage());
	}
	}
	public ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub(StubInfo stubinfo)
	{
	super(stubinfo);
	this.stubinfo=stubinfo;
	// The reference is read once here, so each call goes straight to remoteRef without going back
	// through stubinfo.
	this.remoteRef=this.stubinfo.getRemoteRef();
	// Runs after both fields are set. The first constructed stub does the shared setup, and later
	// calls return at once.
	ensureInitialized(this.stubinfo);
	}
	public StubInfo getStubInfo() 
	{
	return stubinfo;
	}
	/**
	 * Synchronized on the class so that two constructors running at once cannot both build the
	 * descriptors; the StubInfo of any later caller is ignored.
	 */
	private synchronized static void ensureInitialized(StubInfo stubinfo)
	{
	if(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.initialized)
	return;
	// The code uses these positions: 0 dispatchEvent, 1 getEJBHome, 2 getHandle, 3 getPrimaryKey,
	// 4 isIdentical, 5 notifyEventQueue, 6 remove.
	ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods = Utilities.getRemoteRMIMethods(stubinfo.getInterfaces());
	// Each descriptor takes its per-method timeout and remote-exception wrapper class name from
	// stubinfo, using the reflected Method at the same index, and shares the object ID of this
	// first reference.
	dispatchEventDescriptor = new MethodDescriptor(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[0], remoteComponentClass == null ? (remoteComponentClass = classForName("com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceComponent")) : remoteComponentClass, false, true, false, false, stubinfo.getTimeOut(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[0]), stubinfo.getRemoteRef().getObjectID(), false, stubinfo.getRemoteExceptionWrapperClassName(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[0]));
	getEJBHomeDescriptor = new MethodDescriptor(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[1], remoteComponentClass == null ? (remoteComponentClass = classForName("com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceComponent")) : remoteComponentClass, false, true, false, false, stubinfo.getTimeOut(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[1]), stubinfo.getRemoteRef().getObjectID(), false, stubinfo.getRemoteExceptionWrapperClassName(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[1]));
	getHandleDescriptor = new MethodDescriptor(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[2], remoteComponentClass == null ? (remoteComponentClass = classForName("com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceComponent")) : remoteComponentClass, false, true, false, false, stubinfo.getTimeOut(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[2]), stubinfo.getRemoteRef().getObjectID(), false, stubinfo.getRemoteExceptionWrapperClassName(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[2]));
	getPrimaryKeyDescriptor = new MethodDescriptor(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[3], remoteComponentClass == null ? (remoteComponentClass = classForName("com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceComponent")) : remoteComponentClass, false, true, false, false, stubinfo.getTimeOut(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[3]), stubinfo.getRemoteRef().getObjectID(), false, stubinfo.getRemoteExceptionWrapperClassName(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[3]));
	isIdenticalDescriptor = new MethodDescriptor(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[4], remoteComponentClass == null ? (remoteComponentClass = classForName("com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceComponent")) : remoteComponentClass, false, true, false, false, stubinfo.getTimeOut(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[4]), stubinfo.getRemoteRef().getObjectID(), false, stubinfo.getRemoteExceptionWrapperClassName(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[4]));
	notifyEventQueueDescriptor = new MethodDescriptor(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[5], remoteComponentClass == null ? (remoteComponentClass = classForName("com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceComponent")) : remoteComponentClass, false, true, false, false, stubinfo.getTimeOut(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[5]), stubinfo.getRemoteRef().getObjectID(), false, stubinfo.getRemoteExceptionWrapperClassName(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[5]));
	removeDescriptor = new MethodDescriptor(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[6], remoteComponentClass == null ? (remoteComponentClass = classForName("com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceComponent")) : remoteComponentClass, false, true, false, false, stubinfo.getTimeOut(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[6]), stubinfo.getRemoteRef().getObjectID(), false, stubinfo.getRemoteExceptionWrapperClassName(ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[6]));
	// Set only after all seven descriptors are built, so an exception earlier in setup leaves the
	// flag false and the next construction tries again.
	ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.initialized = true;
}
	public final void dispatchEvent(Event arg0)  throws ProcessExecutionException,java.rmi.RemoteException
	{
	try
	{
		// Exactly one slot, holding the Event, is sent; the invoke result is ignored because the
		// method is void.
		java.lang.Object arguments[] = new java.lang.Object[1];
		arguments[0] = arg0;
		remoteRef.invoke(this, dispatchEventDescriptor, arguments, ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[0]);

	}
	catch(Error typeSafeError)
	{
	  // Error and RuntimeException are caught first and rethrown as-is; otherwise the final
	  // Throwable catch would wrap them.
	  throw typeSafeError;
	}
	catch(RuntimeException typeSafeRuntimeException)
	{
	  throw typeSafeRuntimeException;
	}
	catch(ProcessExecutionException typeSafeException)
	{
	  // The two declared checked exceptions go to the caller unchanged, which keeps the interface
	  // contract.
	  throw typeSafeException;
	}
	catch(RemoteException typeSafeException)
	{
	  throw typeSafeException;
	}
	catch(Throwable typeSafeThrowable)
	{
	  // Any other checked Throwable is undeclared here, so it is wrapped in the unchecked
	  // RemoteRuntimeException with the original as its cause.
	  throw new RemoteRuntimeException("Unexpected Exception", typeSafeThrowable);
	}
	}
	public final EJBHome getEJBHome() throws java.rmi.RemoteException
	{
	try
	{
		java.lang.Object arguments[] = new java.lang.Object[0];
		// If the result is not an EJBHome, the cast throws a ClassCastException, which the
		// RuntimeException catch below rethrows without wrapping.
		return (EJBHome)remoteRef.invoke(this, getEJBHomeDescriptor, arguments, ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[1]);
	}
	catch(Error typeSafeError)
	{
	  throw typeSafeError;
	}
	catch(RuntimeException typeSafeRuntimeException)
	{
	  throw typeSafeRuntimeException;
	}
	catch(RemoteException typeSafeException)
	{
	  throw typeSafeException;
	}
	catch(Throwable typeSafeThrowable)
	{
	  throw new RemoteRuntimeException("Unexpected Exception", typeSafeThrowable);
	}
	}
	public final Handle getHandle() throws java.rmi.RemoteException
	{
	try
	{
		java.lang.Object arguments[] = new java.lang.Object[0];
		// The Handle is whatever object the remote side returned; nothing is resolved or checked
		// here beyond the cast.
		return (Handle)remoteRef.invoke(this, getHandleDescriptor, arguments, ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[2]);
	}
	catch(Error typeSafeError)
	{
	  throw typeSafeError;
	}
	catch(RuntimeException typeSafeRuntimeException)
	{
	  throw typeSafeRuntimeException;
	}
	catch(RemoteException typeSafeException)
	{
	  throw typeSafeException;
	}
	catch(Throwable typeSafeThrowable)
	{
	  throw new RemoteRuntimeException("Unexpected Exception", typeSafeThrowable);
	}
	}
	public final java.lang.Object getPrimaryKey() throws java.rmi.RemoteException
	{
	try
	{
		java.lang.Object arguments[] = new java.lang.Object[0];
		// The primary key comes back as a plain Object, so the caller must cast it to the key type
		// it expects.
		return (java.lang.Object)remoteRef.invoke(this, getPrimaryKeyDescriptor, arguments, ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[3]);
	}
	catch(Error typeSafeError)
	{
	  throw typeSafeError;
	}
	catch(RuntimeException typeSafeRuntimeException)
	{
	  throw typeSafeRuntimeException;
	}
	catch(RemoteException typeSafeException)
	{
	  throw typeSafeException;
	}
	catch(Throwable typeSafeThrowable)
	{
	  throw new RemoteRuntimeException("Unexpected Exception", typeSafeThrowable);
	}
	}
	public final boolean isIdentical(EJBObject arg0) throws java.rmi.RemoteException
	{
	try
	{
		java.lang.Object arguments[] = new java.lang.Object[1];
		arguments[0] = arg0;
		// The server's boolean arrives boxed and is unboxed here; the other EJBObject is sent as
		// the single argument.
		return ((java.lang.Boolean)remoteRef.invoke(this, isIdenticalDescriptor, arguments, ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[4])).booleanValue();
	}
	catch(Error typeSafeError)
	{
	  throw typeSafeError;
	}
	catch(RuntimeException typeSafeRuntimeException)
	{
	  throw typeSafeRuntimeException;
	}
	catch(RemoteException typeSafeException)
	{
	  throw typeSafeException;
	}
	catch(Throwable typeSafeThrowable)
	{
	  throw new RemoteRuntimeException("Unexpected Exception", typeSafeThrowable);
	}
	}
	/**
	 * Only RemoteException is declared, so any checked exception from the server other than that
	 * one reaches the caller wrapped in a RemoteRuntimeException.
	 */
	public final void notifyEventQueue(ArrayList arg0)  throws java.rmi.RemoteException
	{
	try
	{
		java.lang.Object arguments[] = new java.lang.Object[1];
		arguments[0] = arg0;
		remoteRef.invoke(this, notifyEventQueueDescriptor, arguments, ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[5]);

	}
	catch(Error typeSafeError)
	{
	  throw typeSafeError;
	}
	catch(RuntimeException typeSafeRuntimeException)
	{
	  throw typeSafeRuntimeException;
	}
	catch(RemoteException typeSafeException)
	{
	  throw typeSafeException;
	}
	catch(Throwable typeSafeThrowable)
	{
	  throw new RemoteRuntimeException("Unexpected Exception", typeSafeThrowable);
	}
	}
	public final void remove() throws java.rmi.RemoteException,RemoveException
	{
	try
	{
		java.lang.Object arguments[] = new java.lang.Object[0];
		// No arguments are sent. A RemoveException from the server is passed through unchanged by
		// its own catch below, not wrapped.
		remoteRef.invoke(this, removeDescriptor, arguments, ProcessExecutionServiceBean_6urfhy_EOImpl_12130_WLStub.rmiMethods[6]);

	}
	catch(Error typeSafeError)
	{
	  throw typeSafeError;
	}
	catch(RuntimeException typeSafeRuntimeException)
	{
	  throw typeSafeRuntimeException;
	}
	catch(RemoteException typeSafeException)
	{
	  throw typeSafeException;
	}
	catch(RemoveException typeSafeException)
	{
	  throw typeSafeException;
	}
	catch(Throwable typeSafeThrowable)
	{
	  throw new RemoteRuntimeException("Unexpected Exception", typeSafeThrowable);
	}
	}
}
