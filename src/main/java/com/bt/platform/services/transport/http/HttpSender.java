/*
 * Sends an HttpRequest as a synchronous GET or POST through a commons-httpclient HttpClient taken
 * from HttpClientCache by URL, and wraps the finished method in HttpResponseImpl. send validates
 * the URL and sets timeout, method and headers; invokeMethod then dispatches to get or post, which
 * reset credentials, install a retry handler, execute, reject any status but 200 and release the
 * connection. A static initializer can register SimpleSSLProtocolSocketFactory JVM-wide for https,
 * building its SSLContext once from stores named by an HttpsConfigMBean.
 */
package com.bt.platform.services.transport.http;

import com.bt.platform.services.transport.Request;
import com.bt.platform.services.transport.Response;
import com.bt.platform.services.transport.Sender;
import com.bt.platform.services.transport.exceptions.TransportException;
import com.bt.platform.services.transport.http.config.HttpClientCache;
import com.bt.platform.services.transport.http.config.HttpsConfigMBean;
import com.bt.platform.services.transport.http.exceptions.HttpTransportException;
import com.bt.platform.services.transport.http.handler.TransportMethodRetryHandler;
import com.bt.platform.utils.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

/**
 * 
 * <p>
 * HttpSender provides a service interface to send http requests to remote host.
 * Supports basic and preemptive authentication. SSL is supported. GET and POST
 * httpMethods are supported. Other http methods such as HEAD are not supported.
 * Proxy servers are supported. All the methods in this class are synchronous
 * methods. After executing the method, {@link HttpResponse} interface can be
 * used to read the response.
 * </p>
 * 
 * <p>
 * Example usage. The following steps demonstrate how to use the class - <br>
 * 
 * <pre>
 * 1. Create HttpSender object and HttpRequest object
 * 2. Populate mandatory options - URL
 * 3. Execute the request, using {@link #send(Request)} method
 * 4. Read the response, using {@link HttpResponse}
 * </pre>
 * 
 * 
 * 
 */
public class HttpSender implements Sender
{

	private static Logger logger = Logger.getLogger(HttpSender.class);
	private static final int DEFAULT_HTTPS_PORT = 443;
	/**
	 * Created before the static block below runs, because static initializers execute in textual
	 * order and initializeSSL reads this config.
	 */
	private static HttpsConfigMBean sslConfig = new HttpsConfigMBean("security.HttpsMBean", "platform.security.HttpsMBean");

	static
	{
		initializeSSL();
	}

	@Override
	public Response send(Request Request) throws TransportException
	{
		// Any Request that is not an HttpRequest fails here with ClassCastException before any
		// network work.
		HttpRequest httpRequest = (HttpRequest) Request;
		validate(httpRequest);

		// The client comes from HttpClientCache keyed by the request URL; settings written below
		// go onto that returned object, so if the cache hands it out again they are still there.
		HttpClient httpClient = HttpClientCache.getInstance().getHttpClient(httpRequest.getUrl());
		if (httpClient == null)
		{
			logger.error("Unable to get http client from the cache");
			throw new HttpTransportException("Unable to get http client from the cache", "Unable to get http client from the cache");
		}
		// Zero or a negative timeout leaves the client's existing socket timeout unchanged; a
		// positive value is in milliseconds, as setSoTimeout expects.
		int timeout = httpRequest.getTimeout();
		if (timeout > 0)
		{
			httpClient.getParams().setSoTimeout(timeout);
		}

		// This default is used only for the POST Content-Type header; GET requests send no
		// Content-Type from it.
		String mimeType = httpRequest.getMimeType();
		if (mimeType == null)
		{
			mimeType = "text/xml";
		}

		HttpMethod httpMethod = null;
		// The comparison ignores case, so "post" and "Post" both match; a null method type matches
		// neither branch and reaches the exception below.
		if ("POST".equalsIgnoreCase(httpRequest.getMethodType()))
		{
			httpMethod = new PostMethod(httpRequest.getUrl());
			httpMethod.setRequestHeader("Content-Type", mimeType);
		}
		else if ("GET".equalsIgnoreCase(httpRequest.getMethodType()))
		{
			httpMethod = new GetMethod(httpRequest.getUrl());
		}
		else
		{
			throw new UnsupportedOperationException("HTTP method not supported " + httpRequest.getMethodType());
		}
		// Lets HttpClient answer authentication challenges with the credentials that
		// initializeHttpClient places in the client state.
		httpMethod.setDoAuthentication(true);

		// These headers are applied after Content-Type, and setRequestHeader overwrites a header
		// of the same name, so a Content-Type in this map wins over the mime type.
		Map reqHeaders = httpRequest.getRequestHeader();
		if (reqHeaders != null)
		{
			for (Iterator iterator = reqHeaders.entrySet().iterator(); iterator.hasNext();)
			{
				Map.Entry entry = (Map.Entry) iterator.next();
				String key = (String) entry.getKey();
				httpMethod.setRequestHeader(key, (String) entry.getValue());
			}
		}

		return invokeMethod(httpClient, httpRequest, httpMethod);
	}

