package com.bt.platform.services.transport.http;

import com.bt.platform.services.transport.Request;
import com.bt.platform.services.transport.http.config.DefaultTransportMBean;
import com.bt.platform.utils.logger.CustomLogMessage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * An http request sent by {@link HttpSender}. The url is mandatory; method
 * type, timeout, retries and mime type start from the defaults of
 * {@link DefaultTransportMBean}. The request data is the body of a POST: a
 * Map is sent as form parameters, anything else as its string form.
 * 
 */
public class HttpRequest implements Request
{
	/**
	 * The defaults are read into the field initializers as each request is constructed; setters
	 * then override them for that request only.
	 */
	private static final DefaultTransportMBean defaults = new DefaultTransportMBean();

	private String url;
	private String methodType = defaults.getDefaultMethodType();
	private int timeout = defaults.getDefaultTimeout();
	private int retryCount = defaults.getDefaultRetryCount();
	private long retryInterval = defaults.getDefaultRetryInterval();
	private String mimeType = defaults.getDefaultMimeType();
	private String userName;
	private String password;
	private String proxyHost;
	/**
	 * -1 until a port is set.
	 */
	private int proxyPort = -1;
	/**
	 * getRequestHeader returns this map itself, so callers add headers by putting entries into it.
	 */
	private HashMap<String, String> requestHeader = new HashMap<String, String>();
	private HashMap<String, String> requestParameters = new HashMap<String, String>();
	private Serializable requestData;

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * @return GET or POST
	 */
	public String getMethodType()
	{
		return methodType;
	}

	public void setMethodType(String methodType)
	{
		this.methodType = methodType;
	}

	/**
	 * @return the socket timeout in milliseconds; 0 or less leaves the client's
	 */
	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	/**
	 * @return the retry count; 0 retries without limit
	 */
	public int getRetryCount()
	{
		return retryCount;
	}

	public void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
	}

	/**
	 * @return milliseconds between retries
	 */
	public long getRetryInterval()
	{
		return retryInterval;
	}

	public void setRetryInterval(long retryInterval)
	{
		this.retryInterval = retryInterval;
	}

	/**
	 * @return the Content-Type of a POST
	 */
	public String getMimeType()
	{
		return mimeType;
	}

	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getProxyHost()
	{
		return proxyHost;
	}

	public void setProxyHost(String proxyHost)
	{
		this.proxyHost = proxyHost;
	}

	public int getProxyPort()
	{
		return proxyPort;
	}

	public void setProxyPort(int proxyPort)
	{
		this.proxyPort = proxyPort;
	}

	/**
	 * @return the request headers, to which headers are added
	 */
	public Map<String, String> getRequestHeader()
	{
		return requestHeader;
	}

	/**
	 * @return the query parameters of a GET, to which parameters are added
	 */
	public Map<String, String> getRequestParameters()
	{
		return requestParameters;
	}

	/**
	 * @return the form parameters of a POST when the request data is a Map,
	 *         else null
	 */
	public Map getRequestBody()
	{
		// The Map is returned as held, without checking its key or value types.
		return (requestData instanceof Map) ? (Map) requestData : null;
	}

	/**
	 * @return the body of a POST when the request data is not a Map, else null
	 */
	public String getRequestBodyString()
	{
		// A Map yields null here and goes through getRequestBody instead, so at most one of the
		// two body forms is non-null.
		return (requestData == null || requestData instanceof Map) ? null : requestData.toString();
	}

	@Override
	public Serializable getRequestData()
	{
		return requestData;
	}

	@Override
	public void setRequestData(Serializable requestData)
	{
		this.requestData = requestData;
	}

	/**
	 * Wraps an HttpRequest to present a CustomLogMessage object dealing with the
	 * body and headers of a request.
	 */
	public class HttpLogMessage extends CustomLogMessage
	{

		/**
		 * The body and headers are taken from the request as it stands when the log message is
		 * built.
		 */
		public HttpLogMessage(String channel, String messageId)
		{
			super(channel, messageId);
			// A null body is logged as a placeholder rather than failing on toString.
			setBody(requestData != null ? requestData.toString() : "<null message>");
			// URL and METHOD are added before the request's own headers.
			addHeader("URL", url);
			addHeader("METHOD", methodType);
			// Only the url, the method and the headers are logged. The user name, password and
			// proxy settings are left out.
			for (Map.Entry<String, String> entry : requestHeader.entrySet())
			{
				addHeader(entry.getKey(), entry.getValue());
			}
		}
	}
}
