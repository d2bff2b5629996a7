/*
 * Static helpers for reading and changing MBeans through one shared MBeanServerConnection. Class
 * initialization first loads config/startup.properties from the classpath and then obtains the
 * connection; if either step fails, the error is only logged. Each remote helper builds an
 * ObjectName and returns a fallback, the caller's default or null, when no connection exists. It
 * also logs and swallows any exception and returns the same fallback.
 */
package com.bt.platform.services.utils.jmx;

import com.bt.platform.utils.config.MBeanServerConnectionFactory;
import com.bt.platform.utils.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public final class JMXMBeanUtils {
  

  private static final String OPERATION_SET_PROPERTY = "setProperty";

  private static final String OPERATION_CREATE_PROP_STREAM = "createPropClone";

  private static final String APPLICATION_MODE = "Mode";

  public static final String OBJECT_NAME_PREFIX = "mbean.objectname.prefix";

  private static final String APPLICATION_PROPERTY_OBJECT_NAME = ":type=Property,name=ApplicationProperty";

  private static final String PROPERTIES_FILE_NAME = "config/startup.properties";

  private static final String ADMIN_PRINCIPAL = "admin.security.principal";

  private static final String ADMIN_CREDENTIALS = "admin.security.credentials";

  /**
   * Assigned an empty Properties before the file is read, so after class initialization it is
   * non-null even if loading failed.
   */
  private static Properties props = null;

  private static String providerURL;

  private static Logger logger = Logger.getLogger(JMXMBeanUtils.class);

  private static MBeanServerConnection connection = null;

  static {
    load();
    initConnection();
  }

  private JMXMBeanUtils() {

  }

  private static void initConnection() {
    try {
      connection = MBeanServerConnectionFactory.getMBeanServerConnection();
    } catch (Exception e) {
      logger.error("Exception while creating mbean server connection", e);
    }
  }

  /**
   * Returns null for a key absent from startup.properties, including when the file could not be
   * loaded.
   */
  public static String getProperty(String key) {
    return props.getProperty(key);
  }

  public static Object getAttribute(String mbeanName, String attributeName,
      Object defaultValue) {
    try {
      // The name is parsed before the connection check, so a malformed name is logged and answered
      // with defaultValue even without a connection.
      ObjectName objName = new ObjectName(mbeanName);
      if (connection == null) {
        return defaultValue;
      }
      return connection.getAttribute(objName, attributeName);
    } catch (Exception e) {
      logger.error("Exception while retrieving attribute", e);
    }
    return defaultValue;
  }

  public static void setAttribute(String mbeanName, String attributeName,
      String attributeValue) {
    try {
      ObjectName objName = new ObjectName(mbeanName);
      Object[] params = { attributeName, attributeValue };
      String[] signature = { String.class.getName(), String.class.getName() };
      if (connection == null) {
        return;
      }
      // Calls the remote setProperty(String, String) operation, the signature JMXMBeanSupport
      // declares, rather than a JMX setAttribute.
      connection.invoke(objName, OPERATION_SET_PROPERTY, params, signature);
    } catch (Exception e) {
      logger.error("Exception while setting parameter to mbean", e);
    }
  }

  public static Object[] getAllBeansInDomain(String domainName) {
    try {
      // Queries with a wildcard pattern: domain "app" becomes "app:*", matching every MBean
      // registered in that domain.
      ObjectName stdMBeanName = new ObjectName(domainName + ":*");
      if (connection == null) {
        return null;
      }
      return connection.queryNames(stdMBeanName, null).toArray();
    } catch (Exception e) {
      logger.error("Exception while retrieving all mbean in domain:"
          + domainName, e);
    }
    return null;
  }

  public static Set<ObjectName> getAllBeans(String domainName) {
    try {
      ObjectName stdMBeanName = new ObjectName(domainName + ":*");
      if (connection == null) {
        return null;
      }
      // Runs the same query as getAllBeansInDomain but returns the Set instead of an array.
      return connection.queryNames(stdMBeanName, null);
    } catch (Exception e) {
      logger.error("Exception while retrieving all mbean in domain:"
          + domainName, e);
    }
    return null;
  }

  public static MBeanAttributeInfo[] getAttributesInfo(String mbeanObjName) {
    try {
      ObjectName objName = new ObjectName(mbeanObjName);
      if (connection == null) {
        return null;
      }
      return connection.getMBeanInfo(
          objName).getAttributes();
    } catch (Exception e) {
      logger.error("Exception while retrieving attribute for bean:"
          + mbeanObjName, e);
    }
    return null;
  }

  @Deprecated
  public static String getApplicationMode() {
    // The name is the configured prefix followed by the fixed suffix, so prefix "app" gives
    // "app:type=Property,name=ApplicationProperty". Without a configured prefix, the name starts
    // with "null". The attribute read is "Mode", and it defaults to "test".
    Object mode = getAttribute(getProperty(OBJECT_NAME_PREFIX)
        + APPLICATION_PROPERTY_OBJECT_NAME, APPLICATION_MODE, "test");
    return mode.toString();
  }

  public static Properties flushData(String mbeanName) {
    try {
      ObjectName objName = new ObjectName(mbeanName);
      if (connection == null) {
        return null;
      }
      // Invokes the remote no-argument createPropClone operation. A result that is not a
      // Properties fails the cast, which is logged and yields null.
      Object bean = connection.invoke(objName, OPERATION_CREATE_PROP_STREAM,
          null, null);
      return (Properties) bean;
    } catch (Exception e) {
      logger.error("Exception while flushing data for mbean", e);
    }
    return null;
  }

  private static void load() {
    try {
      ClassLoader classLoader = JMXMBeanUtils.class.getClassLoader();

      props = new Properties();
      InputStream inStream = classLoader
          .getResourceAsStream(PROPERTIES_FILE_NAME);
      // A missing resource gives a null stream, so load throws and the general catch logs it,
      // leaving props empty.
      props.load(inStream);
      inStream.close();
    } catch (IOException ie) {
      logger.error("Could not load startup properties.", ie);
    } catch (Exception e) {
      logger.error("Exception in loading startup properties.", e);
    }
  }

  @Deprecated
  public static boolean isApplicationModeAttribute(String attributeName,
      String mbeanName) {
    // True only for the "Mode" attribute of the MBean whose name getApplicationMode builds.
    return (JMXMBeanUtils.getProperty(OBJECT_NAME_PREFIX)
        + APPLICATION_PROPERTY_OBJECT_NAME).equals(mbeanName)
        && APPLICATION_MODE.equals(attributeName);
  }
}
