/*
 * Signals that a required service could not be located, built on ResourceNotFoundException rather
 * than ServiceException. Both code-based forms end at the four-argument superclass constructor
 * with a null cause, and the code-and-message form also passes null args.
 */
package com.bt.platform.services.exceptions;

import com.bt.platform.domain.exceptions.ResourceNotFoundException;

/**
 * This exception is thrown when an expected service is not found.
 * 
 */
public class ServiceNotFoundException extends ResourceNotFoundException
{
    public ServiceNotFoundException(String exceptionCode, String message)
    {
        this(null, exceptionCode, null, message);
    }

    public ServiceNotFoundException(String exceptionCode, Object[] args, String message)
    {
        super(null, exceptionCode, args, message);
    }

    public ServiceNotFoundException(Throwable cause, String exceptionCode, Object[] args, String message)
    {
        super(cause, exceptionCode, args, message);
    }

    public ServiceNotFoundException(Throwable cause, String message)
    {
        super(cause, message);
    }
}
