/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): the runtime of the host's JMS server: its
 * health, a state code (see JMSRuntimeHelper).
 */
package weblogic.management.runtime;

public interface JMSServerRuntimeMBean {
	HealthState getHealthState();

	interface HealthState {
		int getState();
	}
}
