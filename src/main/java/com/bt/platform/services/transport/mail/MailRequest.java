package com.bt.platform.services.transport.mail;

import com.bt.platform.services.transport.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A MailRequest represents a mail to be sent by the MailSender service.
 * Addresses are comma separated lists. Without a content type the body must be
 * a String, sent as plain text. Without properties the default mail session of
 * MailSessionMBean is used.
 * 
 * 
 * @see MailSender
 * @see MailResponse
 * @see MailAttachment
 */
public class MailRequest implements Request {

	private String from;
	/**
	 * Comma separated, like cc, bcc and replyTo.
	 */
	private String to;
	private String cc;
	private String bcc;
	private String replyTo;
	private String subject;
	private Serializable body;
	private String contentType;
	private String mailer;
	private String user;
	private String password;
	/**
	 * Kept when the request is serialized, unlike the attachments.
	 */
	private Properties properties;
	// Attachments read from a DataSource and are not serializable.
	private transient List<MailAttachment> attachments;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getBcc() {
		return bcc;
	}

	public void setBcc(String bcc) {
		this.bcc = bcc;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Serializable getBody() {
		return body;
	}

	public void setBody(Serializable body) {
		this.body = body;
	}

	/**
	 * @return the MIME type of the body, or null for plain text
	 */
	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * @return the X-Mailer header value
	 */
	public String getMailer() {
		return mailer;
	}

	public void setMailer(String mailer) {
		this.mailer = mailer;
	}

	/**
	 * @return the user to authenticate with when mail.smtp.auth is true
	 */
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the javamail properties of a new session, or null to use the
	 *         default session
	 */
	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * @return the attachments added, or null if none
	 */
	public List<MailAttachment> getAttachments() {
		// Also null after deserialization, because the field is transient.
		return attachments;
	}

	/**
	 * Adds an attachment, sent after the body.
	 */
	public void addAttachment(MailAttachment attachment) {
		// Created on the first add, so a request without attachments keeps null rather than an
		// empty list.
		if (attachments == null) {
			attachments = new ArrayList<MailAttachment>();
		}
		attachments.add(attachment);
	}

	/*
	 * @see com.bt.platform.services.transport.Request#getRequestData()
	 */
	public Serializable getRequestData() {
		// The request data and the body are the same field, so setRequestData and setBody replace
		// each other.
		return body;
	}

	/*
	 * @see com.bt.platform.services.transport.Request#setRequestData(java.io.Serializable)
	 */
	public void setRequestData(Serializable requestData) {
		// Nothing here checks that the body fits the content type.
		this.body = requestData;
	}
}
