/*
 * Hands out lazily created, shared SchedulerService instances: one non-persistent, one persistent
 * built with the single-argument constructor, and one persistent built with a second false
 * argument. Custom services registered by name are kept alongside them. Each shared instance is
 * built and given init() inside a class-level lock with a second null check. It is written to its
 * volatile field only after init returns. The bulk suspend, resume and shutdown methods walk the
 * three shared instances and then every registered custom service.
 */
package com.bt.platform.services.scheduler;

import com.bt.platform.services.transactions.TransactionManager;

import java.util.HashMap;
import java.util.Map;

public final class SchedulerServiceFactory {
    private SchedulerServiceFactory() {
    }
    /**
     * Volatile so that a thread reading a non-null value without the lock also sees the state that
     * init left behind.
     */
    private static volatile SchedulerService persistentSchedulerService = null;
    private static volatile SchedulerService persistentSchedulerNonXAService = null;
    private static volatile SchedulerService nonPersistentSchedulerService = null;
    /**
     * Filled only by addCustomSchedulerInstance, and read by the name lookup and the bulk methods.
     */
    private static Map<String, SchedulerService> schedulerServices = new HashMap<String, SchedulerService>();
    /**
     * Set by both persistent getters, so it turns true when either persistent instance is first
     * created; nothing in this class resets it.
     */
    private static boolean persistentServiceStarted = false;
    private static boolean nonPersistentServiceStarted = false;

    /**
     * Get a scheduler instance.
     * 
     * @return SchedulerService
     */
    public static SchedulerService getSchedulerInstance() {
        // The no-argument form returns the non-persistent instance.
        return getSchedulerInstance(false);
    }

    /**
     * Get a scheduler instance.
     * 
     * @param isPersistent
     * @return SchedulerService
     */
    public static SchedulerService getSchedulerInstance(boolean isPersistent) {
        if (isPersistent) {
            // This is the same instance that the two-flag overload returns when isPersistent and
            // isXA are both true.
            return getPersistentSchedulerInstance();
        }
        else {
            return getNonPersistentSchedulerInstance();
        }
    }
    /**
     * Get a scheduler instance.
     * 
     * @param isPersistent
     * @param isXA
     * @return SchedulerService
     */
    public static SchedulerService getSchedulerInstance(boolean isPersistent, boolean isXA) {
        if (isPersistent) {
        	if(isXA){
        		return getPersistentSchedulerInstance();
        	}else{
        		return getPersistentNonXASchedulerInstance();
        	}
        }
        else {
            // The isXA flag has no effect when isPersistent is false.
            return getNonPersistentSchedulerInstance();
        }
    }

    /**
     * Get a custom scheduler instance.
     * 
     * @param schedulerName
     * @param configFile
     * @return SchedulerService
     */
    public static SchedulerService addCustomSchedulerInstance(String schedulerName, String configFile) {
        // Adding a name that already exists replaces the earlier service without shutting it down.
        SchedulerService service = new SchedulerServiceImpl(configFile);
        // init runs before the service is stored, so if init throws, nothing is put under the
        // name.
        service.init();
        schedulerServices.put(schedulerName, service);
        return service;
    }

    /**
     * Get a custom scheduler instance.
     * 
     * @param schedulerName
     * @return SchedulerService
     */
    public static SchedulerService getSchedulerInstance(String schedulerName) {
        // Returns null for a name that was never added.
        return schedulerServices.get(schedulerName);
    }

    /**
     * Get a persistent scheduler instance.
     * 
     * @return SchedulerService
     */
    public static SchedulerService getPersistentSchedulerInstance() {
        if (persistentSchedulerService == null) {
            synchronized (SchedulerServiceFactory.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating and initialising a service.
                if (persistentSchedulerService == null) {
                    SchedulerService service = new SchedulerServiceImpl(true);
                    // init runs before the field is assigned, so the unlocked fast path never
                    // returns an instance whose init has not finished. If init throws, the field
                    // stays null and the next call tries again.
                    service.init();
                    persistentSchedulerService = service;
                    persistentServiceStarted = true;
                }
            }
        }
        return persistentSchedulerService;
    }

