package com.bt.platform.services.exceptions;

/**
 * This exception is thrown when no object matching the supplied criteria could
 * be found.
 */
public class NoMatchFoundException extends FinderException
{
    /**
     * A FinderException subtype, so code catching FinderException also receives this case.
     */
    public NoMatchFoundException(String exceptionCode, String message)
    {
        this(null, exceptionCode, null, message);
    }

    public NoMatchFoundException(String exceptionCode, Object[] args, String message)
    {
        super(exceptionCode, args, message);
    }

    /**
     * Keeps a cause as well as the code, arguments and message.
     */
    public NoMatchFoundException(Throwable cause, String exceptionCode, Object[] args, String message)
    {
        super(cause, exceptionCode, args, message);
    }
}
