/*
 * Builds MIME messages from EmailMessage objects and sends them over SMTP. Each sendMail call
 * creates a session for the configured host and converts every message up front. It then hands the
 * array to a new background thread that calls Transport.send once per message. Invalid input or a
 * conversion error is thrown to the caller before any sending starts, while delivery failures
 * occur later on that thread and are only logged, so a normal return from sendMail does not mean
 * the mail went out.
 */
package com.bt.platform.services.comm.mail;

import com.bt.platform.domain.comm.mail.Attachment;
import com.bt.platform.domain.comm.mail.EmailMessage;
import com.bt.platform.services.exceptions.MailerException;
import com.bt.platform.utils.logger.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

class MailerServiceC implements MailerService {
    /**
     * Shared by all instances; the constructor argument names the property file that supplies
     * mail.smtp.host.
     */
    private static final MailerMBean mailerMBean = new MailerMBeanC("comm.mail.MailerMBean");
    private static Logger logger = Logger.getLogger(MailerServiceC.class);

    private static final String CONTENT_HEADER = "Content-Type";

    private static final String SMTP_HOST_KEY = "mail.smtp.host";
    private static final String SMTP_PROTOCOL_KEY = "mail.transport.protocol";

    public void sendMail(EmailMessage email) throws MailerException {
        Session session = createMailSession();
        MimeMessage message = createMimeMessage(email, session);
        send(new Message[] { message });
    }

    /**
     * All messages share one session, and if any email fails conversion, none of the batch is
     * sent. An empty array still starts a thread that sends nothing.
     */
    public void sendMail(EmailMessage[] emails) throws MailerException {
        Session session = createMailSession();
        Message[] messages = new Message[emails.length];
        for (int i = 0; i < emails.length; i++) {
            MimeMessage message = createMimeMessage(emails[i], session);
            messages[i] = message;
        }
        send(messages);
    }

    /**
     * The host is read on every call, so a missing mail.smtp.host setting surfaces here as a
     * configuration exception before any message is built.
     */
    protected Session createMailSession() {
        Properties props = new Properties();
        props.put(SMTP_HOST_KEY, mailerMBean.getSMTPHostName());
        props.put(SMTP_PROTOCOL_KEY, "smtp");
        Session session = Session.getDefaultInstance(props, null);
        session.setDebug(true);

        return session;
    }

    private void send(final Message[] messages) {
        new Thread() {
            public void run() {
                // Messages are sent one at a time; a failure on one is logged and the loop moves
                // on to the next.
                for (int i = 0; i < messages.length; i++) {
                    try {
                        Transport.send(messages[i]);
                    } catch (MessagingException me) {
                        logger.error("Exception in sending email:" + me.getMessage(), me);
                    }
                }
            }
        }.start();
    }

    private MimeMessage createMimeMessage(EmailMessage email, Session session) throws MailerException {
        // A sender and at least one TO recipient are required. The CC, BCC and attachment lists
        // are used inside the try block without null checks, so a null list ends as
        // MailerException.
        if (email.getSenderAddress() == null || email.getRecipients() == null || email.getRecipients().size() == 0) {
            throw new IllegalArgumentException("Sender address / Mail Recipient list cannot be null");
        }
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(email.getSenderAddress(), email.getSenderName()));

            // set the recepient list
            setAddresses(message, email.getRecipients(), Message.RecipientType.TO);

            // set the CC list if any.
            setAddresses(message, email.getCCReceipients(), Message.RecipientType.CC);

            // set the BCC list if any.
            setAddresses(message, email.getBCCReceipients(), Message.RecipientType.BCC);

            message.setSubject(email.getSubject() == null ? "" : email.getSubject());

            // create message body : sets the text as well as attachments
            Multipart multipart = new MimeMultipart();
            // The first body part carries the text and the message's content type; each attachment
            // then follows as its own part, named after its data source.
            BodyPart messageBody = new MimeBodyPart();
            if (email.getBody() != null) {
                messageBody.setText(email.getBody());
            }
            messageBody.setHeader(CONTENT_HEADER, email.getContentType());
            multipart.addBodyPart(messageBody);
            Iterator iter = email.getAttachments().iterator();
            while (iter.hasNext()) {
                Attachment attachment = (Attachment) iter.next();
                messageBody = new MimeBodyPart();
                messageBody.setDataHandler(new DataHandler(attachment.getDataSource()));
                messageBody.setFileName(attachment.getDataSource().getName());
                multipart.addBodyPart(messageBody);
            }
            message.setContent(multipart);
            return message;
        } catch (Exception me) {
            logger.error(me.getMessage(), me);
            throw new MailerException(me, "sys.service.mail", null, "Exception in creating Mail message");
        }
    }

    private void setAddresses(MimeMessage message, List recipients, Message.RecipientType receipientType)
            throws MessagingException {
        Iterator iter = recipients.iterator();
        while (iter.hasNext()) {
            // Each entry is cast to a String address; a malformed one makes InternetAddress throw
            // AddressException, which createMimeMessage wraps.
            message.addRecipient(receipientType, new InternetAddress((String) iter.next()));
        }
    }
}
