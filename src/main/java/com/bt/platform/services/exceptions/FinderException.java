/*
 * Base type for lookup failures; the rule configuration store catches it around fetchData, and
 * NoMatchFoundException extends it.
 */
package com.bt.platform.services.exceptions;

/**
 * Superclass for all find exceptions.
 */
public class FinderException extends ServiceException
{
    public FinderException(String exceptionCode, String message)
    {
        this(null, exceptionCode, null, message);
    }

    public FinderException(String exceptionCode, Object[] args, String message)
    {
        // Unlike the two-argument form, this uses ServiceException's three-argument constructor
        // instead of the four-argument one.
        super(exceptionCode, args, message);
    }

    public FinderException(Throwable cause, String exceptionCode, Object[] args, String message)
    {
        super(cause, exceptionCode, args, message);
    }

    public FinderException(Throwable cause, String message)
    {
        super(cause, message);
    }
}
