/*
 * Reports failures raised by mailing code within the ServiceException hierarchy, adding no state.
 */
package com.bt.platform.services.exceptions;

/**
 * This exception is thrown by mailer. 
 */
public class MailerException extends ServiceException
{
    public MailerException(String exceptionCode, String message)
    {
        // Routes through the four-argument form, so an exception built from a code alone carries a
        // null cause and null args.
        this(null, exceptionCode, null, message);
    }
    
    
    public MailerException(String exceptionCode, Object[] args, String message)
    {
        super(null, exceptionCode, args, message);
    }
    
    public MailerException(Throwable cause, String exceptionCode, Object[] args, String message)
    {
        super(cause, exceptionCode, args, message);
    }


	public MailerException(Throwable e,String message) 
	{
		super(e,message);
	}



}
