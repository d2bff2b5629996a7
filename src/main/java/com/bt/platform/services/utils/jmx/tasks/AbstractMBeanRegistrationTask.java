/*
 * Reads config/startup.properties from the classpath and creates the subclass named by
 * mbean.registration.task.class. For each MBean listed there, it either creates the MBean on a
 * remote MBean server or, if the MBean already exists, listens for its attribute changes and
 * copies the server's values into a fresh local instance. Subclasses supply only the server
 * connection. main loads the properties first, and register then opens the connection before
 * registerMBeans runs, so server is set before any registration. The properties sit in a static
 * field shared by all instances.
 */
package com.bt.platform.services.utils.jmx.tasks;

import com.bt.platform.services.utils.jmx.AbstractJMXMBean;
import com.bt.platform.services.utils.jmx.JMXMBeanSupport;
import com.bt.platform.services.utils.jmx.listeners.RemoteNotificationListenerImpl;
import com.bt.platform.utils.config.MBeanManager;
import com.bt.platform.utils.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 * Registers the MBeans to respective application server's MBean Server
 *  
 */
public abstract class AbstractMBeanRegistrationTask {

	private static Logger logger = Logger.getLogger(AbstractMBeanRegistrationTask.class);

	/**
	 * Set by register from the subclass's connection and null until then, so registerMBeans must
	 * not run before register.
	 */
	protected MBeanServerConnection server = null;

	/**
	 * Assigned only by loadPropertyFile, which only main calls; every property lookup here
	 * dereferences it.
	 */
	private static Properties props = null;

	private static final String PROPERTIES_FILE_NAME = "config/startup.properties";

	private static final String OBJECTNAME_PREFIX = "mbean.objectname.prefix";

	private static final String MBEANS_TO_REGISTER = "mbeans.to.register";

	private static final String CLASSNAME_SUFFIX = ".classname";

	private static final String TOKENIZER_SEPERATOR = ",";

	private static final String MBEAN_IDENTIFIER = "MBean";
	
	private static final String ADMIN_PRINCIPAL = "admin.security.principal";
	
	private static final String ADMIN_CREDENTIALS = "admin.security.credentials";
	
	/**
	 * Length of the "get" prefix, which is stripped from getter names to get JMX attribute names;
	 * for example, getPoolSize becomes PoolSize.
	 */
	private static final int GET_SET_LENGTH = 3;
	

	/**
	 * Any failure, including a missing task class or one that is not a subclass of this type, is
	 * logged as a warning instead of being propagated.
	 */
	public static void main(String[] args) {
		try {
			loadPropertyFile();
			String taskClassName = getProperty("mbean.registration.task.class");
			AbstractMBeanRegistrationTask task = (AbstractMBeanRegistrationTask) Class.forName(taskClassName).newInstance();	
			task.register();
		} catch (Exception e) { 
			logger.warn("Exception while registering mbeans on startup", e);
		}
	}

	protected void register() throws Exception {
		this.server = getMBeanServerConnection();
		registerMBeans();
	}


	/**
	 * An IOException only logs a warning and leaves props empty; if the resource is absent, load
	 * receives null and throws a NullPointerException, which main catches.
	 */
	private static void loadPropertyFile() {
		try{
			props = new Properties();
			InputStream inStream = AbstractMBeanRegistrationTask.class.getClassLoader().getResourceAsStream(PROPERTIES_FILE_NAME);
			props.load(inStream);	
			inStream.close();
		}catch(IOException e){
			logger.warn("Could not load startup properties." , e);
		}
	}


	public abstract MBeanServerConnection getMBeanServerConnection() throws Exception;


	/**
	 * Each trimmed comma-separated token serves both as the prefix of its class-name key and as
	 * the last part of the object name; "a, b" registers the class from a.classname under name=a
	 * and the class from b.classname under name=b.
	 */
	protected void registerMBeans() {
		String mbeansToRegister = props.getProperty(MBEANS_TO_REGISTER);
		StringTokenizer st = new StringTokenizer(mbeansToRegister , TOKENIZER_SEPERATOR);
		while(st.hasMoreTokens()){
			String propertyName = st.nextToken().trim();
			String className = props.getProperty(propertyName + CLASSNAME_SUFFIX);

			registerMBean(className , propertyName);
		}
	}
	
	
	protected String getAdminServerPrincipal(){
		return getProperty(ADMIN_PRINCIPAL);
	}
	
	
	protected String getAdminServerCredential(){
		return getProperty(ADMIN_CREDENTIALS);
	}
	
	/**
	 * With the prefix property set to "app", this yields "app:type=Property,name=", and
	 * registerMBean appends the MBean's name to it.
	 */
	protected String getMBeanObjectNamePrefix(){
		return 	getProperty(OBJECTNAME_PREFIX) + ":type=Property,name=";
	}


	/**
	 * Uses get rather than getProperty, so defaults held in the Properties object are not
	 * consulted, and a missing key yields null.
	 */
	private static String getProperty(final String key){
		return (String) props.get(key);
	}


