/*
 * Stand-in for the maker's end-to-end logging library (not served by any registry): one monitored end-to-end
 * transaction of a component; each inbound/outbound step is logged (java.util.logging, INFO) with its e2e
 * header, project and component, and the end of a call with its duration.
 */
package com.bt.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class E2ETransaction {
	private static final Logger LOGGER = Logger.getLogger(E2ETransaction.class.getName());

	private String e2eData;
	private final String projectId;
	private final String component;
	private long inboundStart;
	private long outboundStart;

	public E2ETransaction(String e2eData, String projectId, String component) {
		if (e2eData == null || projectId == null || component == null) {
			throw new IllegalArgumentException("e2e data, project and component are all required");
		}
		this.e2eData = e2eData;
		this.projectId = projectId;
		this.component = component;
	}

	/** Traffic has come into the monitored component. */
	public void startInboundCall() {
		inboundStart = System.currentTimeMillis();
		log("ACCEPT", null);
	}

	/** The inbound call has been completed. */
	public void endInboundCall() {
		log("COMPLETE", "elapsedMs=" + elapsed(inboundStart));
	}

	/**
	 * Traffic is about to leave the monitored component.
	 *
	 * @param messageType one of REQ, RES, ACK, NOT, RCT
	 */
	public void startOutboundCall(String destination, String messageType, String messageLabel) {
		outboundStart = System.currentTimeMillis();
		log("LEAVE", "destination=" + destination + " messageType=" + messageType + " messageLabel=" + messageLabel);
	}

	/**
	 * The outbound call has returned; its updated e2e header replaces this transaction's one.
	 */
	public void endOutboundCall(String updatedE2EData) {
		if (updatedE2EData != null) {
			e2eData = updatedE2EData;
		}
		log("RETURN", "elapsedMs=" + elapsed(outboundStart));
	}

	private static long elapsed(long start) {
		return start == 0 ? -1 : System.currentTimeMillis() - start;
	}

	private void log(String event, String details) {
		if (LOGGER.isLoggable(Level.INFO)) {
			LOGGER.info(event + " e2e=" + e2eData + " project=" + projectId + " component=" + component
					+ (details != null ? " " + details : ""));
		}
	}
}
