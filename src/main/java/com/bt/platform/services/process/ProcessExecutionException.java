/*
 * Base exception for process execution, built on BaseException with an optional cause, message
 * code and parameters. It carries two flags, both false until set, that handling code can set and
 * read. One asks to stop the whole process execution, and the other asks to stop only the actions
 * that follow.
 */
package com.bt.platform.services.process;

import com.bt.platform.domain.exceptions.BaseException;

public class ProcessExecutionException extends BaseException
{

    private boolean stopProcessExecution;
    /**
     * Independent of stopProcessExecution; setting one flag leaves the other unchanged.
     */
    private boolean stopSubsequentActionExecution;

    public ProcessExecutionException(Throwable cause, String message)
    {
        super(cause, message);
    }

    public ProcessExecutionException(String exceptionCode, String message)
    {
        super(exceptionCode, message);
    }

    public ProcessExecutionException(String exceptionCode, Object[] params, String message)
    {
        super(exceptionCode, params, message);
    }

    public ProcessExecutionException(Throwable cause, String exceptionCode, Object[] params, String message)
    {
        super(cause, exceptionCode, params, message);
    }

    public boolean isStopProcessExecution()
    {
        return stopProcessExecution;
    }

    public void setStopProcessExecution(boolean stopProcessExecution)
    {
        this.stopProcessExecution = stopProcessExecution;
    }

    public boolean isStopSubsequentActionExecution()
    {
        return stopSubsequentActionExecution;
    }

    public void setStopSubsequentActionExecution(boolean stopSubsequentActionExecution)
    {
        this.stopSubsequentActionExecution = stopSubsequentActionExecution;
    }
}
