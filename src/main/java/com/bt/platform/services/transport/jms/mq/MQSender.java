package com.bt.platform.services.transport.jms.mq;

import com.bt.platform.services.transport.Request;
import com.bt.platform.services.transport.Response;
import com.bt.platform.services.transport.Sender;
import com.bt.platform.services.transport.exceptions.TransportException;
import com.bt.platform.utils.logger.Logger;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Implemention of <code>Sender</code> interface which sends a text
 * message to an MQ queue.
 */
public class MQSender implements Sender {

    private static Logger logger = Logger.getLogger(MQSender.class);
    
    // Use a Map to hold the lists of connection objects, rather than just one list.
    // The key of the configsMap is the combination of host, port, queue manager and queue name.
    private static Map<String, List<MQQueueDestinationConfig>> configsMap = new HashMap<String, List<MQQueueDestinationConfig>>();

    /**
     * A method used to send the request payload encapsulated in a
     * <code>MQRequest</code> object to an MQ Endpoint.
     * 
     * @param request
     *            a <code>MQRequest</code> object encapsualtion.
     * 
     * @throws TransportException
     *             encountered while processing the request.
     */
    public Response send(Request request) throws TransportException {

        MQRequest mqRequest = (MQRequest) request;
        String message = mqRequest.getMessage().toString();
        int retryCount = ((MQRequest) request).getRetryCount();
        long retryDelay = ((MQRequest) request).getRetryDelay();
        int numOfRetries = 0;

        List<MQQueueDestinationConfig> configs = constructConfigs(mqRequest);
        int numManagersTotal = configs.size();
        if (numManagersTotal == 0) {
            throw new IllegalArgumentException("Invalid destination configuration, no host configured");
        }
        
        // Loop until we've done maximum number of retries
        while (true) {

            // The number of queueManagers we've attempted to connect
            int numManagersTried = 0;
            
            for (MQQueueDestinationConfig config : configs) {
            	// Increment number of QueueManagers we've tried
            	numManagersTried++;
            	
                MQQueueManager queueManager = null;
                MQQueue queue = null;
                try {
                    queueManager = getQueueManager(config, mqRequest);
                    String queueName=null;
                    // Two cases, if the request has a unique queue name or it has multiple queue names if we use multiple managers.
                    if(numManagersTotal==1){
                    	queueName = mqRequest.getQueueName();
                    }else{
                    	queueName = config.getQueueName();                    	
                    }
                    
                    if (logger.isDebugEnabled()) {
                        logger.debug("Sending message to Queue " + queueName);
                        logger.debug("Sending message " + message);
                    }
                    int openOptions = mqRequest.getOpenOptions();
                    if (openOptions == -1) {
                        // MQOO_FAIL_IF_QUIESCING | MQOO_OUTPUT
                        openOptions = 8208;
                    }
                    queue = queueManager.accessQueue(queueName, openOptions,
                            null, null, null);
                    MQMessage msg = mqRequest.getMQMessage();
                    // The payload is written into the message object the request supplies. Its
                    // buffer is cleared first so each attempt carries the payload exactly once.
                    msg.clearMessage();
                    msg.writeString(message);
                    MQPutMessageOptions pmo = mqRequest.getMQMessagePutOptions();
                    queue.put(msg, pmo);
                    // The id the queue manager assigned on put is copied back, so callers can
                    // correlate the request afterwards.
                    mqRequest.setRequestId(msg.messageId);
                    if (logger.isDebugEnabled()) {
                            logger.debug("Dispatched Message to queue " + queueName);
                    }
                    // The queue is closed here and again in finally. The finally block also
                    // disconnects the new manager connection, which is opened for every attempt.
                    queue.close();
                    return null;
                } catch (IOException ex) {
                    logger.warn("An error occourred while writing to the MQ: " + ex);
                    // Failures on earlier managers fall through to the next config with no delay.
                    // Only the last manager of a pass decides whether to sleep and retry or to
                    // throw.
                    if (numManagersTried >= numManagersTotal) {  // we have tried all of the available managers
                    	// A negative retryCount retries forever. Otherwise numOfRetries runs from
                    	// 0 up to retryCount, so retryCount 0 throws on the first failed pass.
                    	if (retryCount < 0 || numOfRetries != retryCount) {
                    		try {
                    			Thread.sleep(retryDelay);
                    		} catch (InterruptedException iex) {
	                        	// An interrupt during the delay ends the send with an exception and
	                        	// keeps the thread's interrupt status.
	                        	Thread.currentThread().interrupt();
	                        	throw new TransportException("Exception in post message to MQ", ex);
	                        }
	                        numOfRetries++;
	                        logger.info("Retrying... : " + numOfRetries);
                    	} else {
                    		throw new TransportException("Exception in post message to MQ", ex);
                    	}
                    }
                } catch (MQException e) {
                    logger.warn("MQException occourred in getting QueueManager: "
                            + e);
                    // We have tried all of the available managers
                    if (numManagersTried >= numManagersTotal)  {
                    	if(retryCount < 0 || numOfRetries != retryCount ) {
                    		try {
                    			Thread.sleep(retryDelay);
                    		} catch (InterruptedException iex) {
                    			Thread.currentThread().interrupt();
                    			throw new TransportException("MQException in getting QueueManager", e);
                    		}
                    		numOfRetries++;
                    		logger.info("Retrying... : " + numOfRetries);
                    	} else {
                    		throw new TransportException("MQException in getting QueueManager", e);
                    	}
                    }
                } finally {
                    try {
                        if(queue !=null){
                            queue.close();
                        }
                    } catch (Exception e1) {
                        logger.error("Unable to close queue", e1);
                    }
                    try {
                        if(queueManager !=null){
                            queueManager.disconnect();
                            queueManager.close();
                        }
                    } catch (Exception e1) {
                        // Close failures are only logged, so they never hide the result or the
                        // exception of the attempt.
                        logger.error("Unable to close queueManager", e1);
                    }
                    
                }
            }
        }
    }
    
