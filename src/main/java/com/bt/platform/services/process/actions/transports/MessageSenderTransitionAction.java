package com.bt.platform.services.process.actions.transports;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.actions.RuleBasedTransitionAction;
import com.bt.platform.services.process.config.ParameterDescriptor;
import com.bt.platform.services.process.config.ParameterDescriptors;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.transport.DefaultTransport;
import com.bt.platform.services.transport.Request;
import com.bt.platform.services.transport.Response;
import com.bt.platform.services.transport.Transport;
import com.bt.platform.services.transport.exceptions.TransportException;
import com.bt.platform.utils.logger.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Generic message sender action for sending request and getting response.
 */
public abstract class MessageSenderTransitionAction extends
        RuleBasedTransitionAction {

    /** The key used to store the {@link Response} under. */
    public static final String RESPONSE_KEY = "MessageResponseKey";

    /** The key used to store the response exception. */
    public static final String RESPONSE_EXCEPTION_KEY = "ResponseExceptionKey";
    public static final String XML_RESPONSE_KEY = "XMLResponseKey";
    public static final String DEFAULT_XML_RESPONSE_KEY = "com.bt.platform.services.process.actions.transports.HttpMessageSenderTransitionAction.XMLRESPONSE";

    /** The key used to get the {@link Request} under. */
    public static final String MESSAGE_REQUEST_KEY = "MessageRequestKey";

    /** The default key used to get the {@link Request} from. */
    public static final String DEFAULT_MESSAGE_REQUEST_KEY = "MessageRequest";

    public static final String MESSAGE_REQUEST_WRAPPER_CLASS = "RequestWrapperClass";

    public static final String MESSAGE_RESPONSE_WRAPPER_CLASS = "ResponseWrapperClass";

    /** The default key to put the {@link Response} under. */
    public static final String DEFAULT_RESPONSE_KEY = "com.bt.platform.services.process.actions.MessageSenderTransitionAction.RESPONSE";

    public static final String DEFAULT_EXCEPTION_RESPONSE_KEY = "com.bt.platform.services.process.actions.MessageSenderTransitionAction.EXCEPTION_RESPONSE";

    /** Logger for this class. */
    protected static final Logger logger = Logger
            .getLogger(MessageSenderTransitionAction.class);

    private static final int DEFAULT_WRAPPER_SIZE = 2;

    /**
     * A Map of {@link MessageRequestWrapper} instances to allow reuse of
     * instances. This Map will never have more than 1 entry per type of wrapper
     * class.
     */
    private Map<String, MessageRequestWrapper> requestWrappers = new HashMap<String, MessageRequestWrapper>(
            DEFAULT_WRAPPER_SIZE);

    /**
     * A Map of {@link MessageResponseWrapper} instances to allow reuse of
     * instances. This Map will never have more than 1 entry per type of wrapper
     * class.
     */
    private Map<String, MessageResponseWrapper> responseWrappers = new HashMap<String, MessageResponseWrapper>(
            DEFAULT_WRAPPER_SIZE);

    @Override
    public void init() {
        // One request is created per init and stored under the fixed default key, and
        // executeAction reads it back from there.
        Request request = createRequest();
        getProcessExecutionContext().addAttribute(DEFAULT_MESSAGE_REQUEST_KEY,
                request);
    }

    /**
     * {@inheritDoc}
     */
    @ParameterDescriptors({
            @ParameterDescriptor(name = RESPONSE_KEY, type = "java.lang.String"),
            @ParameterDescriptor(name = RESPONSE_EXCEPTION_KEY, type = "java.lang.String"),
            @ParameterDescriptor(name = XML_RESPONSE_KEY, type = "java.lang.String"),
            @ParameterDescriptor(name = MESSAGE_REQUEST_KEY, type = "java.lang.String"),
            @ParameterDescriptor(name = MESSAGE_REQUEST_WRAPPER_CLASS, type = "java.lang.String"),
            @ParameterDescriptor(name = MESSAGE_RESPONSE_WRAPPER_CLASS, type = "java.lang.String") })
    public void executeAction(Event event) throws ProcessExecutionException {
        Transport transport = getTransport();
        // The request is always read from DEFAULT_MESSAGE_REQUEST_KEY; the MessageRequestKey
        // parameter is declared but not read in this method.
        Request request = populateRequest(transport, event,
                (Request) getProcessExecutionContext().getAttribute(
                        DEFAULT_MESSAGE_REQUEST_KEY));

        // This must run before the try block; an unknown wrapper class throws
        // IllegalArgumentException, which is not converted to ProcessExecutionException.
        MessageRequestWrapper requestWrapper = getRequestWrapper(request);
        try {
            if (requestWrapper != null) {
                // set data from the request wrapper
                request.setRequestData(requestWrapper.getRequestData());
            }

            transport.send(request);
            Response response = getResponse(transport, event);
            // A null response, which the base getResponse always returns, leaves the context
            // unchanged after a send.
            if (response != null) {
                String responseKey = getParameterValueAsString(RESPONSE_KEY);
                // A null or empty key falls back to the default, so the response always lands
                // under some key.
                if (responseKey == null || responseKey.equals("")) {
                    responseKey = DEFAULT_RESPONSE_KEY;
                }
                String responseBodyKey = getParameterValueAsString(XML_RESPONSE_KEY);
                if (responseBodyKey == null || responseBodyKey.equals("")) {
                    responseBodyKey = DEFAULT_XML_RESPONSE_KEY;
                }
                MessageResponseWrapper responseWrapper = getResponseWrapper(response);
                // If a wrapper is configured, the wrapper itself and its body are stored;
                // otherwise the raw response and its raw body are stored.
                if (responseWrapper != null) {
                    getProcessExecutionContext().addAttribute(responseKey,
                            responseWrapper);
                    getProcessExecutionContext().addAttribute(responseBodyKey,
                            responseWrapper.getResponseBody());
                } else {
                    getProcessExecutionContext().addAttribute(responseKey,
                            response);
                    getProcessExecutionContext().addAttribute(responseBodyKey,
                            response.getResponseBody());
                }
            }
        } catch (TransportException e) {
            logger.error("Transport Exception ", e);
            // Transport failures reach the process engine as ProcessExecutionException, and the
            // cause is kept.
            throw new ProcessExecutionException(e, "Transport Exception");
        }

    }

    /**
     * Subclass can override this to use a different transport
     * 
     * @return The <code>Transport</code> instance used.
     */
    protected Transport getTransport() {
        // A new transport is built on every call, so senders and listeners from an earlier send
        // are not carried over.
        return new DefaultTransport();
    }

    /**
     * Subclass creates a request specicic to the transport be used.
     * 
     * @return The <code>Request</code> instance to be used.
     */
    protected abstract Request createRequest();

    /**
     * Subclass populates the request with implementation specific data.
     * 
     * @param request
     *            The request to be populated.
     */
    protected abstract Request populateRequest(Transport transport, Event event,
            Request request);

    /**
     * Subclass obtains the response (wrapped as necessary) from any relevant
     * location (notification listener etc.)
     * 
     * @return The response (possibly wrapped) or null.
     */
    protected Response getResponse(Transport transport, Event event) {
        return null;
    }

    /**
     * Returns null when no wrapper class is configured, and otherwise returns a cached instance
     * per class name that now wraps the given request.
     */
    private MessageRequestWrapper getRequestWrapper(Request request) {
        String requestWrapperClassName = getParameterValueAsString(MESSAGE_REQUEST_WRAPPER_CLASS);
        MessageRequestWrapper requestWrapper = null;
        if (requestWrapperClassName != null) {
            requestWrapper = requestWrappers.get(requestWrapperClassName);
            // check to see if cached version already exists
            if (requestWrapper == null) {
                // The class must have a public no-arg constructor and extend
                // MessageRequestWrapper; any failure, including a ClassCastException, becomes
                // IllegalArgumentException and the cause is dropped.
                try {
                    // use the ThreadContext ClassLoader so that custom classes
                    // can be used here, if necessary
                    requestWrapper = (MessageRequestWrapper) Class
                            .forName(
                                    requestWrapperClassName,
                                    true,
                                    Thread.currentThread()
                                            .getContextClassLoader())
                            .newInstance();
                    requestWrappers.put(requestWrapperClassName, requestWrapper);
                } catch (Exception e) {
                    throw new IllegalArgumentException(
                            "Invalid MessageRequestWrapper class:"
                                    + requestWrapperClassName);
                }
            }

            requestWrapper.setRequest(request);
        }
        return requestWrapper;
    }

    /**
     * Gets the instance of an implementation of {@link MessageResponseWrapper}
     * wrapping the specified response. A cached instance is used if available.
     *
     * @param response
     *            the original {@link Response} to wrap.
     * @return the {@link MessageResponseWrapper} instance wrapping the provided
     *         response; or null if no wrapper is configured.
     */
    private MessageResponseWrapper getResponseWrapper(Response response) {
        // Mirrors getRequestWrapper: an instance is cached per class name and is pointed at the
        // current response before it is returned.
        String responseWrapperClassName = getParameterValueAsString(MESSAGE_RESPONSE_WRAPPER_CLASS);
        MessageResponseWrapper responseWrapper = null;
        if (responseWrapperClassName != null) {
            // try to get existing wrapper
            responseWrapper = responseWrappers.get(responseWrapperClassName);

            if (responseWrapper == null) {
                try {
                    // use the ThreadContext ClassLoader so that custom classes
                    // can be used here, if necessary
                    responseWrapper = (MessageResponseWrapper) Class
                            .forName(
                                    responseWrapperClassName,
                                    true,
                                    Thread.currentThread()
                                            .getContextClassLoader())
                            .newInstance();
                    responseWrappers.put(responseWrapperClassName,
                            responseWrapper);
                } catch (Exception e) {
                    throw new IllegalArgumentException(
                            "Invalid MessageResponseWrapper class:"
                                    + responseWrapperClassName);
                }
            }
            responseWrapper.setResponse(response);
        }
        return responseWrapper;
    }
}
