/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): the runtime of the server this code runs in,
 * which in-process is this program: it listens on the platform's RMI port (config.rmi.listen.port of the server
 * settings, config/ServerMBean.properties over platform/server/ServerMBean.properties) on the loopback address, and
 * with no admin server apart from it, it is its own admin server.
 */
package weblogic.t3.srvr;

import com.bt.platform.utils.config.server.ServerMBeanC;

import java.net.InetAddress;

public final class ServerRuntime {
	private static final ServerRuntime THE_ONE = new ServerRuntime();

	private final ServerMBeanC settings = new ServerMBeanC("config.ServerMBean", "platform.server.ServerMBean");

	private ServerRuntime() {
	}

	public static ServerRuntime theOne() {
		return THE_ONE;
	}

	public int getListenPort() {
		return settings.getRMIListenPort();
	}

	public String getAdminServerHost() {
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	public int getAdminServerListenPort() {
		return getListenPort();
	}
}
