package com.bt.platform.services.exceptions;

import com.bt.platform.domain.exceptions.BaseException;

/**
 * Super class for all internal exceptions.
 */
public class ServiceException extends BaseException
{
    /**
     * Chains to the four argument form with null cause and null arguments.
     */
    public ServiceException(String exceptionCode, String message)
    {
        this(null, exceptionCode, null, message);
    }

    public ServiceException(String exceptionCode, Object[] args, String message)
    {
        super(exceptionCode, args, message);
    }

    /**
     * Every subclass constructor that takes code and arguments ends up passing them through here.
     */
    public ServiceException(Throwable cause, String exceptionCode, Object[] args, String message)
    {
        super(cause, exceptionCode, args, message);
    }

    /**
     * Instantiates a new service exception.
     * @param cause - The cause of the exception.
     * @param message - The message of the exception.
     */
    public ServiceException(Throwable cause, String message)
    {
        super(cause, message);
    }
}