	private HttpResponse invokeMethod(HttpClient httpClient, HttpRequest httpRequest, HttpMethod httpMethod) throws HttpTransportException
	{

		if (logger.isDebugEnabled())
		{
			logger.debug("HttpMethod values: method = " + httpMethod);
		}

		// Dispatch is by runtime type; send only builds GetMethod or PostMethod, so from there one
		// of these branches is always taken.
		if (httpMethod instanceof GetMethod)
		{
			return get(httpClient, httpRequest, httpMethod);
		}
		else if (httpMethod instanceof PostMethod)
		{
			return post(httpClient, httpRequest, httpMethod);
		}
		// Reaching this point of execution means http method installed is
		// neither the post method nor get method.
		// Program shoud not reach this part of system
		throw new UnsupportedOperationException("Method type : " + httpRequest.getMethodType() + " not supported");
	}

	private HttpResponse post(HttpClient httpClient, HttpRequest httpRequest, HttpMethod httpMethod) throws HttpTransportException
	{
		if (httpMethod == null || !(httpMethod instanceof PostMethod))
		{
			logger.debug("Method type cannot be get while invoking post method");
			throw new HttpTransportException("Method type cannot be get while invoking post method", "Method type cannot be get while invoking post method");
		}
		// Runs before the body check, so the client's credentials are reset even when the request
		// is then rejected for having no body.
		initializeHttpClient(httpClient, httpRequest);
		// At least one body form is required; when both are set the string body is sent and the
		// form map is ignored.
		if (httpRequest.getRequestBodyString() == null && httpRequest.getRequestBody() == null)
		{
			logger.debug("Request Body cannot be empty");
			throw new HttpTransportException("Request Body cannot be empty", "Request Body cannot be empty");
		}
		if (httpRequest.getRequestBodyString() != null)
		{
			((PostMethod) httpMethod).setRequestEntity(new StringRequestEntity(httpRequest.getRequestBodyString()));
		}
		else
		{
			((PostMethod) httpMethod).setRequestBody(getRequestBody(httpRequest));
		}
		// A fresh handler per call, built from the request's retry interval and count; HttpClient
		// consults the RETRY_HANDLER parameter when executing the method fails with an I/O error.
		TransportMethodRetryHandler retryHandler = new TransportMethodRetryHandler(httpRequest.getRetryInterval(), httpRequest.getRetryCount());
		HttpMethodParams httpMethodParams = httpMethod.getParams();
		if (httpMethodParams != null)
		{
			httpMethodParams.setParameter(HttpMethodParams.RETRY_HANDLER, retryHandler);
		}
		try
		{
			int statusCode = httpClient.executeMethod(httpMethod);
			// The body is read before the status check so that on failure it becomes the exception
			// message.
			String message = httpMethod.getResponseBodyAsString();
			checkStatusCode(statusCode, message);
			if (logger.isDebugEnabled())
			{
				logger.debug("Message sent sucessfully. Status Code: " + statusCode);
			}
			// Built inside the try so HttpResponseImpl reads the body before the finally block
			// releases the connection.
			return populateResponse(httpRequest, httpMethod);
		}
		catch (HttpException e)
		{
			// HttpException is a subclass of IOException, so this handler has to come before the
			// IOException one or the code would not compile; both wrap the cause in
			// HttpTransportException.
			logger.debug("Error executing the method", e);
			throw new HttpTransportException("Error executing the method", e);
		}
		catch (IOException e)
		{
			logger.debug("IOException, Error executing the method", e);
			throw new HttpTransportException("IOException, Error executing the method", e);
		}
		finally
		{
			// Runs on success and on every failure, handing the connection back to the client's
			// connection manager.
			httpMethod.releaseConnection();
		}
	}

