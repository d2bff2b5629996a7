/*
 * Controls one JMS channel on a WebLogic server. It pauses and resumes consumption on the
 * channel's destination, reports destination statistics and server health, and disables the
 * channel once failures pass a configured count. Runtime operations resolve the destination
 * runtime MBean through a fresh admin-server InitialContext. The failure counter and window start
 * belong to the instance and change only inside the synchronized checkDisableThreshold.
 */
package com.bt.platform.services.transport;

import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.utils.config.DynamicPropertyDescriptorMBean;
import com.bt.platform.utils.config.MBeanManager;
import com.bt.platform.utils.config.server.ServerMBeanC;
import com.bt.platform.utils.logger.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.InitialContext;

import weblogic.jms.extensions.JMSRuntimeHelper;
import weblogic.management.runtime.JMSDestinationRuntimeMBean;
import weblogic.t3.srvr.ServerRuntime;

public final class ExternalSystemInterfaceControllerC extends AbstractExternalSystemInterfaceController {
	private static ServerMBeanC mBean = new ServerMBeanC("config.ServerMBean", "platform.server.ServerMBean");
	private static final String INITIAL_CONTEXT_FACTORY = "java.naming.factory.initial";
	private static final String PROVIDER_URL = "java.naming.provider.url";
	/**
	 * Looked up once in the static block. It may be null, and then checkDisableThreshold returns
	 * without counting.
	 */
	private static final DynamicPropertyDescriptorMBean EXTERNAL_SYSTEM_FAILURE_COUNTS_MBEAN;

	static {
		final String ARCHIVE_MBEAN_NAME = "config/channelfailurethresholds";
		EXTERNAL_SYSTEM_FAILURE_COUNTS_MBEAN = MBeanManager.getMBean(ARCHIVE_MBEAN_NAME);
	}

	private static final String THRESHOLD = "threshold";
	private static final String TIME_WINDOW = "timewindow";
	private static final String DEFAULT = "default";

	private static final Logger logger = Logger.getLogger(ExternalSystemInterfaceControllerC.class);

	/**
	 * Failures counted in the current window. It is null until the first counted failure and is
	 * set to 0 after an automatic disable.
	 */
	private Integer failCount = null;
	/**
	 * Time in milliseconds of the failure that opened the current window. It is null when no
	 * window is open or no time window is configured.
	 */
	private Long lastFailTime = null;

	public ExternalSystemInterfaceControllerC(String channelName) {
		super(channelName);
	}


	/**
	 * Disables the external system interface by
	 * suspending the asynch Message Listeners
	 * associated with this interface.
	 *
	 */
	public void disable()
	throws ServiceException {
		try {
			JMSDestinationRuntimeMBean runtime = getJMSDestinationRuntime();
			runtime.pauseConsumption();
		} catch (Exception jmse) {
			jmse.printStackTrace();
			throw new ServiceException(jmse, "Unable to disable interface:" + getChannelName());
		}
	}


	/**
	 * Enables the external system interface by
	 * resuming the previously suspended Message Listeners
	 * that are associated with this interface.
	 *
	 */
	public void enable()
	throws ServiceException {
		try {
			JMSDestinationRuntimeMBean runtime = getJMSDestinationRuntime();
			runtime.resumeConsumption();
		} catch (Exception jmse) {
			jmse.printStackTrace();
			throw new ServiceException(jmse, "Unable to enable interface:" + getChannelName());
		}
	}

	/**
	 * Returns true if the interface is enabled.
	 *
	 * @return boolean
	 */

	public boolean isEnabled()
		throws ServiceException
	{
		return !isDisabled();
	}



	/**
	 * Returns true if the interface is disabled.
	 *
	 * @return boolean
	 */
	public boolean isDisabled()
		throws ServiceException {
		// Paused consumption on the destination is what counts as disabled, so disable and enable
		// are the switches for this state.
		return getJMSDestinationRuntime().isConsumptionPaused();
	}


	/**
	 * Helper to get the JMS destination runtime MBean for this channel
	 *
	 * @return JMSDestinationRuntimeMBean
	 */
	private JMSDestinationRuntimeMBean getJMSDestinationRuntime() {
		try {
			// these 3 lines is all about getting the JMSDestinationRuntimeMBean
			InitialContext ic = getInitialContext();
			Destination destination = getDestination();
			// Each call builds a new admin-server context. A JMSException from resolving the
			// destination becomes an unchecked RuntimeException.
			return JMSRuntimeHelper.getJMSDestinationRuntimeMBean(ic, destination);
		} catch (JMSException jmse) {
			jmse.printStackTrace();
			throw new RuntimeException("Unable to get JMS Destination Runtime");
		}
	}


