/*
 * Server-side dispatcher that turns a method number from 0 to 6 into a call on the implementation
 * object, using the same numbering as the client stub. One invoke overload takes arguments that
 * are already decoded and returns the result as an Object, boxing the boolean from isIdentical.
 * The other reads arguments from the InboundRequest stream, calls the implementation, calls
 * associateResponseData, and then writes any return value to the OutboundResponse. In both
 * overloads an unknown number raises UnmarshalException.
 */
package com.bt.platform.services.process.ejb;

import com.bt.platform.services.process.RemoteProcessExecutionService;
import com.bt.platform.services.process.event.Event;

import java.io.DataOutput;
import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.UnmarshalException;
import java.util.ArrayList;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

import weblogic.rmi.internal.Skeleton;
import weblogic.rmi.spi.InboundRequest;
import weblogic.rmi.spi.OutboundResponse;

public final class ProcessExecutionServiceBean_6urfhy_EOImpl_WLSkel extends Skeleton
{
	/**
	 * Class objects are resolved lazily and cached; they tell readObject and writeObject the
	 * declared type for each argument or return value.
	 */
	private static Class objectClass;
	private static Class ejbHomeClass;
	private static Class handleClass;
	private static Class arrayListClass;
	private static Class ejbObjectClass;
	private static Class eventClass;
public ProcessExecutionServiceBean_6urfhy_EOImpl_WLSkel()
{
}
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
/**
 * With arguments already decoded: void methods return null, and the boolean from isIdentical is
 * boxed.
 */
public java.lang.Object invoke(int method, java.lang.Object arguments[], java.lang.Object implObject)
throws java.lang.Exception
{
	switch(method)
	{
	case 0:
		((RemoteProcessExecutionService)implObject).dispatchEvent (
			(Event)arguments[0]
		);
		return null;
	case 1:
		return ((EJBObject)implObject).getEJBHome();
	case 2:
		return ((EJBObject)implObject).getHandle();
	case 3:
		return ((EJBObject)implObject).getPrimaryKey();
	case 4:
		return new Boolean(((EJBObject)implObject).isIdentical (
			(EJBObject)arguments[0]
		));
	case 5:
		((RemoteProcessExecutionService)implObject).notifyEventQueue (
			(ArrayList)arguments[0]
		);
		return null;
	case 6:
		((EJBObject)implObject).remove();
		return null;
	// A number outside 0 to 6 is reported as an unmarshalling failure, so the implementation is
	// never called.
	default: throw new UnmarshalException("Method identifier [" + method + "] out of range");
	}
}
public OutboundResponse invoke(int method, InboundRequest request, OutboundResponse response, java.lang.Object implObject)
throws java.lang.Exception
{
	// Declared before the switch because the cases share one scope; arg1 for case 4 is declared
	// inside that case without braces.
	Event arg0 = null;
	ArrayList arg2 = null;
	switch(method)
	{
	case 0:
		try
		{
			// The argument is read in full before the call. Stream and class-loading failures both
			// become UnmarshalException, so a bad request never reaches dispatchEvent.
			arg0 = (Event)request.getMsgInput().readObject(eventClass == null ? (eventClass = classForName("com.bt.platform.services.process.event.Event")) : eventClass);
		}
		catch(IOException e)
		{
			throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch(ClassNotFoundException e)
		{
			throw new UnmarshalException("error unmarshalling arguments", e);
		}
		((RemoteProcessExecutionService)implObject).dispatchEvent (
			arg0
		);
		// Void methods only call associateResponseData and write nothing more to the response.
		associateResponseData(request, response);

		break;
	case 1:
		{
		// The return value is computed first, so a MarshalException while writing it happens after
		// getEJBHome has already run.
		EJBHome temp = ((EJBObject)implObject).getEJBHome();
		associateResponseData(request, response);
		try
		{
			response.getMsgOutput().writeObject(temp, ejbHomeClass == null ? (ejbHomeClass = classForName("javax.ejb.EJBHome")) : ejbHomeClass);
		}
		catch(IOException e)
		{
			throw new MarshalException("error marshalling return", e);
		}
		break;
		}
	case 2:
		{
		Handle temp = ((EJBObject)implObject).getHandle();
		associateResponseData(request, response);
		try
		{
			response.getMsgOutput().writeObject(temp, handleClass == null ? (handleClass = classForName("javax.ejb.Handle")) : handleClass);
		}
		catch(IOException e)
		{
			throw new MarshalException("error marshalling return", e);
		}
		break;
		}
	case 3:
		{
		java.lang.Object temp = ((EJBObject)implObject).getPrimaryKey();
		associateResponseData(request, response);
		try
		{
			response.getMsgOutput().writeObject(temp, objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass);
		}
		catch(IOException e)
		{
			throw new MarshalException("error marshalling return", e);
		}
		break;
		}
	case 4:
		EJBObject arg1 = null;
		try
		{
			// The other EJBObject is read as an EJBObject before isIdentical is called, with the
			// same failure handling as the other argument reads.
			arg1 = (EJBObject)request.getMsgInput().readObject(ejbObjectClass == null ? (ejbObjectClass = classForName("javax.ejb.EJBObject")) : ejbObjectClass);
		}
		catch(IOException e)
		{
			throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch(ClassNotFoundException e)
		{
			throw new UnmarshalException("error unmarshalling arguments", e);
		}
		boolean objTemp = ((EJBObject)implObject).isIdentical (
			arg1
		);
		associateResponseData(request, response);
		try
		{
			((DataOutput)response.getMsgOutput()).writeBoolean(objTemp);
		}
		catch(IOException e)
		{
			throw new MarshalException("error marshalling return", e);
		}
		break;
	case 5:
		try
		{
			// The list is read as an ArrayList; a failure here stops the call before
			// notifyEventQueue runs.
			arg2 = (ArrayList)request.getMsgInput().readObject(arrayListClass == null ? (arrayListClass = classForName("java.util.ArrayList")) : arrayListClass);
		}
		catch(IOException e)
		{
			throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch(ClassNotFoundException e)
		{
			throw new UnmarshalException("error unmarshalling arguments", e);
		}
		((RemoteProcessExecutionService)implObject).notifyEventQueue (
			arg2
		);
		associateResponseData(request, response);

		break;
	case 6:
		((EJBObject)implObject).remove();
		associateResponseData(request, response);

		break;
	default: throw new UnmarshalException("Method identifier [" + method + "] out of range");
	}
	// Returns the same response object it received, now holding any return value written above.
	return response;
}
}
