package com.bt.platform.services.transport.mail;

import com.bt.platform.services.transport.Request;
import com.bt.platform.services.transport.Response;
import com.bt.platform.services.transport.Sender;
import com.bt.platform.services.transport.exceptions.TransportException;
import com.bt.platform.utils.logger.Logger;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * A MailSender service can be used to send mails to multiple java mail server
 * implementations.<br>
 * MailSender can use either a new javamail session or the default javamail
 * session.<br>
 * MailSender requires the java mail properties to use available under
 * <code>config/transport/MailSessionMBean.properties</code> or under
 * <code>platform/config/transport/MailSessionMBean.properties</code>.<br>
 * An example using MailSessionMBean properties is available below:
 * 
 * <pre>
 * mail.smtp.host=mail.company.example
 * mail.smtp.from=webmaster@company.example
 * </pre>
 * 
 * Each key value specified will be used for the javamail session creation. A
 * Refer to javamail API documentation to the complete set of mail properties
 * available for the default session.<br>
 * <br>
 * To use a new mail session for sending the mail, include a java.util.Properties
 * object with key value parameters based on the underlying MailServer used to
 * connecting to. Refer to sun's Java Mail API Documentation for the mail
 * properties available, and write a property instance accordingly.
 * 
 *
 * @see Properties
 * @see MailRequest
 */
public class MailSender implements Sender {

	private static final Logger logger = Logger.getLogger(MailSender.class);

	private static MailSessionMBean mBean;
	static {
		try {
			mBean = new MailSessionMBean("config.transport.MailSessionMBean",
					"platform.config.transport.MailSessionMBean");
		} catch (Exception e) {
			logger.warn("No MailSessionMBean.properties found under config/transport or platform/config/transport");
		}
	}
	/**
	 * Submits a MailRequest to the MailSender.
	 * 
	 * @param payLoad
	 *            A MailRequest to be send to mail server.
	 * 
	 * @return A MailResponse.
	 * 
	 * @throws TransportException
	 *             on send failure
	 */
	public Response send(Request payLoad) throws TransportException {
		MailRequest request = (MailRequest) payLoad;

		// Both To and From must be present. Because of this check, the default-From branch below
		// never runs from this path.
		if (request.getTo() != null && request.getFrom() != null) {
			return sendBySMTP(request);
		} else {
			throw new TransportException("To and From fields must be present.", new IllegalArgumentException());
		}
	}

	private Response sendBySMTP(MailRequest request) throws TransportException {

		Transport transport = null;

		try {

			Properties props = request.getProperties();
			boolean isDefaultSession = false;
			if (props == null) {
				props = mBean.getDefaultMailSessionProperties();
				isDefaultSession = true;
			}

			String hostName = props.getProperty(MailSessionMBean.MAIL_SMTP_HOST_KEY);
			String authStr = props.getProperty(MailSessionMBean.MAIL_SMTP_AUTH_KEY);
			boolean isSSL = false;
			boolean isAuth = false;
			//No smtp.host in rquest or default, look for smtps
			if (hostName == null) {
				hostName = props.getProperty(MailSessionMBean.MAIL_SMTPS_HOST_KEY);
				authStr = props.getProperty(MailSessionMBean.MAIL_SMTPS_AUTH_KEY);
				isSSL = true;
			}
			if (hostName == null){
				throw new IllegalArgumentException("No SMTP host defined in request or in mail session properties");
			}
			
			isAuth = Boolean.parseBoolean(authStr);
			
			Session session = null;
			if (isDefaultSession) {
				if (logger.isDebugEnabled()) {
					logger.debug("Using default mail session");
				}
				// The JVM-wide default session is created once with the first properties passed
				// in. Later changes to the config file do not reach it.
				session = Session.getDefaultInstance(props, null);
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("Creating new mail session");
				}
				session = Session.getInstance(props, null);
			}

			if (logger.isDebugEnabled()) {
				// JavaMail protocol tracing is tied to this logger's debug level.
				session.setDebug(true);
			}

			Message msg = new MimeMessage(session);

			//Get from or default
			if (request.getFrom() != null) {
				msg.setFrom(new InternetAddress(request.getFrom()));
			} else {
				msg.setFrom();
			}

			if (request.getTo() != null) {
				msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(request.getTo(), false));
			}
			if (request.getCc() != null) {
				msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(request.getCc(), false));
			}
			if (request.getBcc() != null) {
				msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(request.getBcc(), false));
			}
			if (request.getReplyTo() != null) {
				msg.setReplyTo(InternetAddress.parse(request.getReplyTo(), false));
			}

			if (request.getSubject() != null) {
				msg.setSubject(request.getSubject());
			}

			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart textPart = new MimeBodyPart();

			//If no contentType defined, let javamail handle MIME multipart
			if (request.getContentType() != null) {
				textPart.setContent(request.getBody(), request.getContentType());
				// The header is set explicitly so the given content type is kept on the part.
				textPart.setHeader("Content-Type", request.getContentType());
			} else {
				// Without a content type the body must be a String, or the cast throws and the
				// send fails.
				textPart.setText((String) request.getBody());
			}
			((Multipart) multipart).addBodyPart(textPart);

			List<MailAttachment> attachments = request.getAttachments();
			if (attachments != null && attachments.size() > 0) {

				for (MailAttachment attachment : attachments) {

					MimeBodyPart attachmentPart = new MimeBodyPart();
					attachmentPart.setDataHandler(new DataHandler(attachment.getDataSource()));
					attachmentPart.setFileName(attachment.getName());

					((Multipart) multipart).addBodyPart(attachmentPart);
				}
			}

			msg.setContent((Multipart) multipart);
			if (request.getMailer() != null) {
				msg.setHeader("X-Mailer", request.getMailer());
			}
			msg.setSentDate(new Date());

			transport = session.getTransport(isSSL? "smtps" : "smtp");
			if (isAuth) {
				// With auth the request's user and password are passed. Without auth, host and
				// port come from the session properties.
				transport.connect(hostName, request.getUser(), request.getPassword());
			} else {
				transport.connect();
			}
			transport.sendMessage(msg, msg.getAllRecipients());
			
			if (logger.isDebugEnabled()) {
				logger.debug("Mail sent successfully");
			}
			
			return new MailResponse("success");
		} catch (Exception me) {
			throw new TransportException("Mail send to one or more recipients failed:", me);
		} finally {
			if (transport != null) {
				try {
					transport.close();
				} catch (Exception e) {
					logger.warn("Error while closing mail session", e);
				}
			}
		}
	}
}
