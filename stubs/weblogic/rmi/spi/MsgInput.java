/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): the arguments of a remote call as they are
 * read off the wire, each as an object of its declared type.
 */
package weblogic.rmi.spi;

import java.io.IOException;

public interface MsgInput {
	Object readObject(Class<?> type) throws IOException, ClassNotFoundException;
}
