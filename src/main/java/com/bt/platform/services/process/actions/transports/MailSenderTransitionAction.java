/*
 * Fills a mail request from the action's configured parameters so that the inherited executeAction
 * can send it. The base init calls createRequest once and keeps the result in the execution
 * context, and each execution passes that same object to populateRequest. populateRequest copies
 * the recipients, subject, body, sender, reply-to and content type into the request. It uses the
 * mailer name, falling back to the process name and instance id, and adds credentials only when
 * they are configured.
 */
package com.bt.platform.services.process.actions.transports;

import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.transport.Request;
import com.bt.platform.services.transport.Transport;
import com.bt.platform.services.transport.mail.MailRequest;
import com.bt.platform.services.transport.mail.MailSender;
import com.bt.platform.utils.utilities.StringUtils;

/**
 * Send a mail message as part of the process execution.
 */
public class MailSenderTransitionAction extends MessageSenderTransitionAction {
	    private static final String FROM_KEY = "From";

    private static final String TO_KEY = "To";

    private static final String CC_KEY = "Cc";

    private static final String BCC_KEY = "Bcc";
    private static final String REPLY_TO_KEY = "ReplyTo";

    private static final String SUBJECT_KEY = "MailSubject";

    private static final String BODY_KEY = "MailBody";
    private static final String MAILER_KEY = "MailerName";

    private static final String CONTENT_TYPE_KEY = "ContentType";
    private static final String USERNAME_KEY = "User";
    private static final String PASSWORD_KEY = "Password";

    /**
     * {@inheritDoc}
     */
    protected Request createRequest() {
        // The base init stores this object in the execution context, so every run refills this
        // same instance.
        return new MailRequest();
    }

    /**
     * {@inheritDoc}
     */
    protected Request populateRequest(Transport transport, Event event,
            Request request) {
        // Overrides the transport's sender on each run; the base getTransport builds a new
        // DefaultTransport per execution.
        transport.setSender(new MailSender());
        // The cast holds only when the request comes from createRequest above.
        MailRequest mailRequest = (MailRequest) request;
        mailRequest.setTo(getParameterValueAsString(TO_KEY));
        mailRequest.setCc(getParameterValueAsString(CC_KEY));
        mailRequest.setBcc(getParameterValueAsString(BCC_KEY));
        mailRequest.setSubject(getParameterValueAsString(SUBJECT_KEY));
        mailRequest.setBody(getParameterValueAsString(BODY_KEY));
        mailRequest.setFrom(getParameterValueAsString(FROM_KEY));
        mailRequest.setReplyTo(getParameterValueAsString(REPLY_TO_KEY));
        mailRequest.setContentType(getParameterValueAsString(CONTENT_TYPE_KEY));
        mailRequest.setReplyTo(getParameterValueAsString(REPLY_TO_KEY));
        // StringUtils.isEmpty treats a missing mailer name as unset; for example, process
        // "Billing" with instance id "42" yields mailer "Billing:42".
        if (!StringUtils.isEmpty(getParameterValueAsString(MAILER_KEY))) {
            mailRequest.setMailer(getParameterValueAsString(MAILER_KEY));
        }
        else {
            mailRequest.setMailer(event.getProcessName() + ":"
                    + event.getProcessInstanceId());
        }
        // This is only a null check, so an empty user or password string is still passed through,
        // unlike the mailer check.
        if (getParameterValueAsString(USERNAME_KEY) != null) {
            mailRequest.setUser(getParameterValueAsString(USERNAME_KEY));
        }
        if (getParameterValueAsString(PASSWORD_KEY) != null) {
            mailRequest.setPassword(getParameterValueAsString(PASSWORD_KEY));
        }
        return request;
    }

   
}
