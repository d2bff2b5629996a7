package com.bt.platform.services.utils.bptm;

import com.bt.platform.utils.logger.Logger;
import com.bt.util.logging.E2ETransaction;

import java.util.HashSet;
import java.util.Set;

/**
 * LoggerUtils provides a simplified utility class to interact with the
 * BPTMLogger level logging framework. It ensures that Exceptions will never
 * reach the calling class and that a minimum of framework aware code is
 * required
 * 
 */
public class BPTMLoggerUtils {
	private static BPTMLoggerMBean mBean = new BPTMLoggerMBean("platform.bptm.BPTMLoggerMBean");
	private static Logger logger = Logger.getLogger(BPTMLoggerUtils.class);
	/**
	 * Only these three-letter message types are accepted by startOutboundCall. The set is filled
	 * once here and never changed afterwards.
	 */
	private static Set<String> messageTypes = new HashSet<String>();
	static{
		messageTypes.add("REQ");
		messageTypes.add("RES");
		messageTypes.add("ACK");
		messageTypes.add("RCT");
		messageTypes.add("NOT");
	}
	/**
	 * Set to true by BPTMLoggerInitializationTask after an initialisation failure. It is
	 * package-visible for that reason and is not volatile.
	 */
	static boolean bptmLoggerDisabled = false;

	/**
	 * Will initialise a new transaction to keep track of e2e call
	 * 
	 * @param e2eData
	 *            e2e header
	 * @param projectId
	 *            project id
	 * @param component
	 *            application name (component) e.g. appian,ebs etc
	 * @return an intance of E2ETransaction fro BPTMLogger
	 */
	public static E2ETransaction startInboundCall(String e2eData, String projectId, String component) {

		// The MBean switch is checked on every call, so toggling the property takes effect without
		// a restart. A failed initialisation still blocks logging regardless of the switch.
		if (mBean.isBPTMLoggerEnabled() && !bptmLoggerDisabled) {
			E2ETransaction e2e = getNewE2EObject(e2eData, projectId, component);
			// The transaction may be null if any argument was null; it is returned to the caller
			// anyway and later calls ignore it.
			startInboundCall(e2e);
			return e2e;
		}

		return null;
	}

	/**
	 * Will initialise a new transaction to keep track of e2e call
	 * 
	 * @param e2eData
	 *            e2e header
	 * @param projectId
	 *            project id
	 * @param component
	 *            application name (component) e.g. appian,ebs etc e.g. ARCADIA
	 *            or ARCADIA/SOAP or DWAPPIAN or CRM/SOAP etc
	 * @return an intance of E2ETransaction fro BPTMLogger
	 */
	public static E2ETransaction startOutboundCall(String e2eData, String projectId, String component,
			String destination, String messageType, String messageLabel) {

		if (mBean.isBPTMLoggerEnabled() && !bptmLoggerDisabled) {
			E2ETransaction e2e = getNewE2EObject(e2eData, projectId, component);
			startOutboundCall(e2e, destination, messageType, messageLabel);
			return e2e;
		}
		return null;
	}

	/**
	 * 
	 * A call to this method should indicate traffic coming into a system being
	 * monitored and will logged as such - e.g. BPTM ACCEPT event. A call should
	 * be made when incoming call is received.
	 * 
	 * @param e2e
	 *            object returned by startInboundCall
	 */
	private static void startInboundCall(E2ETransaction e2e) {
		if (e2e == null) {
			return;
		}

		try {
			e2e.startInboundCall();
		} catch (Exception th) {
			logger.error("Exception occured in BPTM logging", th);
		}
	}

	/**
	 * A call to this method should indicate immediately prior to traffic going
	 * outside of a monitored system e.g. BPTM LEAVE. A call should be made when
	 * outgoing call is made.
	 * 
	 * @param e2e
	 *            object returned by startInboundCall
	 * @param messageLabel
	 *            : To be provided only for REQ and NOT messages.
	 * 
	 * @param messageType
	 *            : 3 character identifier for message type. Should be one of -
	 *            'REQ', 'RES', 'ACK', 'NOT' or 'RCT'.
	 * @param destination
	 *            : The target to call.
	 */
	public static void startOutboundCall(E2ETransaction e2e, String destination, String messageType, String messageLabel) {

		if (e2e == null) {
			return;
		}

		try {
			if ((messageType == null) || (!messageTypes.contains(messageType))) {
				logger.error("Error in BPTMLogging Message Type should be one of - 'REQ', 'RES', 'ACK', 'NOT' or 'RCT");
				return;
			} else if ((destination != null) && (messageType != null)) {
				e2e.startOutboundCall(destination, messageType, messageLabel);
			}

		} catch (Exception th) {
			logger.error("Exception occured in BPTM logging", th);
		}

	}

	/**
	 * A call to this method should indicate that the call being monitored has
	 * been completed.
	 * 
	 * @param e2e
	 *            object returned by startInboundCall
	 */
	public static void endInboundCall(E2ETransaction e2e) {
		if (e2e == null) {
			return;
		}

		try {
			e2e.endInboundCall();
		} catch (Exception th) {
			logger.error("Exception occured in BPTM logging", th);
		}
	}

	/**
	 * A call to this method should indicate that the call being monitored has
	 * been completed.
	 * 
	 * @param e2e
	 *            object returned by startInboundCall
	 * @param updatedE2E
	 *            An updated copy of the e2e header returned by completed call
	 */
	public static void endOutboundCall(E2ETransaction e2e, String updatedE2E) {
		// Both the transaction and the updated header must be present, otherwise the call does
		// nothing.
		if (e2e == null) {
			return;
		}
		if (updatedE2E == null) {
			return;
		}

		try {
			e2e.endOutboundCall(updatedE2E);
		} catch (Exception th) {
			logger.error("Exception occured in BPTM logging", th);
		}
	}

	/**
	 * get new instance of e2e transaction object.
	 * 
	 * @param e2eData
	 *            e2e header from soap request
	 * @param projectId
	 *            project code
	 * @param component
	 *            e.g. appian,ebs etc
	 * @return E2ETransation object
	 */
	private static E2ETransaction getNewE2EObject(String e2eData, String projectId, String component) {
		try {
			// Returning null instead of throwing means every public method quietly becomes a no-op
			// when e2e data is missing.
			if ((e2eData == null) || (projectId == null) || (component == null)) {
				logger.debug("One of e2eData,projectId,component is missing;transaction will not be logged");
				return null;
			} else {
				return new E2ETransaction(e2eData, projectId, component);
			}

		} catch (Exception th) {
			logger.error("Exception occured in BPTM logging", th);
			return null;
		}
	}

}
