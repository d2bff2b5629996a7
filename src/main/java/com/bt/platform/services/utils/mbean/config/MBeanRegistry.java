package com.bt.platform.services.utils.mbean.config;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Stores the mapping of names to their mbeans in a
 * <code>HashMap</code>.
 *
 */
public final class MBeanRegistry {

	/**
	 * Not synchronized on reads; writers lock the map itself.
	 */
	private Map<String, AbstractMBean> mbeanMap = new HashMap<String, AbstractMBean>();
	

	/**
	 * Created eagerly at class load, so getInstance needs no locking.
	 */
	private static MBeanRegistry instance = new MBeanRegistry();
	
	private MBeanRegistry() {
	}

	public static MBeanRegistry getInstance() {
		return instance;
    }

	/**
	 * Returns the MBean associated with the system name,
	 * <code>propertyName</code>.
	 *
	 * @return the mbean or null if not found
	 */
	public AbstractMBean getMBean(String propertyName) {
		// Reads without the lock that writers hold, so a lookup concurrent with a registration is
		// not guarded.
		return getMbeanMap().get(propertyName);
	}

	/**
	 * Registers <code>obj</code> with <code>propertyName</code>.
	 * Overwrites any prior registrations for <code>propertyName</code>
	 *
	 * @param propertyName The propertyName
	 * @param obj MBean object
	 */
	public void registerMBean(String propertyName, AbstractMBean obj) {
		synchronized(getMbeanMap()){
			getMbeanMap().put(propertyName, obj);
		}
	}

	/**
	 * Deregisters instances identified by <b>propertyName</b>.
	 *
	 * @param propertyName The name
	 */
	public void deregisterMBean(String propertyName) {
		synchronized(getMbeanMap()){
			getMbeanMap().remove(propertyName);
		}
	}

    protected Map<String, AbstractMBean> getMbeanMap() {
    	return mbeanMap;
    }

}
