package com.bt.platform.services.transport.mail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.util.Properties;

import javax.mail.Session;

/**
 * The tests' SMTP peer: GreenMail on a free port of 127.0.0.1. MailSender (a request without properties) and the
 * mailer service send through the JVM's default JavaMail session, made once with the first properties given; the
 * peer points that session at itself.
 */
public final class TestSmtp
{
	public static GreenMail start() throws Exception
	{
		int port;
		// The socket only finds a free port and is closed again so GreenMail can bind it.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		// getDefaultInstance returns the first session made in this JVM and ignores later
		// properties, so the existing session's properties are repointed in place.
		Properties defaultSession = Session.getDefaultInstance(new Properties(), null).getProperties();
		defaultSession.setProperty("mail.smtp.host", "127.0.0.1");
		defaultSession.setProperty("mail.smtp.port", String.valueOf(port));
		return greenMail;
	}
}
