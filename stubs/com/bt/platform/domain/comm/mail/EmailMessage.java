/*
 * Stand-in for the maker's domain library (not served by any registry): an email to send: sender, the To, CC and BCC
 * address lists (strings), subject, body, body content type (text/plain unless set) and attachments.
 */
package com.bt.platform.domain.comm.mail;

import java.util.ArrayList;
import java.util.List;

public class EmailMessage {
	private String senderAddress;
	private String senderName;
	private List<String> recipients = new ArrayList<String>();
	private List<String> ccReceipients = new ArrayList<String>();
	private List<String> bccReceipients = new ArrayList<String>();
	private String subject;
	private String body;
	private String contentType = "text/plain";
	private List<Attachment> attachments = new ArrayList<Attachment>();

	public String getSenderAddress() {
		return senderAddress;
	}

	public void setSenderAddress(String senderAddress) {
		this.senderAddress = senderAddress;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public void setRecipients(List<String> recipients) {
		this.recipients = recipients;
	}

	public List<String> getCCReceipients() {
		return ccReceipients;
	}

	public void setCCReceipients(List<String> ccReceipients) {
		this.ccReceipients = ccReceipients;
	}

	public List<String> getBCCReceipients() {
		return bccReceipients;
	}

	public void setBCCReceipients(List<String> bccReceipients) {
		this.bccReceipients = bccReceipients;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}
}