    /**
     * Get a connection (ie: session) to the given queue manager
     * <p>
     * NOTE: This method opens <strong>a new connection</strong> with each call.
     * 
     * @throws MQException
     */
    private MQQueueManager getQueueManager(MQQueueDestinationConfig mqConfig, 
											MQRequest mqRequest) throws MQException {

        String hostname = mqConfig.getHost();
        int port = mqConfig.getPort();
        String channel = mqRequest.getServerChannelName();
        String queueManager = mqConfig.getQueueManager();
        Properties props = new Properties();
        props.put("hostname", hostname);
        props.put("port", port);
        props.put("channel", channel);

        if (logger.isDebugEnabled()) {
            logger.debug("Connecting to MQ on host "+ hostname +
                         " on port "+ port +
                         " on channel "+ channel +
                         " with queue manager "+ queueManager);
        }

        return new MQQueueManager(queueManager, props);
    }
    
    
    /**
     * Splits the comma-separated host list into one config per host, paired by position with ports
     * and, when listed, managers and queues. The result is cached under the concatenated raw
     * strings.
     */
    private List<MQQueueDestinationConfig> constructConfigs(MQRequest mqRequest) throws TransportException {
    	
    	// Use the combination of host, port, queue manager and queue name as the key for the configs.
    	String hostNames = mqRequest.getHost();
    	String portStr = mqRequest.getPort();
    	String qMgrName = mqRequest.getQueueManager();
    	String qName = mqRequest.getQueue();
    	// The key is a plain concatenation with no separator, so different field splits that join
    	// to the same text share one cache entry.
    	String key = new StringBuilder(hostNames).append(portStr).append(qMgrName).append(qName).toString();
    	
    	// Get configs for given combination of host, port, qmgr and queue.
    	List<MQQueueDestinationConfig> configs;
    	synchronized (configsMap) {
    		configs = configsMap.get(key);
    	}
    	
    	// See if we need to construct the configs
        if (configs == null || configs.size() == 0) {
          
        	// This check protects the configsMap from concurrent writes.
            synchronized (configsMap) {
            	
            	// Re-check on the synchronized configsMap for our key
                configs = configsMap.get(key); 
                
                // Double-checked under the lock so concurrent first sends build one list per key.
                // The list is published only after it is complete.
                if (configs == null) {
                	
                    configs = new ArrayList<MQQueueDestinationConfig>();
                    
                    // Loop provided hosts and create configs with appropriate additional fields
                    StringTokenizer stokHost = new StringTokenizer(mqRequest.getHost(), ",");
                    
                    try {
                        int index = 0;
                        
                        boolean isSingleQuemanager = mqRequest.getQueueManager().indexOf(",") == -1;
                        boolean isSingleQueue = mqRequest.getQueue().indexOf(",") == -1;
                        while (stokHost.hasMoreTokens()) {
                            String host = stokHost.nextToken();
                            
                            String queueManagerName = null;
                            if (isSingleQuemanager) {
                                queueManagerName = mqRequest.getQueueManager();
                            } else {
                                // Index i of the host list pairs with index i of the manager list.
                                // Fewer managers than hosts raises the out-of-bounds exception
                                // handled below.
                                queueManagerName = mqRequest.getQueueManager().split("\\,")[index];
                            }
                            
                            String queueName = null;
                            if (isSingleQueue) {
                                queueName = mqRequest.getQueue();
                            } else {
                                queueName = mqRequest.getQueue().split("\\,")[index];
                            }
                            
                            // Ports are always read by index, even when there is a single port.
                            // Two hosts with port "1414" fail with out-of-bounds, and a
                            // non-numeric port raises NumberFormatException.
                            int port = Integer.parseInt(mqRequest.getPort().split("\\,")[index]);
                            
                            // queue manager name, queue name, host, port
                            MQQueueDestinationConfig config = new MQQueueDestinationConfig(
                                                                    queueManagerName, 
                                                                    queueName,
                                                                    host,
                                                                    port);
                            
                            if (logger.isDebugEnabled()) {
                                logger.debug("Adding MQ configuration: " + config);
                            }
                            
                            configs.add(config);
                            index++;
                        }
                        
                        configsMap.put(key, configs);
                        
                    } catch (ArrayIndexOutOfBoundsException aioe) {
                        
                        // Nothing is cached on this path, so a later request with the same key
                        // fails the same way again.
                        String msg = "Invalid destination configuration, should be N(hosts)<=N(ports) and " +
                                     "(N(manager)==1 or N(hosts)<=N(manager))";
                        
                        logger.error(msg, aioe);
                        throw new IllegalArgumentException(msg, aioe);
                    }
                }
              }
          } 
        
        return configs;
    }
    
