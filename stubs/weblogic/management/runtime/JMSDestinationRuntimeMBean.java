/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): the runtime of a JMS destination of the host's
 * JMS server: its consumption switch and its consumer and message counts (see JMSRuntimeHelper).
 */
package weblogic.management.runtime;

public interface JMSDestinationRuntimeMBean {
	void pauseConsumption();

	void resumeConsumption();

	boolean isConsumptionPaused();

	long getConsumersCurrentCount();

	long getConsumersHighCount();

	long getConsumersTotalCount();

	long getMessagesCurrentCount();

	long getMessagesHighCount();

	long getMessagesPendingCount();

	long getMessagesReceivedCount();

	long getMessagesThresholdTime();
}
