/*
 * JMS-specific TransportException; every constructor funnels into the four-argument one, which
 * passes cause, message, exception code and message arguments to TransportException, with null for
 * whatever a shorter constructor leaves out.
 */
package com.bt.platform.services.transport.jms.exceptions;

import com.bt.platform.services.transport.exceptions.TransportException;

public class JMSTransportException extends TransportException
{

	private static final long serialVersionUID = -4094651348963350075L;

	public JMSTransportException(String detailMessage, String exceptionCode)
	{
		this(detailMessage, exceptionCode, null);
	}

	public JMSTransportException(String detailMessage, String exceptionCode,
			Object[] messageArgs)
	{
		this((Throwable) null, detailMessage, exceptionCode, messageArgs);
	}

	/**
	 * Used to wrap JMS failures; the exception code and arguments are null here.
	 */
	public JMSTransportException(String detailMessage, Throwable throwable)
	{
		this(throwable, detailMessage, null, null);
	}

	public JMSTransportException(Throwable throwable, String detailMessage,
			String exceptionCode, Object[] messageArgs)
	{
		super(throwable, detailMessage, exceptionCode, messageArgs);
	}
}
