/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): the result of a remote call as it is written
 * to the wire: an object of its declared type, or a primitive.
 */
package weblogic.rmi.spi;

import java.io.DataOutput;
import java.io.IOException;

public interface MsgOutput extends DataOutput {
	void writeObject(Object object, Class<?> type) throws IOException;
}
