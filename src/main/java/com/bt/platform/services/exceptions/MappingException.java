package com.bt.platform.services.exceptions;

import com.bt.platform.domain.exceptions.ConfigurationException;

/**
 * This class wraps any exceptions that may occur while
 * attempting to map an ADT to an Object Model.
 *
 */
public class MappingException extends ConfigurationException
{
    public MappingException(Throwable cause, String exceptionCode, Object[] args, String message)
    {
        super(cause, exceptionCode, args, message);
    }

    public MappingException(Throwable cause, String message)
    {
        super(cause, message);
    }
    
    
    /**
     * Uses the fixed code "999" and a generic message when no details are supplied.
     */
    public MappingException(){
    	this("999", "MappingException occurred");
    }

	/**
	 * Chains through the four argument form with a null cause and null arguments.
	 */
	public MappingException(String exceptionCode, String message)
	{
		this(null, exceptionCode, null, message);
	}

	public MappingException(String exceptionCode, Object[] args, String message)
	{
		super(null, exceptionCode, args, message);
	}
}
