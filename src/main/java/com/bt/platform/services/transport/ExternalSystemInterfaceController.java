package com.bt.platform.services.transport;

import com.bt.platform.services.exceptions.ServiceException;

import java.util.Map;

public interface ExternalSystemInterfaceController
{
	/**
	 * Keys of the map returned by getInterfaceHealthParameters().
	 */
	public static final String CURRENT_CONSUMER_COUNT = "CURRENT_CONSUMER_COUNT";
	public static final String HIGH_CONSUMER_COUNT = "HIGH_CONSUMER_COUNT";
	public static final String TOTAL_CONSUMER_COUNT = "TOTAL_CONSUMER_COUNT";
	public static final String CURRENT_MESSAGE_COUNT = "CURRENT_MESSAGE_COUNT";
	public static final String HIGH_MESSAGE_COUNT = "HIGH_MESSAGE_COUNT";
	public static final String PENDING_MESSAGE_COUNT = "PENDING_MESSAGE_COUNT";
	public static final String MESSAGE_RECEIVED_COUNT = "MESSAGE_RECEIVED_COUNT";
	public static final String MESSAGE_THRESHOLD_TIME = "MESSAGE_THRESHOLD_TIME";

	/**
	 * Health codes returned by getHealthState(); UNKNOWN_STATE is used for any unmapped server
	 * state.
	 */
	public static final int HEALTH_FAILED = 1;
  	public static final int HEALTH_CRITICAL = 2;
  	public static final int HEALTH_WARN = 3;
  	public static final int HEALTH_OK = 4;
  	public static final int HEALTH_OVERLOADED = 5;
    public static final int UNKNOWN_STATE = 10;

	/**
	 * Returns the channel name associated with this external system
	 *
	 * @return String
	 */
	public String getChannelName();


	/**
	 * Disables the external system interface by
	 * suspending the asynch Message Listeners
	 * associated with this interface.
	 *
	 */
	public void disable()
		throws ServiceException;


	/**
	 * Enables the external system interface by
	 * resuming the previously suspended Message Listeners
	 * that are associated with this interface.
	 *
	 */
	public void enable()
		throws ServiceException;


  /**
   * Returns true if the interface is enabled.
   *
   * @return boolean
   */
  public boolean isEnabled()
	  throws ServiceException;


	/**
	 * Returns true if the interface is disabled.
	 *
	 * @return boolean
	 */
	public boolean isDisabled()
		throws ServiceException;



	/**
	 * Checks to see if the threshold has been exceeded and disables the interface controller if it has
	 * @param isFailed
	 */
	public void checkDisableThreshold(boolean isFailed)
	throws ServiceException;


	/**
	 * Gets interface health parametrics
	 * @return Map of interface health parameters
	 */
	public Map<String,Long> getInterfaceHealthParameters();

	/**
	 * Unknown, Failed, Critical, Warn, Overloaded, Ok
	 */
  public int getHealthState();

}