    /**
     * Get a persistent non-XA scheduler instance.
     * 
     * @return SchedulerService
     */
    public static SchedulerService getPersistentNonXASchedulerInstance() {
        if (persistentSchedulerNonXAService == null) {
            synchronized (SchedulerServiceFactory.class) {
                if (persistentSchedulerNonXAService == null) {
                    SchedulerService service = new SchedulerServiceImpl(true,false);
                    service.init();
                    persistentSchedulerNonXAService = service;
                    persistentServiceStarted = true;
                }
            }
        }
        return persistentSchedulerNonXAService;
    }
    /**
     * Get a persistent scheduler instance.
     * 
     * @return SchedulerService
     */
    public static SchedulerService getPersistentSchedulerService() {
    	boolean isXA = false;
		try {
			// A current transaction selects the persistent instance from the single-argument
			// constructor. No transaction, or any exception while asking for one, selects the
			// instance built with the extra false argument.
			isXA = TransactionManager.getInstance().getTransaction() != null;
		} catch (Exception e) {
					
		}
    	return getSchedulerInstance(true,isXA);
    }
    /**
     * Get a non persistent scheduler instance.
     * 
     * @return SchedulerService
     */
    public static SchedulerService getNonPersistentSchedulerInstance() {
        if (nonPersistentSchedulerService == null) {
            synchronized (SchedulerServiceFactory.class) {
                if (nonPersistentSchedulerService == null) {
                    SchedulerService service = new SchedulerServiceImpl(false);
                    service.init();
                    nonPersistentSchedulerService = service;
                    nonPersistentServiceStarted = true;
                }
            }
        }

        return nonPersistentSchedulerService;
    }

    /**
     * Whether the service is started.
     * 
     * @return boolean
     */
    public static boolean isPersistentServiceStarted() {
        return persistentServiceStarted;
    }

    /**
     * Whether the non persistent service is started.
     * 
     * @return boolean
     */
    public static boolean isNonPersistentServiceStarted() {
        return nonPersistentServiceStarted;
    }

    /**
     * Suspend all the running tasks.
     */
    public static void suspendAll() {
        // Services are suspended in this order: non-persistent, persistent, persistent non-XA,
        // then custom services. An exception from one service stops the rest from being suspended.
        if (nonPersistentSchedulerService != null) {

            nonPersistentSchedulerService.suspendService();
        }
        if (persistentSchedulerService != null) {
            persistentSchedulerService.suspendService();
        }
        if (persistentSchedulerNonXAService != null) {
            persistentSchedulerNonXAService.suspendService();
        }
        for (Map.Entry<String, SchedulerService> entry : schedulerServices
            .entrySet()) {
            entry.getValue().suspendService();
        }
    }

    /**
     * Resume all running tasks.
     */
    public static void resumeAll() {
        if (nonPersistentSchedulerService != null) {
            nonPersistentSchedulerService.resumeService();
        }
        if (persistentSchedulerService != null) {
            persistentSchedulerService.resumeService();
        }
        if (persistentSchedulerNonXAService != null) {
            persistentSchedulerNonXAService.resumeService();
        }
        for (Map.Entry<String, SchedulerService> entry : schedulerServices
            .entrySet()) {
            entry.getValue().resumeService();
        }
    }

    /**
     * Shutdown all the running tasks.
     */
    public static void shutdownAll() {
        // Shutdown leaves every field, map entry and started flag as it was.
        if (nonPersistentSchedulerService != null) {
            nonPersistentSchedulerService.shutdown();
        }
        if (persistentSchedulerService != null) {
            persistentSchedulerService.shutdown();
        }
        if (persistentSchedulerNonXAService != null) {
        	persistentSchedulerNonXAService.shutdown();
        }
        for (Map.Entry<String, SchedulerService> entry : schedulerServices
            .entrySet()) {
            entry.getValue().shutdown();
        }
    }

}
