/*
 * Reports a failed update within the ServiceException hierarchy and is the parent of
 * OptimisticConcurrencyException.
 */
package com.bt.platform.services.exceptions;

/**
 * This exception is thrown during an attempt to update a component.
 */
public class UpdateException extends ServiceException
{
    public UpdateException(String exceptionCode, String message)
    {
        this(null, exceptionCode, null, message);
    }

    public UpdateException(String exceptionCode, Object[] args, String message)
    {
        // Both code-based forms end at ServiceException's four-argument constructor with a null
        // cause, not at its three-argument one.
        super(null, exceptionCode, args, message);
    }

    public UpdateException(Throwable cause, String exceptionCode, Object[] args, String message)
    {
        super(cause, exceptionCode, args, message);
    }

    public UpdateException(Throwable cause, String message)
    {
        super(cause, message);
    }
}
