package com.bt.platform.services.transport;

import com.bt.platform.domain.model.DefaultEntityCollectionC;
import com.bt.platform.domain.workflow.WorkflowStateC;
import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.services.persistence.PersistenceService;
import com.bt.platform.services.persistence.Query;
import com.bt.platform.services.persistence.QueryC;
import com.bt.platform.services.persistence.hibernate.HibernateDelegator;
import com.bt.platform.services.transport.exceptions.TransportException;
import com.bt.platform.services.transport.jms.JMSRequest;
import com.bt.platform.services.transport.jms.JMSSender;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Failed-message queue kept in the database: a message is "queued" by persisting it with the
 * Failed workflow state.
 */
class DBFailedMessageQueue
	implements FailedMessageQueue
{
	private static PersistenceService persistenceService = new HibernateDelegator(true);
	private static JMSSender sender = new JMSSender();



	/**
	 *
	 * @param message ExternalSystemMessage
	 */
	public void addMessage(ExternalSystemMessage message)
		throws ServiceException
	{
		// The state is set before the entity is created, so a stored message is always saved as
		// Failed.
		message.setWorkflowState(new WorkflowStateC("Failed"));
		persistenceService.createEntity(message);
	}


	/**
	 *
	 * @param messageKey Serializable
	 * @return ExternalSystemMessage
	 */
	public ExternalSystemMessage getMessage(Serializable messageKey)
		throws ServiceException
	{
		ExternalSystemMessage message = new ExternalSystemMessage();
		// The key must be a Long; any other Serializable fails the cast.
		message.setObjectId((Long) messageKey);

		return (ExternalSystemMessage) persistenceService.fetchEntity(message);
	}


	/**
	 * Message will contain all the details but the request (Event)
	 *
	 * @return List - list of ExternalSystemMessage's
	 */
	public List<ExternalSystemMessage> getMessages()
		throws ServiceException
	{
		// Selects only summary columns, so the returned messages carry no request payload and
		// cannot be resent as they are.
		List<Object[]> results = persistenceService.fetch(new QueryC("select objectId, processName,processInstanceId, channelName, creationTimestamp from com.bt.platform.services.transport.ExternalSystemMessage"));

		// Stays null when the persistence layer returns null; an empty result gives an empty list.
		List<ExternalSystemMessage> messages = null;
		if (results != null)
		{
			messages = new ArrayList<ExternalSystemMessage>();
			for (int i = 0; i < results.size(); i++)
			{
				Object[] colValues = results.get(i);
				ExternalSystemMessage message = new ExternalSystemMessage();
				// Column order here must match the select list: id, process name, instance id,
				// channel, creation time.
				message.setObjectId((Long) colValues[0]);
				message.setProcessName((String) colValues[1]);
				message.setProcessInstanceId((String) colValues[2]);
				message.setChannelName((String) colValues[3]);
				message.setCreationTimestamp((Calendar) colValues[4]);
				messages.add(message);
			}
		}


		return messages;
	}


	/**
	 * Returns all the messages for the given channel name,process name, process
	 * instance id
	 *
	 * @param processName String
	 * @param channelName String
	 * @param processInstanceId String
	 * @return List
	 */
	public List<ExternalSystemMessage> getMessages(String processName, String channelName, String processInstanceId)
		throws ServiceException
	{
		// A null filter is left out of the where clause, so null matches every value rather than
		// rows holding null.
		return getMessages(processName, channelName, processInstanceId, null); // No creation date
	}


	/**
	 * Returns all the messages for the given channel name,process name, process
	 * instance id and after the creation time stamp
	 *
	 * @param processName String
	 * @param channelName String
	 * @param processInstanceId String
	 * @param after Calendar
	 * @return List
	 */
	public List<ExternalSystemMessage> getMessages(String processName, String channelName, String processInstanceId, Calendar after)
		throws ServiceException
	{
		// Same projection as getMessages(), so these results also lack the request payload.
		StringBuilder selectClause = new StringBuilder("select objectId, processName,processInstanceId, channelName, creationTimestamp from com.bt.platform.services.transport.ExternalSystemMessage");
		StringBuilder whereClause = new StringBuilder();
		Map<String, Object> parameters = new HashMap<String, Object>();

		// Filters are bound as named parameters, never spliced into the query text.
		populateWhereClause(channelName, processName, processInstanceId, after, whereClause, parameters);
		selectClause.append(whereClause);

		Query query = new QueryC(selectClause.toString(), parameters);
		List<Object[]> results = persistenceService.fetch(query);

		List<ExternalSystemMessage> messages = null;
		if (results != null)
		{
			messages = new ArrayList<ExternalSystemMessage>();
			for (int i = 0; i < results.size(); i++)
			{
				Object[] colValues = results.get(i);
				ExternalSystemMessage message = new ExternalSystemMessage();
				message.setObjectId((Long) colValues[0]);
				message.setProcessName((String) colValues[1]);
				message.setProcessInstanceId((String) colValues[2]);
				message.setChannelName((String) colValues[3]);
				message.setCreationTimestamp((Calendar) colValues[4]);
				messages.add(message);
			}
		}

		return messages;
	}


	/**
	 * Returns the size of the queue
	 *
	 * @return long - negative value means error could not evaluate.
	 */
	public long size()
		throws ServiceException
	{
		List results = persistenceService.fetch(new QueryC("select count(*) from com.bt.platform.services.transport.ExternalSystemMessage"));
		// A count query yields exactly one row; any other row count is reported as -1.
		if (results.size() == 1)
			return (Long) results.get(0);
		else
			return -1;
	}


	/**
	 * Returns the size of the queue
	 *
	 * @param processName String
	 * @return long - negative value means error could not evaluate.
	 */
	public long size(String processName)
		throws ServiceException
	{
		// Counts every message of the process whatever its channel.
		return size(processName, null, null); // No channel name or Process instance Id
	}


	/**
	 * Returns the size of the queue
	 *
	 * @param processName String
	 * @param channelName String
	 * @param processInstanceId String
	 * @return long - negative value means error could not evaluate.
	 */
	public long size(String processName, String channelName, String processInstanceId)
		throws ServiceException
	{
		StringBuilder selectClause = new StringBuilder("select count(*) from com.bt.platform.services.transport.ExternalSystemMessage");
		StringBuilder whereClause = new StringBuilder();
		Map<String, Object> parameters = new HashMap<String, Object>();

		populateWhereClause(channelName, processName, processInstanceId, null, whereClause, parameters); // No date
		selectClause.append(whereClause);

		Query query = new QueryC(selectClause.toString(), parameters);
		List results = persistenceService.fetch(query);

		if (results.size() == 1)
			return (Long) results.get(0);
		else
			return -1;
	}


	/**
	 *
	 * @param message ExternalSystemMessage
	 */
	public void updateMessage(ExternalSystemMessage message)
		throws ServiceException
	{
		persistenceService.updateEntity(message);
	}


	/**
	 * Tries to resend each of the given messages.
	 *
	 *
	 * @param messages List - list of ExternalSystemMessage's
	 */
	public void clearMessages(List<ExternalSystemMessage> messages)
		throws ServiceException
	{
		// Each message is sent in turn; the first failure throws and the later messages are not
		// tried.
		if (messages != null)
			for (int i = 0; i < messages.size(); i++)
				clearMessage(messages.get(i));
	}


	/**
	 * Tries to resend the given message.
	 *
	 *
	 * @param message ExternalSystemMessage
	 */
	public void clearMessage(ExternalSystemMessage message)
		throws ServiceException
	{
		// A null message is ignored.
		if (message != null)
		{
			JMSRequest request = new JMSRequest();
			request.setChannelName(message.getChannelName());
			// Needs the request payload, which the summary queries above leave unset; fetch the
			// full entity first.
			request.setRequestData(message.getRequest());

			// These properties ride with the resent request so the receiving side can route
			// callbacks to the original process instance.
			request.setProperty("ProcessName", message.getProcessName());
			request.setProperty("ProcessInstanceId", message.getProcessInstanceId());
			request.setProperty("TransportSenderClassName", message.getTransportSenderClassName());
			request.setProperty("SuccessEventName", message.getSuccessEventName());
			request.setProperty("FailEventName", message.getFailEventName());
			request.setProperty("SuppressCallbackEvents", message.isSuppressEvents());

			// A new transport per message shares the one static sender; no receiver is set, so
			// send() only sends.
			Transport transport = new DefaultTransport();
			transport.setSender(sender);

			try
			{
				transport.send(request);
				// The state changes only in memory; it reaches the database only if the caller
				// calls updateMessage().
				message.setWorkflowState(new WorkflowStateC("Submitted"));
			}
			catch (TransportException te)
			{
				te.printStackTrace();
				throw new ServiceException(te, te.getMessage());
			}
		}
	}


	/**
	 * Removes the given message.
	 *
	 *
	 * @param message ExternalSystemMessage
	 */
	public void removeMessage(ExternalSystemMessage message)
		throws ServiceException
	{
		persistenceService.removeEntity(message);
	}


	/**
	 * Removes the given messages.
	 *
	 *
	 * @param messages List - list of ExternalSystemMessage's
	 */
	public void removeMessages(List<ExternalSystemMessage> messages)
		throws ServiceException
	{
		if (messages != null)
		{
			// Removes all messages together through one collection instead of one call per entity.
			DefaultEntityCollectionC collection = new DefaultEntityCollectionC(ExternalSystemMessage.class.getName());
			for (int i = 0; i < messages.size(); i++)
				collection.addEntity(messages.get(i));

			persistenceService.removeEntities(collection);
		}
	}

	/**
	 * Appends " where ..." to clause only when at least one filter is non-null; otherwise clause
	 * is left untouched. Example: channel "A" and process "P" give " where  channelName =
	 * :channelName and  processName = :processName".
	 */
	private void populateWhereClause(String channelName, String processName, String processInstanceId, Calendar after,
									 StringBuilder clause, Map<String, Object> parameters)
	{
		StringBuilder whereClause = new StringBuilder();

		if (after != null)
		{
			whereClause.append(" creationTimestamp > :createdDate");
			parameters.put("createdDate", after);
		}

		if (channelName != null)
		{
			if (whereClause.length() > 0)
				whereClause.append(" and ");

			whereClause.append(" channelName = :channelName");
			parameters.put("channelName", channelName);
		}

		if (processName != null)
		{
			if (whereClause.length() > 0)
				whereClause.append(" and ");

			whereClause.append(" processName = :processName");
			parameters.put("processName", processName);
		}

		if (processInstanceId != null)
		{
			if (whereClause.length() > 0)
				whereClause.append(" and ");

			whereClause.append(" processInstanceId = :processInstanceId");
			parameters.put("processInstanceId", processInstanceId);
		}

		if (whereClause.length() > 0)
			clause.append(" where ").append(whereClause);
	}
}
