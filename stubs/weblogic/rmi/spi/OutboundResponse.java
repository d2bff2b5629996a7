/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): the answer to a remote call as it goes back
 * over the wire, to which a generated skeleton writes the result. In-process no call goes over a wire, so nothing
 * here makes one.
 */
package weblogic.rmi.spi;

public interface OutboundResponse {
	MsgOutput getMsgOutput();
}
