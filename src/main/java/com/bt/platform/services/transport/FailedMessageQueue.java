/*
 * Declares storage operations for ExternalSystemMessage records: add one, fetch one by a
 * Serializable id, and list or count all of them or only those matching a process name, or a
 * process name with channel and instance id, optionally limited to messages since a Calendar time.
 * Update, clear and remove come in single and list forms, and every operation may throw
 * ServiceException.
 */
package com.bt.platform.services.transport;

import com.bt.platform.services.exceptions.ServiceException;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public interface FailedMessageQueue
{
	void addMessage(ExternalSystemMessage em) throws ServiceException;

	ExternalSystemMessage getMessage(Serializable id) throws ServiceException;

	List<ExternalSystemMessage> getMessages() throws ServiceException;

	long size() throws ServiceException;
	
	long size(String processName) throws ServiceException;
	
	long size(String processName, String channelName, String processInstanceId) throws ServiceException;

	List<ExternalSystemMessage> getMessages(String processName, String channelName, String processInstanceId)
		throws ServiceException;

	List<ExternalSystemMessage> getMessages(String processName, String channelName, String processInstanceId, Calendar sinceDateTime)
		throws ServiceException;
	
	void updateMessage(ExternalSystemMessage message) throws ServiceException;

	void clearMessage(ExternalSystemMessage message) throws ServiceException;
	
	void clearMessages(List<ExternalSystemMessage> messages) throws ServiceException;

	void removeMessage(ExternalSystemMessage message) throws ServiceException;
	
	void removeMessages(List<ExternalSystemMessage> messages) throws ServiceException;

}
