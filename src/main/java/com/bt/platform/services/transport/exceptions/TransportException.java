/*
 * Checked exception that carries a message, an optional cause, an optional code string and
 * optional format arguments; the three shorter constructors all delegate to the four-argument one,
 * which passes message and cause to Exception.
 */
package com.bt.platform.services.transport.exceptions;

/**
 * 
 * Exception class which supports error code and detailed message
 * 
 */
public class TransportException extends Exception
{
	private static final long serialVersionUID = -5090956905600697277L;

	protected String detailMessage = null;
	protected Object[] messageArgs = null;
	protected String exceptionCode = null;

	public TransportException(String detailMessage, String exceptionCode)
	{
		this(detailMessage, exceptionCode, null);
	}

	public TransportException(String detailMessage, String exceptionCode, Object[] messageArgs)
	{
		this(null, detailMessage, exceptionCode, messageArgs);
	}

	public TransportException(String detailMessage, Throwable throwable)
	{
		this(throwable, detailMessage, null, null);
	}

	public TransportException(Throwable throwable, String detailMessage, String exceptionCode, Object[] messageArgs)
	{
		super(detailMessage, throwable);
		this.exceptionCode = exceptionCode;
		this.messageArgs = messageArgs;
	}

	/**
	 * Returns the message given to the superclass constructor, the same text getMessage returns.
	 */
	public String getDetailMessage()
	{
		return getMessage();
	}

	public String getExceptionCode()
	{
		return exceptionCode;
	}

}
