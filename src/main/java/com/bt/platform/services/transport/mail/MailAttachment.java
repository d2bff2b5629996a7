package com.bt.platform.services.transport.mail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.URLDataSource;

/**
 * A MailAttachment represents an attachment for a message that will be sent by
 * the MailSender service. Users do not instantiate MailAttachment directly.
 * They instead use one of the provided <code>newXXXAttachment</code> static
 * method.<br>
 * MailAttachments are added to a MailRequest through
 * {@link MailRequest#addAttachment(MailAttachment)}.
 * 
 * 
 * @see MailSender
 * @see MailRequest
 * @see MailRequest#addAttachment(MailAttachment)
 */
public abstract class MailAttachment {

	/**
	 * The underlying DataSource to read the attachment from
	 */
	protected DataSource ds;

	/**
	 * Get this attachment name. By default the name is set to the file name of
	 * the attachment
	 * 
	 * @return this attachment name
	 * 
	 * @see MailAttachment#newFileAttachment(String)
	 * @see MailAttachment#newStreamAttachment(InputStream, String, String)
	 */
	String getName() {
		// The attachment file name comes from the DataSource: the file or URL name, or the name
		// given for a stream.
		return ds.getName();
	}

	/**
	 * Get this attachment underlying datasource.
	 */
	DataSource getDataSource() {
		return ds;
	}

	/**
	 * Creates a MailAttachment that reads the attachment from a file specified
	 * by path.
	 * 
	 * @param path
	 *            the absolute or relative path to the file to attach
	 */
	public static MailAttachment newFileAttachment(String path) {
		return new FileAttachment(path);
	}

	/**
	 * Creates a MailAttachment that reads the attachment from content retrieved
	 * by the given URL. The attachment content is typically a complete file.
	 * 
	 * @param url
	 *            the URL used to retrieve the attachment, can't be null.
	 */
	public static MailAttachment newURLAttachment(URL url) {
		return new URLAttachment(url);
	}

	/**
	 * Creates a MailAttachment that reads the attachment from the given input
	 * stream. The attachment is assigned <code>name</code> and the stream MIME
	 * type <code>contentType</code>.
	 * 
	 * @param in
	 *            the input stream, can't be null.
	 * @param name
	 *            the attachment name.
	 * @param contentType
	 *            the stream MIME type, can't be null.
	 */
	public static MailAttachment newStreamAttachment(InputStream in, String name, String contentType) {
		return new StreamAttachment(in, name, contentType);
	}

	/*
	 * MailAttachment read its content as a file.
	 */
	static class FileAttachment extends MailAttachment {

		FileAttachment(String path) {
			// The path is not checked here. A missing file only fails when the message content is
			// read during the send.
			ds = new FileDataSource(path);
		}
	}

	/*
	 * MailAttachment read its content as a URL.
	 */
	static class URLAttachment extends MailAttachment {

		URLAttachment(URL url) {
			ds = new URLDataSource(url);
		}
	}

	/*
	 * MailAttachment read its content as an InputStream.
	 */
	static class StreamAttachment extends MailAttachment {

		StreamAttachment(final InputStream is, final String name, final String contentType) {

			// Rather than adding a new class, getting a DataSource out of the
			// given parameters.
			ds = new DataSource() {

				private byte[] content;

				public String getContentType() {
					return contentType;
				}

				public synchronized InputStream getInputStream() throws IOException {
					// The given stream is read once, on the first call; each call gives a stream
					// over the whole content, as JavaMail reads it more than once for a send.
					if (content == null) {
						content = is.readAllBytes();
					}
					return new ByteArrayInputStream(content);
				}

				public String getName() {
					return name;
				}

				public OutputStream getOutputStream() throws IOException {
					// Writing is not supported, and the caller gets null rather than an exception.
					return null;
				}
			};
		}
	}

}
