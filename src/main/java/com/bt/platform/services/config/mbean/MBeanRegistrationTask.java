/*
 * Registers property files as MBeans in two phases. The first reads the config.startup descriptor
 * through StartupMBean. The second reads every entry of the JMX mbeans descriptor through the
 * shared static PropertyFileNamesMBean. Each phase registers its files under its own object-name
 * prefix via MBeanManager. A missing descriptor only logs a warning and skips that phase, and a
 * failed registration is logged per file, so one failure does not stop the rest.
 */
package com.bt.platform.services.config.mbean;

import com.bt.platform.domain.exceptions.ResourceNotFoundException;
import com.bt.platform.services.Task;
import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;
import com.bt.platform.utils.config.MBeanManager;
import com.bt.platform.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.StringTokenizer;

public class MBeanRegistrationTask implements Task {

	private Logger logger = Logger.getLogger(MBeanRegistrationTask.class);

	/**
	 * Shared by all instances and read by the static getMBeanDomain, so the JMX prefix is
	 * available without running the task.
	 */
	private static PropertyFileNamesMBean propertyMbean = new PropertyFileNamesMBean();

	@Override
	public Object execute(final Object[] args) throws ServiceException {

		// Register mbeans listed in the startup configuration
		try {
			// The startup phase runs first, and its outcome does not decide whether the JMX phase
			// runs.
			StartupMBean startupMbean = new StartupMBean();
			List<String> propertyFileNames = startupMbean
					.getPropertyFileNames();
			String domain = startupMbean.getMBeanDomain();
			for (String propertyFileName : propertyFileNames) {
				registerPropertyFileAsMBean(domain, propertyFileName);
				if (logger.isDebugEnabled()) {
					logger.debug("Registered MBean: " + propertyFileName);
				}
			}

		} catch (ResourceNotFoundException | MissingResourceException e) {
			logger.warn("Unable to load config/startup.properties");
		}

		// Register mbeans listed in the JMX mbeans configuration
		try {
			List<String> propertyFileNames = propertyMbean
					.getPropertyFileNames();
			String domain = propertyMbean.getMBeanDomain();
			for (String propertyFileName : propertyFileNames) {
				registerPropertyFileAsMBean(domain, propertyFileName);
				if (logger.isDebugEnabled()) {
					logger.debug("Registered MBean: " + propertyFileName);
				}
			}
		} catch (ResourceNotFoundException | MissingResourceException e) {
			logger.warn("Unable to load config/startup.properties");
		}

		// Always returns null; the task's effect is the registrations themselves.
		return null;
	}

	public static String getMBeanDomain() {
		if (propertyMbean != null) {
			return propertyMbean.getMBeanDomain();
		} else {
			return null;
		}
	}

	/**
	 * Catches every exception so one bad property file does not abort the calling loop.
	 */
	private void registerPropertyFileAsMBean(final String domain,
			final String propertyFileName) {
		try {
			MBeanManager.registerMBean(domain, propertyFileName);
		} catch (Exception e) {
			logger.warn("Exception in registering property file as mbean :"
					+ propertyFileName, e);
		}
	}

	static class StartupMBean extends AbstractPropertyDescriptorMBean {

		public StartupMBean() {
			super("config.startup");
		}

		/**
		 * Reads a comma-separated list of names from mbeans.to.register and maps each name to the
		 * value of name.propertyfile; for "a,b" it looks up a.propertyfile and b.propertyfile.
		 * Tokens are used as is, spaces included. Names with no such key are skipped, and a
		 * missing list yields an empty list.
		 */
		public List<String> getPropertyFileNames() {
			String mBeansToRegister = getProperty("mbeans.to.register", null);

			List<String> propertyFileNames = new ArrayList<String>();
			if (mBeansToRegister != null) {

				StringTokenizer st = new StringTokenizer(mBeansToRegister, ",");
				while (st.hasMoreTokens()) {
					String mbeanName = st.nextToken();
					String propertyFileNameKey = mbeanName + ".propertyfile";
					String propertyFileName = getProperty(propertyFileNameKey,
							null);
					if (propertyFileName != null) {
						propertyFileNames.add(propertyFileName);
					}
				}
			}

			return propertyFileNames;
		}

		public String getMBeanDomain() {
			return getProperty("mbean.objectname.prefix", null);
		}
	}

	public static class PropertyFileNamesMBean extends
			AbstractPropertyDescriptorMBean {

		public PropertyFileNamesMBean() {
			super("config.jmx.mbeans", "platform.config.jmx.mbeans");
		}

		/**
		 * Treats every key except mbean.objectname.prefix as a property-file entry and returns the
		 * values in the set's iteration order.
		 */
		public List<String> getPropertyFileNames() {
			Set<String> keys = getPropertyKeys();
			List<String> propertyFileNames = new ArrayList<String>();
			if (keys != null) {
				for (String key : keys) {
					if (key.equals("mbean.objectname.prefix")) {
						continue;
					}
					String propertyVal = getProperty(key, null);
					propertyFileNames.add(propertyVal);
				}
			}
			return propertyFileNames;
		}

		public String getMBeanDomain() {
			return getProperty("mbean.objectname.prefix", null);
		}
	}
}