	private HttpResponse get(HttpClient httpClient, HttpRequest httpRequest, HttpMethod httpMethod) throws HttpTransportException
	{
		if (httpMethod == null)
		{
			logger.debug("Method type cannot be post while invoking get method");
			throw new HttpTransportException("Method type cannot be post while invoking get method", "Method type cannot be post while invoking get method");
		}
		initializeHttpClient(httpClient, httpRequest);
		TransportMethodRetryHandler retryHandler = new TransportMethodRetryHandler(httpRequest.getRetryInterval(), httpRequest.getRetryCount());
		HttpMethodParams httpMethodParams = httpMethod.getParams();
		if (httpMethodParams != null)
		{
			httpMethodParams.setParameter(HttpMethodParams.RETRY_HANDLER, retryHandler);
		}
		// Parameters become the query string in map iteration order; setQueryString replaces any
		// query part the URL itself carried.
		Map<String, String> requestParams = httpRequest.getRequestParameters();
		if (requestParams != null && requestParams.size() > 0)
		{
			NameValuePair[] nvPairs = new NameValuePair[requestParams.size()];
			int i = 0;
			for (Map.Entry<String, String> entry : requestParams.entrySet())
			{
				nvPairs[i++] = new NameValuePair(entry.getKey(), entry.getValue());
			}
			httpMethod.setQueryString(nvPairs);
		}
		try
		{
			int statusCode = httpClient.executeMethod(httpMethod);
			checkStatusCode(statusCode, httpMethod.getResponseBodyAsString());
			if (logger.isDebugEnabled())
			{
				logger.debug("Message sent sucessfully. Status Code: " + statusCode);
			}
			return populateResponse(httpRequest, httpMethod);
		}
		catch (HttpException e)
		{
			logger.debug("Error executing the method", e);
			throw new HttpTransportException("Error executing the method", e);
		}
		catch (IOException e)
		{
			logger.debug("IOException, Error executing the method", e);
			throw new HttpTransportException("IOException, Error executing the method ", e);
		}
		finally
		{
			httpMethod.releaseConnection();
		}
	}

	/**
	 * Only 200 passes, so 201 or 204 are failures too. For a 404 the exception message is the
	 * response body and its code is the status text, such as "Not Found".
	 */
	private void checkStatusCode(int statusCode, String message) throws HttpTransportException
	{
		if (statusCode != HttpStatus.SC_OK)
		{
			throw new HttpTransportException(message, HttpStatus.getStatusText(statusCode));
		}
	}

	/**
	 * Turns the form map into name/value pairs in iteration order; keys and values are cast to
	 * String, so any other type throws ClassCastException. A null map gives null, though post
	 * calls this only when the map is non-null.
	 */
	private NameValuePair[] getRequestBody(HttpRequest httpRequest)
	{
		Map requestMap = httpRequest.getRequestBody();
		if (requestMap != null)
		{
			NameValuePair[] params = new NameValuePair[requestMap.size()];
			int index = 0;
			for (Iterator it = requestMap.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				params[index] = new NameValuePair((String) entry.getKey(), (String) entry.getValue());
				index++;
			}
			return params;
		}
		return null;
	}

