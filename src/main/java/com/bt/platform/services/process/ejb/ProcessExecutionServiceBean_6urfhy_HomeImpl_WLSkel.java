/*
 * Server-side dispatcher that turns an incoming method index into a call on the home object and
 * encodes the result. The stream-based invoke reads any argument from the request, calls the
 * target cast to the interface that declares the method, and calls associateResponseData. For
 * non-void methods it then writes the result to the response. The array-based invoke makes the
 * same calls on arguments that are already decoded and returns the result directly. Both use the
 * same index numbering as the client stub's descriptors. Class objects for the argument and return
 * types are loaded on first use and cached in static fields.
 */
package com.bt.platform.services.process.ejb;

import java.io.DataOutput;
import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.UnmarshalException;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;

import weblogic.ejb20.interfaces.RemoteHome;
import weblogic.rmi.internal.Skeleton;
import weblogic.rmi.spi.InboundRequest;
import weblogic.rmi.spi.OutboundResponse;

public final class ProcessExecutionServiceBean_6urfhy_HomeImpl_WLSkel extends Skeleton  {
	/**
	 * Each of these Class caches starts as null and is filled by loadClass the first time a case
	 * needs that type to read or write an object.
	 */
	private static Class homeHandleClass;
	private static Class handleClass;
	private static Class ejbObjectClass;
	private static Class componentClass;
	private static Class objectClass;
	private static Class stringClass;
	private static Class ejbMetaDataClass;
	
