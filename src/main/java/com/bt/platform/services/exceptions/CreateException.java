/*
 * Reports a failed create within the ServiceException hierarchy, adding no state of its own.
 */
package com.bt.platform.services.exceptions;

public class CreateException extends ServiceException
{
    public CreateException(String exceptionCode, String message)
    {
        // Delegates to the four-argument form, so a code and message alone reach ServiceException
        // with a null cause and null args.
        this(null, exceptionCode, null, message);
    }
    
    public CreateException(String exceptionCode, Object[] args, String message)
    {
        super(null, exceptionCode, args, message);
    }
    
    public CreateException(Throwable cause, String exceptionCode, Object[] args, String message)
    {
        super(cause, exceptionCode, args, message);
    }
    
    public CreateException(Throwable cause, String message)
    {
        super(cause, message);
    }
}
