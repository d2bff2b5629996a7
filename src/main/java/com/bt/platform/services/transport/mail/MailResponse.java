package com.bt.platform.services.transport.mail;

import com.bt.platform.services.transport.Response;

import java.io.Serializable;

/**
 * A MailResponse represents the response returned by the MailSender service
 * 
 *
 * @see MailRequest
 * @see MailSender#send(Request)
 */
public class MailResponse implements Response {

	private String response;

	/**
	 * Creates a MailResponse
	 * 
	 * @param serverResponse
	 *            the available response from the mail server
	 */
	public MailResponse(String serverResponse) {

		// Only ever set to "success" by MailSender.
		this.response = serverResponse;
	}

	/*
	 * @see com.bt.platform.services.transport.Response#getResponseBody()
	 */
	public Serializable getResponseBody() {
		return response;
	}
}