	/**
	 * The index picks the case, and the target is cast to RemoteHome, EJBHome or
	 * RemoteProcessExecutionServiceHome according to which interface declares the method.
	 * Exceptions thrown by the target call itself are not caught here; they propagate to the
	 * caller of invoke.
	 */
	public OutboundResponse invoke(int methodIndex, InboundRequest request, OutboundResponse response, Object target) throws Exception {

	    switch (methodIndex) {
	 
	      case 0: 
	    	  {
	        Object object2 = ((RemoteHome)target).allocateEJBObject();
	        // In every case this runs after the target call and before any result is written, so a
	        // call that throws never reaches it.
	        associateResponseData(request, response);
	        try {
	          // The declared return type is passed together with the value, which here is
	          // EJBObject rather than the object's runtime class.
	          response.getMsgOutput().writeObject(object2, ((ejbObjectClass == null) ? (ejbObjectClass=loadClass("javax.ejb.EJBObject")) : ejbObjectClass));
	          break;
	        } catch (IOException iOException) {
	          // Write failures become MarshalException and read failures become
	          // UnmarshalException, so a caller can tell a result-encoding failure from an
	          // argument-decoding failure.
	          throw new MarshalException("error marshalling return", iOException);
	        } 
	      } 
	 
	      
	      case 1: 
	      {
	        Object object0;
	        try {
	          // The argument is decoded before the target is touched: if reading fails, either
	          // exception becomes UnmarshalException and allocateEJBObject is never called.
	          object0 = (Object)request.getMsgInput().readObject(((objectClass == null) ? (objectClass=loadClass("java.lang.Object")) : objectClass));
	        } catch (IOException iOException) {
	          throw new UnmarshalException("error unmarshalling arguments", iOException);
	        } catch (ClassNotFoundException classNotFoundException) {
	          throw new UnmarshalException("error unmarshalling arguments", classNotFoundException);
	        } 
	 
	        EJBObject eJBObject = ((RemoteHome)target).allocateEJBObject(object0);
	        associateResponseData(request, response);
	        try {
	          response.getMsgOutput().writeObject(eJBObject, ((ejbObjectClass == null) ? (ejbObjectClass=loadClass("javax.ejb.EJBObject")) : ejbObjectClass));
	          break;
	        } catch (IOException iOException) {
	          throw new MarshalException("error marshalling return", iOException);
	        } 
	      } 
	 
	      
	      case 2: 
	      {
	        // The target is cast to RemoteProcessExecutionServiceHome because create is declared
	        // there, not on EJBHome or RemoteHome.
	        RemoteProcessExecutionServiceComponent remoteProcessExecutionServiceComponent = ((RemoteProcessExecutionServiceHome)target).create();
	        associateResponseData(request, response);
	        try {
	          response.getMsgOutput().writeObject(remoteProcessExecutionServiceComponent, ((componentClass == null) ? (componentClass=loadClass("com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceComponent")) : componentClass));
	          break;
	        } catch (IOException iOException) {
	          throw new MarshalException("error marshalling return", iOException);
	        } 
	      } 
	 
	      
	      case 3:
	    	  {
	        // Declared on the standard EJBHome interface, so the target is cast to EJBHome here.
	        EJBMetaData ejbMetaData = ((EJBHome)target).getEJBMetaData();
	        associateResponseData(request, response);
	        try {
	          response.getMsgOutput().writeObject(ejbMetaData, ((ejbMetaDataClass == null) ? (ejbMetaDataClass=loadClass("javax.ejb.EJBMetaData")) : ejbMetaDataClass));
	          break;
	        } catch (IOException iOException) {
	          throw new MarshalException("error marshalling return", iOException);
	        } 
	      } 
	 
	      
	      case 4: 
	  	  {
	        // Same shape as case 3: call the target, then write the HomeHandle with its declared
	        // type.
	        HomeHandle homeHandle = ((EJBHome)target).getHomeHandle();
	        associateResponseData(request, response);
	        try {
	          response.getMsgOutput().writeObject(homeHandle, ((homeHandleClass == null) ? (homeHandleClass=loadClass("javax.ejb.HomeHandle")) : homeHandleClass));
	          break;
	        } catch (IOException iOException) {
	          throw new MarshalException("error marshalling return", iOException);
	        } 
	      } 
	 
	      
	      case 5: 
	  	  {
	        // Written with String as its declared type; a null key is handed to writeObject
	        // unchanged.
	        String string = ((RemoteHome)target).getIsIdenticalKey();
	        associateResponseData(request, response);
	        try {
	          response.getMsgOutput().writeObject(string, ((stringClass == null) ? (stringClass=loadClass("java.lang.String")) : stringClass));
	          break;
	        } catch (IOException iOException) {
	          throw new MarshalException("error marshalling return", iOException);
	        } 
	      } 
	 
	      
	      case 6: 
	  	  {
	        Object object0;
	        try {
	          // Decoded as a plain Object, matching remove(Object). Nothing is written after the
	          // call because the method is void.
	          object0 = (Object)request.getMsgInput().readObject((  (objectClass == null)  ? (objectClass=loadClass("java.lang.Object")) : objectClass));
	        } catch (IOException iOException) {
	          throw new UnmarshalException("error unmarshalling arguments", iOException);
	        } catch (ClassNotFoundException classNotFoundException) {
	          throw new UnmarshalException("error unmarshalling arguments", classNotFoundException);
	        } 
	 
	 
	        ((EJBHome)target).remove(object0);
	        associateResponseData(request, response);
	        break;
	      } 
	 
	      
	      case 7: 
	      {
	        Handle handle0;
	        try {
	          // Read with Handle as the expected type and then cast to Handle. A value of another
	          // type would make the cast throw ClassCastException, which is not turned into an
	          // UnmarshalException.
	          handle0 = (Handle)request.getMsgInput().readObject(((handleClass == null) ? (handleClass=loadClass("javax.ejb.Handle")) : handleClass));
	        } catch (IOException iOException) {
	          throw new UnmarshalException("error unmarshalling arguments", iOException);
	        } catch (ClassNotFoundException classNotFoundException) {
	          throw new UnmarshalException("error unmarshalling arguments", classNotFoundException);
	        } 
	 
	 
	        ((EJBHome)target).remove(handle0);
	        associateResponseData(request, response);
	        break;
	      } 
	 
	      
	      case 8: 
	  	  {
	        ((RemoteHome)target).undeploy();
	        // Void method, so the response carries no return value after this.
	        associateResponseData(request, response);
	        break;
	      } 
	 
	 
	 
	 
	      
	      case 9: 
	      {
	        boolean bool = ((RemoteHome)target).usesBeanManagedTx();
	        associateResponseData(request, response);
	        // Unlike the other cases, the primitive boolean is written with
	        // DataOutput.writeBoolean, not writeObject, so no Class lookup is needed.
	        try {
	          ((DataOutput)response.getMsgOutput()).writeBoolean(bool);
	          break;
	        } catch (IOException iOException) {
	          throw new MarshalException("error marshalling return", iOException);
	        } 
	      } 

	      // Any index outside 0 to 9 ends up here; for example, index 12 throws UnmarshalException
	      // with the message "Method identifier [12] out of range".
	      default:
	        throw new UnmarshalException(new StringBuffer("Method identifier [")
	            .append(methodIndex).append("] out of range").toString());
	    } 
	 
	    // Returns the same response object it was given, now holding the result for non-void
	    // methods.
	    return response;
	  }
 

	  
	  /**
	   * Same conversion as the stub's loadClass: a missing class becomes NoClassDefFoundError, so
	   * the ternary caches can call it inline.
	   */
	  static Class loadClass(String string) {
	    try {
	      return Class.forName(string);
	    } catch (ClassNotFoundException classNotFoundException) {
	      throw new NoClassDefFoundError(classNotFoundException.getMessage());
	    } 
	  }
	 
	  
	  /*
	   * (non-Javadoc)
	   * 
	   * @see weblogic.rmi.internal.Skeleton#invoke(int, java.lang.Object[], java.lang.Object)
	   */
	  public Object invoke(int methodIndex, Object[] parameters, Object target)
	      throws Exception {
	    // Index numbering matches the stream-based invoke. Void methods return null, and the
	    // boolean result is boxed, so callers always get an Object back.
	    switch (methodIndex) {

	      
	      case 0: 
	        return ((RemoteHome)target).allocateEJBObject();
	 
	      
	      case 1: 
	        // parameters[0] is used without a length check; an empty array would raise
	        // ArrayIndexOutOfBoundsException.
	        return ((RemoteHome)target).allocateEJBObject((Object)parameters[0]);
	 
	      
	      case 2: 
	        return ((RemoteProcessExecutionServiceHome)target).create();
	 
	      
	      case 3: 
	        return ((EJBHome)target).getEJBMetaData();
	 
	      
	      case 4: 
	        return ((EJBHome)target).getHomeHandle();
	 
	      
	      case 5: 
	        return ((RemoteHome)target).getIsIdenticalKey();
	 
	      
	      case 6: 
	        ((EJBHome)target).remove((Object)parameters[0]);
	        return null;
	 
	      
	      case 7: 
	        ((EJBHome)target).remove((Handle)parameters[0]);
	        return null;
	 
	      
	      case 8: 
	        ((RemoteHome)target).undeploy();
	        return null;
	 
	      
	      case 9: 
	        // Boxed so that it fits the Object return type; the unboxing in the stub's
	        // usesBeanManagedTx expects a Boolean.
	        return new Boolean(((RemoteHome)target).usesBeanManagedTx());
	 
	    } 
	    
	    // Reached only when no case returned, so out-of-range indices fail the same way as in the
	    // stream-based invoke.
	    throw new UnmarshalException(new StringBuffer("Method identifier [").append(methodIndex).append("] out of range").toString());
	  }
	}
