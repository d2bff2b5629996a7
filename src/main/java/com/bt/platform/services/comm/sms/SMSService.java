package com.bt.platform.services.comm.sms;

import com.bt.platform.domain.comm.sms.SMSMessage;
import com.bt.platform.services.Service;
import com.bt.platform.services.exceptions.SMSException;

/**
 * Defines contracts for sending SMS messages from the platform.
 */
public interface SMSService extends Service {
	/**
	 * Sends the SMS msg to it's destination.
	 * 
	 * @param msg
	 *            - SMS msg to be sent.
	 */
	void sendMessage(final SMSMessage msg) throws SMSException;
}
