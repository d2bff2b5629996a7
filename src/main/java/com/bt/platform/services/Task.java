/*
 * Contract for running work on an argument array, returning a result or throwing ServiceException.
 */
package com.bt.platform.services;

import com.bt.platform.services.exceptions.ServiceException;

public interface Task
{
	/**
	 * Executes a Service.
	 */
	Object execute(Object[] args) throws ServiceException;
}
