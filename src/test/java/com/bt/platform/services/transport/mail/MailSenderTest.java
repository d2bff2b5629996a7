/*
 * Each test starts a fresh GreenMail SMTP server through TestSmtp and stops it afterwards, so
 * received messages never carry over between tests. A request either names the server in its own
 * session properties or relies on the default JavaMail session, which TestSmtp points at the same
 * port. The tests cover a two-recipient message with an attachment, refusal without a sender, a
 * send after the server has stopped, and the mailer service.
 */
package com.bt.platform.services.transport.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bt.platform.domain.comm.mail.EmailMessage;
import com.bt.platform.services.comm.mail.MailerServiceRegistry;
import com.bt.platform.services.transport.exceptions.TransportException;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * MailSender and the mailer service (comm.mail) against an SMTP server on 127.0.0.1.
 */
public class MailSenderTest
{
	private GreenMail smtp;

	@Before
	public void start() throws Exception
	{
		smtp = TestSmtp.start();
	}

	@After
	public void stop()
	{
		smtp.stop();
	}

	@Test
	public void aRequestWithSessionPropertiesIsSentWithItsAttachment() throws Exception
	{
		MailRequest request = new MailRequest();
		request.setFrom("orders@example.com");
		// The recipients are a comma-separated list, and the server stores one copy per recipient,
		// which gives the two received messages checked below.
		request.setTo("a@example.com,b@example.com");
		request.setSubject("Order o-1");
		request.setBody("accepted");
		// The mailer name is what shows up below as the X-Mailer header.
		request.setMailer("Orders");
		request.addAttachment(MailAttachment.newStreamAttachment(new ByteArrayInputStream("id=o-1".getBytes(StandardCharsets.UTF_8)),
				"order.txt", "text/plain"));
		Properties session = new Properties();
		session.setProperty("mail.smtp.host", "127.0.0.1");
		session.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
		// The per-request session properties aim the sender at this test's server port.
		request.setProperties(session);

		assertEquals("success", new MailSender().send(request).getResponseBody());
		MimeMessage[] received = smtp.getReceivedMessages();
		assertEquals(2, received.length);
		assertEquals("Order o-1", received[0].getSubject());
		assertEquals("Orders", received[0].getHeader("X-Mailer")[0]);
		// Body part 0 is the text and body part 1 is the attachment.
		Multipart parts = (Multipart) received[0].getContent();
		assertEquals("accepted", GreenMailUtil.getBody(parts.getBodyPart(0)));
		assertEquals("order.txt", parts.getBodyPart(1).getFileName());
		assertEquals("id=o-1", parts.getBodyPart(1).getContent());
	}

	@Test(expected = TransportException.class)
	public void aRequestWithoutFromIsRefused() throws Exception
	{
		MailRequest request = new MailRequest();
		request.setTo("a@example.com");
		new MailSender().send(request);
	}

	@Test(expected = TransportException.class)
	public void aFailedSendIsATransportException() throws Exception
	{
		MailRequest request = new MailRequest();
		request.setFrom("orders@example.com");
		request.setTo("a@example.com");
		request.setBody("accepted");
		Properties session = new Properties();
		session.setProperty("mail.smtp.host", "127.0.0.1");
		session.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
		// The server is stopped before sending, so the connection to its port fails and the send
		// ends in TransportException.
		smtp.stop();
		request.setProperties(session);
		new MailSender().send(request);
	}

	@Test
	public void theMailerServiceSendsAnEmailMessageInTheBackground() throws Exception
	{
		EmailMessage email = new EmailMessage();
		email.setSenderAddress("orders@example.com");
		email.setSenderName("Orders");
		email.setRecipients(Arrays.asList("a@example.com"));
		email.setSubject("Order o-2");
		email.setBody("shipped");
		// The test waits up to ten seconds for one message instead of checking right away.
		MailerServiceRegistry.getMailerService().sendMail(email);
		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		assertEquals("Order o-2", smtp.getReceivedMessages()[0].getSubject());
	}
}
