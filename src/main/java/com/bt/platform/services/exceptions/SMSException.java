/*
 * Reports failures raised by SMS sending code within the ServiceException hierarchy, adding no
 * state.
 */
package com.bt.platform.services.exceptions;

/**
 * This exception is thrown by the SMS sender. 
 */
public class SMSException extends ServiceException
{
    public SMSException(String exceptionCode, String message)
    {
        this(null, exceptionCode, null, message);
    }
    
    
    public SMSException(String exceptionCode, Object[] args, String message)
    {
        // Passes an explicit null cause to ServiceException's four-argument constructor rather
        // than using its three-argument one.
        super(null, exceptionCode, args, message);
    }
    
    public SMSException(Throwable cause, String exceptionCode, Object[] args, String message)
    {
        super(cause, exceptionCode, args, message);
    }


	public SMSException(Throwable e,String message) 
	{
		super(e,message);
	}



}
