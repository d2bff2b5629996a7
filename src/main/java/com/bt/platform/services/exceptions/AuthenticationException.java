/*
 * Signals an authentication failure as a kind of this package's SecurityException, with each
 * constructor passing its arguments unchanged to the same-shaped SecurityException constructor.
 */
package com.bt.platform.services.exceptions;

public class AuthenticationException extends SecurityException
{

    public AuthenticationException(Throwable cause, String message)
    {
        super(cause, message);
    }

    /**
     * Through SecurityException this reaches ServiceException's two-argument form, which supplies
     * a null cause and null args.
     */
    public AuthenticationException(String exceptionCode, String message)
    {
        super(exceptionCode, message);
    }

    public AuthenticationException(String exceptionCode, Object[] args, String message)
    {
        super(exceptionCode, args,message);
    }

    public AuthenticationException(Throwable cause, String exceptionCode, Object[] args, String message)
    {
        super(cause, exceptionCode, args,message);
    }
    
    
}
