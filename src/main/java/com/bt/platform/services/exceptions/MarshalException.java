package com.bt.platform.services.exceptions;

/**
 * This exception is thrown if there is an exception marshalling an object to XML 
 * or unmarshalling to an object the XML
 * 
 */
public class MarshalException extends ServiceException
{
    public MarshalException(String exceptionCode, String message)
    {
        this(null, exceptionCode, null, message);
    }
    
    
    public MarshalException(String exceptionCode, Object[] args, String message)
    {
        super(exceptionCode, args, message);
    }
    
    /**
     * Keeps the underlying marshalling failure as the cause along with code and arguments.
     */
    public MarshalException(Throwable cause, String exceptionCode, Object[] args, String message)
    {
        super(cause, exceptionCode, args, message);
    }
    
    public MarshalException(Throwable cause, String message)
    {
        super(cause, message);
    }


    /**
     * Uses the fixed code "123" and a generic message when no details are supplied.
     */
    public MarshalException(){
    	this("123", "Exception while Marshalling the object");
    }


}