	/**
	 * Both credential sets are cleared first so credentials from an earlier request on a cached
	 * client do not carry over. Preemptive mode sends credentials with the first request instead
	 * of waiting for a 401. They are set only when user name and password are both non-null, and
	 * AuthScope.ANY offers them to every host and realm.
	 */
	private void initializeHttpClient(HttpClient httpClient, HttpRequest httpRequest) throws HttpTransportException
	{
		httpClient.getParams().setAuthenticationPreemptive(true);
		httpClient.getState().clearCredentials();
		httpClient.getState().clearProxyCredentials();
		Credentials credentials = null;
		if (httpRequest.getUserName() != null && httpRequest.getPassword() != null)
		{
			credentials = new UsernamePasswordCredentials(httpRequest.getUserName(), httpRequest.getPassword());
			httpClient.getState().setCredentials(AuthScope.ANY, credentials);
			// The proxy is configured only inside the credentials branch, so a proxy host given
			// without user name and password is not applied here; the same credentials are reused
			// for the proxy.
			if (httpRequest.getProxyHost() != null)
			{

				httpClient.getHostConfiguration().setProxy(httpRequest.getProxyHost(), httpRequest.getProxyPort());
				httpClient.getState().setProxyCredentials(AuthScope.ANY, credentials);
			}
		}
	}

	private HttpResponse populateResponse(HttpRequest httpRequest, HttpMethod httpMethod) throws IOException
	{
		HttpResponseImpl httpResponse = new HttpResponseImpl(httpMethod);
		httpResponse.setRequest(httpRequest);
		return httpResponse;
	}

	/**
	 * Only the URL is mandatory; a missing one raises the unchecked IllegalArgumentException
	 * rather than a TransportException.
	 */
	private void validate(HttpRequest httpRequest)
	{
		if (httpRequest.getUrl() == null)
		{
			logger.debug("one or more of mandatory fields missing. Please set url");
			logger.debug("URL: " + httpRequest.getUrl());
			throw new IllegalArgumentException("one or more of mandatory fields missing. Please set the url");
		}
	}

	// ********** SSL SUPPORT ********************

	/**
	 * Custom trust manager, used when no trust store is configured and the
	 * system default trust manager is not requested
	 */
	static class X509TrustManagerImpl implements X509TrustManager
	{

		/**
		 * Server chain checks are delegated to this JVM default manager, while client chains are
		 * only checked for their validity dates.
		 */
		private final X509TrustManager defaultTrustManager;

		X509TrustManagerImpl() throws KeyStoreException, NoSuchAlgorithmException
		{
			this.defaultTrustManager = findDefaultTrustManager();
		}

		/**
		 * Initialising the factory with a null KeyStore makes it use the JVM's default trust
		 * store; the first X509TrustManager found is returned, and NoSuchAlgorithmException is
		 * thrown if there is none.
		 */
		private static X509TrustManager findDefaultTrustManager() throws KeyStoreException, NoSuchAlgorithmException
		{
			TrustManagerFactory tmfactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmfactory.init((KeyStore) null);
			for (TrustManager tm : tmfactory.getTrustManagers())
			{
				if (tm instanceof X509TrustManager)
				{
					return (X509TrustManager) tm;
				}
			}
			throw new NoSuchAlgorithmException("No X509TrustManager available");
		}

		/**
		 * Each certificate must be inside its validity period, else checkValidity throws
		 * CertificateExpiredException or CertificateNotYetValidException; an empty array passes.
		 */
		public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException
		{
			for (int i = 0; i < certificates.length; i++)
			{
				X509Certificate certificate = certificates[i];
				certificate.checkValidity();
			}
		}

