/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): a remote call as it arrives over the wire,
 * whose arguments a generated skeleton reads. In-process no call goes over a wire (RemoteReference hands the
 * skeleton the arguments at hand), so nothing here makes one.
 */
package weblogic.rmi.spi;

public interface InboundRequest {
	MsgInput getMsgInput();
}
