/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): finds the runtime of the host's JMS server
 * that serves a destination, and of the destination there. In-process no such JMS server runs (the destinations
 * belong to whatever JMS provider the channels name), so there is no runtime to find: JMSException.
 */
package weblogic.jms.extensions;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.naming.Context;

import weblogic.management.runtime.JMSDestinationRuntimeMBean;
import weblogic.management.runtime.JMSServerRuntimeMBean;

public final class JMSRuntimeHelper {
	private JMSRuntimeHelper() {
	}

	public static JMSDestinationRuntimeMBean getJMSDestinationRuntimeMBean(Context context, Destination destination) throws JMSException {
		throw noRuntime(destination);
	}

	public static JMSServerRuntimeMBean getJMSServerRuntimeMBean(Context context, Destination destination) throws JMSException {
		throw noRuntime(destination);
	}

	private static JMSException noRuntime(Destination destination) {
		return new JMSException("No JMS server of the host runs in this process to serve " + destination);
	}
}
