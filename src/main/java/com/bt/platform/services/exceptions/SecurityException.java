/*
 * Base for security failures such as AuthenticationException, forwarding each constructor to the
 * matching ServiceException one. Within this package its simple name takes precedence over
 * java.lang.SecurityException.
 */
package com.bt.platform.services.exceptions;

public class SecurityException extends ServiceException
{
    public SecurityException(Throwable cause, String message)
    {
        super(cause, message);
    }

    public SecurityException(String exceptionCode, String message)
    {
        super(exceptionCode, message);
    }

    public SecurityException(String exceptionCode, Object[] args, String message)
    {
        super(exceptionCode, args, message);
    }

    public SecurityException(Throwable cause, String exceptionCode, Object[] args, String message)
    {
        super(cause, exceptionCode, args, message);
    }
}
