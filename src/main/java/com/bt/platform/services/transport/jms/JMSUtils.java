/*
 * Creates the channel manager on first use, from the class name JMSConfigMBean supplies, and
 * caches it in a static field for later calls.
 */
package com.bt.platform.services.transport.jms;

import com.bt.platform.services.transport.jms.config.JMSConfigMBean;
import com.bt.platform.services.transport.jms.config.MessagingChannelManager;
import com.bt.platform.utils.logger.Logger;

public final class JMSUtils
{
  private static MessagingChannelManager manager = null;
  private static JMSConfigMBean mbean = new JMSConfigMBean();
  private static Logger logger = Logger.getLogger(JMSUtils.class);

  private JMSUtils()
  {
	  
  }

  public static MessagingChannelManager getChannelManager()
  {
    String channelManagerClassName   = null;
  
    // If creation fails, the error is logged and null is returned; the next call tries again
    // because manager is still null.
    if (manager == null)
    {
      channelManagerClassName = mbean.getChannelManagerClassName();
      try
      {
        Class classObj = Class.forName(channelManagerClassName);
        // The configured class needs an accessible no-argument constructor.
        manager = (MessagingChannelManager)classObj.newInstance();
      }
      catch (ClassNotFoundException ex)
      {
    	logger.warn("Class not found, kindly check the classpath "+channelManagerClassName,ex);
      }
      catch (InstantiationException ex)
      {
    	  logger.warn("Failed to instantiate new instance of the class"+channelManagerClassName,ex);
      }
      catch (IllegalAccessException ex)
      {
    	  logger.warn("Illegal access exception while creating new instance of the class"+channelManagerClassName,ex);
      }
    }
    return manager;
  }
}
