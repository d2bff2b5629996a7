package com.bt.platform.services.comm.mail;

import com.bt.platform.domain.comm.mail.EmailMessage;
import com.bt.platform.services.Service;
import com.bt.platform.services.exceptions.MailerException;

/**
 * A Mailer Service interface that lays down the various mail sending methods.
 */
public interface MailerService extends Service {

    /**
     * To send mail message, as per the details passed in the Email object.
     * 
     * @param email
     * @throws MailerException
     */
    public void sendMail(EmailMessage email) throws MailerException;

    /**
     * To send the collection of Email messages, passed in the array of mail
     * object.
     * 
     * @param email
     * @throws MailerException
     */
    public void sendMail(EmailMessage[] email) throws MailerException;

}
