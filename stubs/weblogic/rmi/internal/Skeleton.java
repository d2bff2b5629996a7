/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): base of a generated RMI skeleton, which runs
 * case number methodIndex on the remote object, from arguments read off a request (writing the result to the
 * response) or from the arguments at hand (what RemoteReference uses in-process).
 */
package weblogic.rmi.internal;

import weblogic.rmi.spi.InboundRequest;
import weblogic.rmi.spi.OutboundResponse;

public abstract class Skeleton {
	public abstract Object invoke(int methodIndex, Object[] args, Object target) throws Exception;

	/** In-process nothing comes with a request but its arguments, so nothing is carried over to the response. */
	protected void associateResponseData(InboundRequest request, OutboundResponse response) {
	}
}
