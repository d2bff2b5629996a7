package com.bt.platform.services.utils;

/**
 * One argument methods are being used just so that a single class can be
 * constructed. Usually a reference of this interface is supposed to be
 * registered for clean shutdown. So if a method is defined with no parameters,
 * then to execute task for "shutdown" and "restart" will require two different
 * classes. At present the parameter is just message for logging
 */
public interface ShutdownCallback {
	/**
	 * Property name used to switch off JVM shutdown hooks; it is defined here for whoever
	 * registers this callback.
	 */
	public static final String DISABLE_SHUTDOWN_HOOK = "disableShutdownHooks";

	/**
	 * Operation to be performed at the time of shutdown
	 * 
	 * @param message
	 *            A message for too for logging this message can be used to
	 *            differentiate between different types of shutdown for example
	 *            'restart' , 'app undeploy', 'container_shutdown' etc.
	 */
	public void executeShutdown(final String message);
}
