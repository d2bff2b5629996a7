package com.bt.platform.services.transport.http;

import com.bt.platform.services.transport.Response;

import java.io.InputStream;
import java.util.Map;

/**
 * 
 * Interface to support http responses
 * 
 */
public interface HttpResponse extends Response
{

	/**
	 * Header names read by getContentType and getCookie.
	 */
	public static final String CONTENT_TYPE_HEADER = "Content-Type";
	public static final String COOKIE_HEADER = "Set-Cookie";

	/**
	 * Get the request from which this response was generated
	 * 
	 * @return
	 */
	HttpRequest getRequest();

	/**
	 * Retrieve the http status code of the response
	 * 
	 * @return
	 */
	int getStatusCode();

	/**
	 * Retrieve the status message of the response
	 * 
	 * @return
	 */
	String getStatusMessage();

	/**
	 * Retrieve the response as a stream
	 * 
	 * @return
	 */
	InputStream getResponseAsStream();

	/**
	 * Retrieve the response as a string
	 * 
	 * @return
	 */
	String getResponseAsString();

	/**
	 * Retrieve the value for a response header with the given name
	 * 
	 * @param responseHeaderName
	 * @return
	 */
	String getResponseHeaderValue(String responseHeaderName);

	/**
	 * Retrieve all headers
	 * 
	 * @return
	 */
	Map<String, String> getResponseHeaders();

	/**
	 * In HttpSender's implementation, this and getCookie read one header by name and return null
	 * when the server did not send it.
	 */
	public String getContentType();

	public String getCookie();

}