	/**
	 * Clears the cached configurations. Note that configsMap must always be 
	 * locked (<code>synchronized</code>) for all access.
	 */
	public static void clearConfigurations() {
		synchronized (configsMap) {
			configsMap.clear();
		}
	}

	/**
     * Describes the configuration of a single MQ queue destination.
     */
    private static class MQQueueDestinationConfig {

        private String queueManager; // Name of the target queue manager
        private int port; // Port number
        private String host; // Host Name
        private String queueName; // Queue name
        
        MQQueueDestinationConfig(String queueMgrName, String queueName, String host, int port) {

        	this.queueManager = queueMgrName;
        	this.queueName = queueName;
        	this.host = host;
            this.port = port;
        }

        /**
         * Get configured queueManager Name.
         * @return the queue manager
         */
        String getQueueManager() {
        	return queueManager;
        }

        /**
         * Get configured Port Number.
         * @return the port
         */
        int getPort() {
        	return port;
        }

        /**
         * Get configured Host Name used by the queue manager.
         * @return the host name
         */
        String getHost() {
        	return host;
        }

        /**
         * Get configured Queue Name used by the queue manager.
         * @return the queue name
         */
        String getQueueName() {
        	return queueName;
        }
        
        
        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        public String toString() {
        	return new StringBuilder()
        				.append("Host:").append(host)
        				.append(" Port:").append(port)
        				.append(" QMgr:").append(queueManager)
        				.toString();
        }
    }
}
