/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): the unchecked exception a generated RMI stub
 * wraps an exception in that its method does not declare.
 */
package weblogic.rmi.extensions;

public class RemoteRuntimeException extends RuntimeException {
	public RemoteRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
