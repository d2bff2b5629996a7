package com.bt.platform.services.exceptions;

import com.bt.platform.domain.exceptions.BaseException;

import java.util.ArrayList;
import java.util.List;

/**
 * This exception is used to encapsulate a set of BaseException instances that occur during the validation
 * of an entity storing the validation exceptions within itself so that they can be evaluated in one go.
 * used by validators to give a consolidated list of errors that a workflow may need. 
 *
 */
public class WorkflowValidationException extends ServiceException
{
    /**
     * Holds one BaseException per validation error; getMessage is built from this list instead of
     * the superclass message.
     */
    private List validationExceptions = new ArrayList();
    
    /**
     * Construct the instance of WorkflowValidationException with the given error code and error description
     */
    public WorkflowValidationException(String exceptionCode,String message)
    {
        this(exceptionCode,null,message);
    }

    /**
     * Construct the instance of WorkflowValidationException with the given error code, 
     * error parameters and error description
     */
    public WorkflowValidationException(String exceptionCode, Object[] args , String message)
    {
        this(null,exceptionCode,args,message);
    }
    
    /**
     * Construct the instance of WorkflowValidationException with the given cause, error code, 
     * error parameters and error description
     */
    public WorkflowValidationException(Throwable cause , String exceptionCode, Object[] args , String message)
    {
        // The constructor arguments become both the superclass state and the first entry in the
        // list, so they are reported through getMessage.
        super(cause,exceptionCode,args,message);
        addValidationException(cause,exceptionCode,args,message);
    }

    /**
     * Construct the instance of WorkflowValidationException with the given cause and error description.
     */
    public WorkflowValidationException(Throwable cause,String message)
    {
        // Also adds an entry, so this instance reports the given message.
        this(cause,null,null,message);
    }
    
    /**
     * Construct an empty instance of WorkflowValidationException.
     */
    public WorkflowValidationException()
    {
        // The only constructor that adds no entry, so getMessage returns an empty string until
        // errors are added.
        super((Throwable)null,null);
    }
    
    /**
     * creates a new validation exception that is added to this instance.
     * 
     * @param exceptionCode the error code.
     * @param message the error description.
     */
    public void addValidationException(String exceptionCode,String message)
    {
        addValidationException(exceptionCode,null,message);
    }
    
    /**
     * creates a new validation exception that is added to this instance.
     * 
     * @param exceptionCode the error code.
     * @param args the error parameters.
     * @param message the error description.
     */
    public void addValidationException(String exceptionCode,Object[] args,String message)
    {
        addValidationException(null,exceptionCode,args,message);
    }
    
    /**
     * creates a new validation exception that is added to this instance.
     * 
     * @param cause the cause.
     * @param exceptionCode the error code.
     * @param args the error parameters.
     * @param message the error description.
     */
    public void addValidationException(Throwable cause,String exceptionCode,Object[] args,String message)
    {
        // Entries are appended in call order with no check for duplicates, so the same error added
        // twice is reported twice.
        validationExceptions.add(new BaseException(cause,exceptionCode,args,message));
    }
    
    /**
     * creates a new validation exception that is added to this instance.
     * 
     * @param cause the cause.
     * @param message the error description.
     */
    public void addValidationException(Throwable cause,String message)
    {
        addValidationException(cause,null,null,message);
    }
    
    /**
     * Returns all messages of the  validation exceptions
     *
     * @return the validation error messages
     */
    @Override
    public String getMessage()
    {
        // The messages from all entries are joined in insertion order, each followed by the
        // platform line separator, so two errors "a" and "b" give "a", separator, "b", separator.
        StringBuffer messages = new StringBuffer(); 
        for(int i=0;i<validationExceptions.size();i++)
        {    
            messages.append(((BaseException)validationExceptions.get(i)).getMessage());
            // A separator follows every entry including the last, so the result is never left
            // without a trailing line break when the list has entries.
            messages.append(System.getProperty("line.separator"));
        }
        
        return messages.toString(); 
    }
}