		public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException
		{
			defaultTrustManager.checkServerTrusted(certificates, authType);
		}

		public X509Certificate[] getAcceptedIssuers()
		{
			return defaultTrustManager.getAcceptedIssuers();
		}
	}

	/**
	 * Socket factory for SSL
	 * 
	 */
	static class SimpleSSLProtocolSocketFactory implements ProtocolSocketFactory
	{

		private SSLContext sslContext;

		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException
		{
			return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException, UnknownHostException
		{
			return getSSLContext().getSocketFactory().createSocket(host, port, clientHost, clientPort);
		}

		public Socket createSocket(String host, int port, InetAddress localAddr, int localPort, HttpConnectionParams params) throws IOException, UnknownHostException,
				ConnectTimeoutException
		{
			return getSSLContext().getSocketFactory().createSocket(host, port, localAddr, localPort);
		}

		public Socket createSocket(String host, int port) throws IOException, UnknownHostException
		{
			return getSSLContext().getSocketFactory().createSocket(host, port);
		}

		/**
		 * Synchronized so that concurrent first connections build the context once. Key managers
		 * come from the configured keystore and trust managers from the configured truststore;
		 * both locations are resolved as resources of the context class loader and loaded as JKS.
		 */
		private synchronized SSLContext getSSLContext()
		{
			if (sslContext != null)
			{
				return sslContext;
			}
			try
			{
				// The field is assigned before the stores load, so if a later step throws, the
				// exception is only logged and this same context is returned now and on every
				// later call.
				sslContext = SSLContext.getInstance("SSL");

				KeyManager[] kms = null;
				String keystoreLocation = sslConfig.getKeyStoreLocation();
				if (keystoreLocation != null)
				{
					if (logger.isDebugEnabled())
					{
						logger.debug("Loading HttpClient SSL keystore from:" + keystoreLocation);
					}
					ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
					URL keyUrl = classLoader.getResource(keystoreLocation);

					String keyStorepassword = sslConfig.getKeyStorePassword();
					KeyStore keystore = KeyStore.getInstance("jks");
					keystore.load(keyUrl.openStream(), keyStorepassword != null ? keyStorepassword.toCharArray() : null);
					KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
					kmfactory.init(keystore,
							keyStorepassword != null ? keyStorepassword.toCharArray() : null);
					kms = kmfactory.getKeyManagers();
				}

				TrustManager[] tms = null;
				String trustStoreLocation = sslConfig.getTrustStoreLocation();
				if (trustStoreLocation != null)
				{
					if (logger.isDebugEnabled())
					{
						logger.debug("Loading  HttpClient SSL truststore from:" + trustStoreLocation);
					}
					ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
					URL trustUrl = classLoader.getResource(trustStoreLocation);
					String trustStorepassword = sslConfig.getTrustStorePassword();
					KeyStore truststore = KeyStore.getInstance("jks");
					truststore.load(trustUrl.openStream(), trustStorepassword != null ? trustStorepassword.toCharArray()
							: null);
					TrustManagerFactory tmfactory = TrustManagerFactory.getInstance(TrustManagerFactory
							.getDefaultAlgorithm());
					tmfactory.init(truststore);
					tms = tmfactory.getTrustManagers();
				}
				// A configured truststore wins; otherwise X509TrustManagerImpl is used unless the
				// config asks for the system default, in which case tms stays null and
				// SSLContext.init falls back to the JVM default trust managers.
				if (tms == null && !sslConfig.isUseSystemDefaultTrustManager())
				{
					tms = new TrustManager[] { new X509TrustManagerImpl() };
				}
				sslContext.init(kms, tms, null);
			}
			catch (Exception ex)
			{
				logger.error(ex.getMessage(), ex);
			}

			return sslContext;
		}

		private static TrustManager[] createTrustManagers(KeyStore keystore) throws KeyStoreException,
				NoSuchAlgorithmException {
			if (keystore == null) {
				throw new IllegalArgumentException("Keystore may not be null");
			}
			TrustManagerFactory tmfactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmfactory.init(keystore);
			return tmfactory.getTrustManagers();
		}

	}