	/**
	 * The class is instantiated locally to test whether it is a JMXMBeanSupport; other classes are
	 * skipped without a log entry. A new MBean is created on the server from its class name
	 * through MBeanManager's loader MBean. An existing MBean gets a listener and then has its
	 * state copied into the local instance. Every exception is logged and swallowed, so one bad
	 * entry does not stop the others.
	 */
	protected void registerMBean(final String impl , final String objectName){
		Object object = null;
		try {
			Class implClass = Class.forName(impl);
			object = implClass.newInstance();
			if (object instanceof JMXMBeanSupport){
				ObjectName objectname = new ObjectName(getMBeanObjectNamePrefix() + objectName);
				if (!server.isRegistered(objectname)) {
					ObjectName loaderMBean = MBeanManager.getLoaderMBean();
					server.createMBean(impl, objectname, loaderMBean);
					
					if (logger.isDebugEnabled()) {
						logger.debug("MBean registered successfully:" + objectname);
					}
				} else {
					//1. Add a notification listener on the existing MBean
					NotificationListener listener = new RemoteNotificationListenerImpl();
					server.addNotificationListener(objectname, listener, null, impl + MBEAN_IDENTIFIER);
					
					if (logger.isDebugEnabled()) {
						logger.debug("Notification listener added successfully to MBean:"
								+ objectname);
					}
					//2. Synch the MBean
					synchMBeans(objectname, object, server);
				}
			}
		} catch (Exception e) {
			logger.warn("Registration failed for " + objectName, e);
		}
	}
	
	//Synch the local MBean's state with the MBean already registered on the server
	protected void synchMBeans(ObjectName serverObjName,
			Object targetObj, MBeanServerConnection mbeanServer) throws Exception{
	
		// Only getters of the directly implemented interface named class name plus "MBean" are
		// used. For each getter, the server attribute is read and compared with the local getter's
		// toString result, and on a mismatch the server value is written through setProperty. The
		// first attribute that fails aborts the whole sync with an exception.
		Method[] methodArray = getMBeanInterface(targetObj.getClass(), 
				targetObj.getClass().getName() + MBEAN_IDENTIFIER).getMethods();
		List<String> getterMethods = new ArrayList<String>();

		for (int i = 0; i < methodArray.length; i++) {
			if (methodArray[i].getName().startsWith("get")) {
				getterMethods.add(methodArray[i].getName());
			}
		}

		Iterator<String>  iterator = getterMethods.iterator();
		while (iterator.hasNext()) {
			String getMethodName = iterator.next();
			try {
				Attribute serverAttribute = new Attribute(getMethodName
						.substring(GET_SET_LENGTH), getAttribute(mbeanServer,
						serverObjName, getMethodName.substring(GET_SET_LENGTH)));
				String methodName = "get" + serverAttribute.getName();

				Method method = targetObj.getClass().getMethod(methodName);
				String targetAttributeValue = method.invoke(targetObj)
						.toString();
				// A server value that is not a String never equals the local string, so, for
				// example, a Long 5 against "5" still calls setProperty with "5".
				if (!serverAttribute.getValue().equals(targetAttributeValue )) {
					((AbstractJMXMBean) targetObj).setProperty(serverAttribute
							.getName(), String.valueOf(serverAttribute
							.getValue()));
				}
			} catch (Exception e) {
				logger.warn("Unable to sync mbean " + serverObjName + " of "
						+ targetObj.getClass() + " Class", e);
				throw new Exception("Unable to find method " + serverObjName
						+ " of " + targetObj.getClass() + " Class", e);
			}
		}
	}
	
	
	/**
	 * Only interfaces declared directly on the class are checked, not those of its superclasses,
	 * and the match is on the fully qualified name.
	 */
	protected Class getMBeanInterface(Class targetObj, String interfaceName) throws Exception{
		Class[] interfaces = targetObj.getInterfaces();
		for(int i = 0 ; i < interfaces.length ; i ++){
			if (interfaceName.equals(interfaces[i].getName())){ 
				return interfaces[i];
			}
		}

		throw new Exception("The MBean class " + targetObj.getName() + " is not a valid MBean class. It does not implement " + interfaceName + " interface");		
	}	

	/**
	 * Logs any failure, including a missing attribute, and rethrows it wrapped in a plain
	 * Exception, which makes synchMBeans stop.
	 */
	protected Object  getAttribute(MBeanServerConnection mbeanServer,
			ObjectName mbeanObjName, String attributeName)
			throws Exception {
		try {
			return mbeanServer.getAttribute(mbeanObjName, attributeName);
		
		} catch (Exception e) {
			logger.warn("Unable to find attribute " + attributeName + " for the MBean " + mbeanObjName , e);
			throw new Exception("Unable to find attribute " + attributeName + " for the MBean " + mbeanObjName, e);
		}
	}
	
}
