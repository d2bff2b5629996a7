package com.bt.platform.services.transport.jms.config;

import com.bt.platform.utils.logger.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the channels of a channel manager from an XML classpath resource:
 * 
 * <pre>
 * &lt;channels&gt;
 *   &lt;channel name="Orders"&gt;
 *     &lt;destination&gt;jms/OrdersQueue&lt;/destination&gt;
 *     ...
 *   &lt;/channel&gt;
 * &lt;/channels&gt;
 * </pre>
 * 
 * Each child element of a channel is handed to the subclass with the channel name.
 */
public abstract class AbstractChannelManager implements MessagingChannelManager
{
	private static Logger logger = Logger.getLogger(AbstractChannelManager.class);

	private List<String> channels = new ArrayList<String>();

	/**
	 * Loads the channels of the resource; a missing or unreadable resource is logged and leaves
	 * no channel.
	 */
	protected void loadConfiguration(String resource)
	{
		// The context class loader is used, so the resource is looked up on the classpath of the
		// application whose thread calls this.
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
		if (is == null)
		{
			logger.error("Channel configuration not found: " + resource);
			return;
		}
		try
		{
			// getElementsByTagName finds channel elements at any depth, not only directly under
			// the root.
			NodeList channelNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is)
					.getElementsByTagName("channel");
			for (int i = 0; i < channelNodes.getLength(); i++)
			{
				// A channel without a name attribute is recorded with an empty name, because
				// getAttribute does not return null.
				String name = ((Element) channelNodes.item(i)).getAttribute("name");
				// Names are not deduplicated, so a repeated channel appears twice in
				// getAllChannels.
				channels.add(name);
				for (Node next = channelNodes.item(i).getFirstChild(); next != null; next = next.getNextSibling())
				{
					// Text and comment nodes between settings are skipped; only element children
					// reach the subclass.
					if (next.getNodeType() == Node.ELEMENT_NODE)
					{
						getNodeContents(name, next);
					}
				}
			}
		}
		catch (Exception e)
		{
			// A failure stops the loop, but channels read before it stay loaded.
			logger.error("Unable to read channel configuration " + resource, e);
		}
		finally
		{
			try
			{
				// Closed on every path after the stream was opened. A failure to close is ignored.
				is.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Takes one setting of a channel.
	 * 
	 * @param name the channel name
	 * @param next the setting element
	 */
	protected abstract void getNodeContents(String name, Node next);

	public List<String> getAllChannels()
	{
		// Returns a copy, so callers cannot change the manager's list.
		return new ArrayList<String>(channels);
	}
}
