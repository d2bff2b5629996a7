package com.bt.platform.services.exceptions;

import com.bt.platform.domain.exceptions.BaseRuntimeException;

/**
 * Thrown to indicate that an Environment variable matching the requested name
 * could not be found.
 */
public class EnvironmentVariableNotFoundException extends BaseRuntimeException
{
    /**
     * A runtime exception, so callers are not forced to declare or catch it.
     */
    public EnvironmentVariableNotFoundException(String exceptionCode, String message)
    {
        this(null, exceptionCode, null, message);
    }

    /**
     * Every other constructor ends up here, so cause and arguments default to null when omitted.
     */
    public EnvironmentVariableNotFoundException(Throwable cause, String exceptionCode, Object[] args, String message)
    {
        super(cause, exceptionCode, args, message);
    }

    public EnvironmentVariableNotFoundException(String exceptionCode, Object[] args, String message)
    {
        this(null, exceptionCode, args, message);
    }
}
