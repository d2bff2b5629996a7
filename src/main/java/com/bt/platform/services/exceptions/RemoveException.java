/*
 * Reports a failed removal as a ServiceException, adding no fields or behaviour.
 */
package com.bt.platform.services.exceptions;

/**
 * This exception is thrown during an attempt to remove a component.
 */
public class RemoveException extends ServiceException
{
    public RemoveException(String exceptionCode, String message)
    {
        this(null, exceptionCode, null, message);
    }

    public RemoveException(String exceptionCode, Object[] args, String message)
    {
        // Uses ServiceException's three-argument constructor, which hands code, args and message
        // straight to BaseException with no cause.
        super(exceptionCode, args, message);
    }

    public RemoveException(Throwable cause, String exceptionCode, Object[] args, String message)
    {
        super(cause, exceptionCode, args, message);
    }

    public RemoveException(Throwable cause, String message)
    {
        super(cause, message);
    }
}