	/**
	 * Creates an initial context on the admin server
	 *
	 * @return InitialContext
	 */
	protected InitialContext getInitialContext() {
		try {
			ServerRuntime serverRuntime = ServerRuntime.theOne();
			String providerURL = "t3://" + serverRuntime.getAdminServerHost() + ":" + serverRuntime.getAdminServerListenPort();

			Hashtable<String, String> env = new Hashtable<String, String>();
			env.put(Context.SECURITY_PRINCIPAL, mBean.getNamingSecurityPrincipal());
			env.put(Context.SECURITY_CREDENTIALS, mBean.getNamingSecurityCredentials());
			env.put(INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
			env.put(PROVIDER_URL, providerURL);

			return new InitialContext(env);
		} catch (Exception ise) {
			ise.printStackTrace();
			throw new RuntimeException("Unable to get initial context");
		}
	}


	/**
	 * Gets Interface Health Parameters
	 *
	 * @return Map of parameters relating to the health of the associated interface
	 */
	public Map<String, Long> getInterfaceHealthParameters() {
		JMSDestinationRuntimeMBean runtime = getJMSDestinationRuntime();
		Map<String, Long> healthParams = new HashMap<String, Long>();
		healthParams.put(CURRENT_CONSUMER_COUNT, runtime.getConsumersCurrentCount());
		healthParams.put(HIGH_CONSUMER_COUNT, runtime.getConsumersHighCount());
		healthParams.put(TOTAL_CONSUMER_COUNT, runtime.getConsumersTotalCount());
		healthParams.put(CURRENT_MESSAGE_COUNT, runtime.getMessagesCurrentCount());
		healthParams.put(HIGH_MESSAGE_COUNT, runtime.getMessagesHighCount());
		healthParams.put(PENDING_MESSAGE_COUNT, runtime.getMessagesPendingCount());
		healthParams.put(MESSAGE_RECEIVED_COUNT, runtime.getMessagesReceivedCount());
		healthParams.put(MESSAGE_THRESHOLD_TIME, runtime.getMessagesThresholdTime());
		return healthParams;
	}

	public synchronized void checkDisableThreshold(boolean isFailed)
		throws ServiceException {
		if (EXTERNAL_SYSTEM_FAILURE_COUNTS_MBEAN == null) {
			if (logger.isDebugEnabled())
				logger.debug("MBean object is null, not checking failure thresholds");
			return;
		}
		// A channel-specific key wins, so channel X reads X.threshold before default.threshold.
		// With neither set, nothing is counted.
		String attributeValue = EXTERNAL_SYSTEM_FAILURE_COUNTS_MBEAN.getPropertyValue(channelName + "." + THRESHOLD);
		if (attributeValue == null) attributeValue = EXTERNAL_SYSTEM_FAILURE_COUNTS_MBEAN.getPropertyValue(DEFAULT + "." + THRESHOLD);
		if (attributeValue == null) {
			if (logger.isDebugEnabled())
				logger.debug(channelName + "." + THRESHOLD + " and " + DEFAULT + "." + THRESHOLD + " are null, not trying to disable");
			return;
		}

		// A non-numeric value throws NumberFormatException. A negative threshold turns the check
		// off, while 0 disables on the first failure because the count must exceed it.
		Integer thresholdCount = Integer.parseInt(attributeValue);
		if (thresholdCount < 0) {
			if (logger.isDebugEnabled())
				logger.debug("Threshold is negative :" + thresholdCount + ":, not trying to disable");
			return;
		}

		// Failures are not counted while the interface is already disabled, so the count does not
		// grow during a pause.
		if (isDisabled()) {
			// Interface is already disabled, do not need to check threshold
			return;
		}

		// Time window is configured in minutes
		attributeValue = EXTERNAL_SYSTEM_FAILURE_COUNTS_MBEAN.getPropertyValue(channelName + "." + TIME_WINDOW);
		if (attributeValue == null) attributeValue = EXTERNAL_SYSTEM_FAILURE_COUNTS_MBEAN.getPropertyValue(DEFAULT + "." + TIME_WINDOW);
		// Minutes become milliseconds, so a value of 5 gives 300000. Without any time window,
		// failures accumulate with no expiry.
		Long windowMillis = attributeValue == null ? null : Long.valueOf(60000 * Long.parseLong(attributeValue));
		Integer curFailCount = failCount;
		if (windowMillis != null) {
			long now = new Date().getTime();

			// The window is fixed, not sliding. It starts at the failure that opens it, and a
			// failure more than windowMillis after that start opens a new window with count 1.
			if (lastFailTime == null) {
				lastFailTime = now;
				curFailCount = 1;
			} else if (now - lastFailTime > windowMillis) {
				lastFailTime = now;
				curFailCount = 1;
			} else {
				curFailCount++;
			}
		} else {
			if (curFailCount != null)
				curFailCount++;
			else
				curFailCount = 1;
		}

		// Example with threshold 3 and a 5 minute window: failures at minutes 0, 1, 2 and 3 give
		// counts 1 to 4. The fourth exceeds 3, so the counter and window are cleared and the
		// interface is disabled.
		if (curFailCount > thresholdCount) {
			curFailCount = 0;
			failCount = curFailCount;
			lastFailTime = null;

			// Checked again so that disable is only called while consumption is still running.
			if (!isDisabled())
				disable();
		} else {
			failCount = curFailCount;
		}
	}


  public int getHealthState() {
    try {
      int healthState;
      // Health comes from the runtime MBean of the JMS server hosting this channel's destination,
      // not from the destination itself.
      int state = JMSRuntimeHelper.getJMSServerRuntimeMBean(getInitialContext(), getDestination()).getHealthState().getState();

      // Translates the server's numeric state into this interface's HEALTH constants. Any code
      // outside 0 to 4 becomes UNKNOWN_STATE.
      switch (state) {
        case 0:
          healthState = ExternalSystemInterfaceController.HEALTH_OK;
          break;
        case 1:
          healthState = ExternalSystemInterfaceController.HEALTH_WARN;
          break;
        case 2:
          healthState = ExternalSystemInterfaceController.HEALTH_CRITICAL;
          break;
        case 3:
          healthState = ExternalSystemInterfaceController.HEALTH_FAILED;
          break;
        case 4:
          healthState = ExternalSystemInterfaceController.HEALTH_OVERLOADED;
          break;
        default:
          healthState = ExternalSystemInterfaceController.UNKNOWN_STATE;
      }

      return(healthState);
    } catch (JMSException e) {
      logger.error("Error fetching HealthState", e);
      return(ExternalSystemInterfaceController.HEALTH_CRITICAL);
    }
  }
}