	void setHttpClient(HttpClient httpClient) {
		// HTTP clients are taken from HttpClientCache, so nothing is stored here
	}
	
	/**
	 * Only when the config enables the custom factory, this replaces the "https" entry in
	 * commons-httpclient's static Protocol registry, which affects every HttpClient in the JVM,
	 * with 443 as the default port. Any exception is logged and the library's default https
	 * handling stays in place.
	 */
	private static void initializeSSL()
	{

		try
		{

			boolean useCustomSocketFactory = sslConfig.isUseCustomSSLSocketFactory();
			if (useCustomSocketFactory)
			{
				ProtocolSocketFactory factory = new SimpleSSLProtocolSocketFactory();
				Protocol authhttps = new Protocol("https", factory, DEFAULT_HTTPS_PORT);
				Protocol.registerProtocol("https", authhttps);
			}
		}
		catch (Exception ex)
		{
			logger.error("Using the default SSL configuration for HTTPS", ex);
		}
	}

	/**
	 * The body is read once at construction, while status code, status text and headers are read
	 * from the wrapped method on each call.
	 */
	private static class HttpResponseImpl implements HttpResponse
	{

		private HttpMethod httpMethod = null;
		private Map<String, String> responseHeaders = new HashMap<String, String>();
		private String response = null;
		private HttpRequest httpRequest;
		private InputStream inputStream = null;

		HttpResponseImpl(HttpMethod httpMethod)
		{
			this.httpMethod = httpMethod;
			try
			{
				// Reading the string first makes HttpClient buffer the body, so the stream fetched
				// next is over those buffered bytes and stays readable after the connection is
				// released. If reading fails, both fields stay null.
				this.response = httpMethod.getResponseBodyAsString();
				this.inputStream = httpMethod.getResponseBodyAsStream();

			}
			catch (IOException e)
			{
				logger.error("IOException", e);
			}
		}

		@Override
		public HttpRequest getRequest()
		{
			return httpRequest;
		}

		void setRequest(HttpRequest httpRequest)
		{
			this.httpRequest = httpRequest;
		}

		@Override
		public String getResponseAsString()
		{
			return response;
		}

		@Override
		public InputStream getResponseAsStream()
		{
			return inputStream;
		}

		@Override
		public Serializable getResponseBody()
		{
			return response;
		}

		@Override
		public String getResponseHeaderValue(String responseHeaderName)
		{
			// HttpClient matches the name ignoring case and, when the header repeats, returns one
			// header whose values are joined with commas.
			Header header = httpMethod.getResponseHeader(responseHeaderName);
			if (header != null)
			{
				return header.getValue();
			}
			return null;
		}

		@Override
		public Map<String, String> getResponseHeaders()
		{
			// Filled on the first call and then reused; with a repeated header the HashMap keeps
			// only the last value, so two Set-Cookie headers leave just the second. If the
			// response had no headers, an empty map is returned each time.
			if (responseHeaders.size() == 0)
			{
				for (int i = 0; i < httpMethod.getResponseHeaders().length; i++)
				{
					responseHeaders.put(httpMethod.getResponseHeaders()[i].getName(), httpMethod.getResponseHeaders()[i].getValue());
				}
			}
			return responseHeaders;
		}

		@Override
		public int getStatusCode()
		{
			return httpMethod.getStatusCode();
		}

		@Override
		public String getStatusMessage()
		{
			return httpMethod.getStatusText();
		}

		@Override
		public String getContentType()
		{
			return getResponseHeaderValue(CONTENT_TYPE_HEADER);
		}

		@Override
		public String getCookie()
		{
			return getResponseHeaderValue(COOKIE_HEADER);
		}

	}
}
