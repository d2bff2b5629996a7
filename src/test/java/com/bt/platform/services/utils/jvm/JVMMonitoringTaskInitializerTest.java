/*
 * Runs JVMMonitoringTaskInitializer.execute the way the launcher does. Whether the health check
 * starts depends on the jvmhealth.shouldstartatstartup attribute of the parameters MBean, set
 * through the platform MBean server. With true, the test waits up to 3000 ms for the scheduled
 * check to report too many threads, then stops monitoring.
 */
package com.bt.platform.services.utils.jvm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/**
 * The startup task run as the launcher runs it, with config/jvmhealth/JVMHealthParameters.properties of the tests.
 */
public class JVMMonitoringTaskInitializerTest {
    @Test
    public void theHealthCheckRunsOnTheSchedulerOnlyWhenConfiguredToStart() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        JVMMonitoringTaskInitializer startupTask = new JVMMonitoringTaskInitializer();
        // The name is built from the server's default domain, where the parameters MBean is
        // expected to be registered already.
        ObjectName parameters = new ObjectName(server.getDefaultDomain() + ":type=Property,name=config.jvmhealth.JVMHealthParameters");
        assertTrue(server.isRegistered(parameters));

        // With false, execute leaves the monitor stopped.
        server.setAttribute(parameters, new Attribute("jvmhealth.shouldstartatstartup", "false"));
        startupTask.execute(null);
        assertFalse(JVMMonitoringTaskInitializer.isHealthMonitorRunning());

        server.setAttribute(parameters, new Attribute("jvmhealth.shouldstartatstartup", "true"));
        startupTask.execute(null);
        assertTrue(JVMMonitoringTaskInitializer.isHealthMonitorRunning());
        // the check finds more live threads than the threshold of one
        long end = System.currentTimeMillis() + 3000;
        // The check runs on the scheduler, not inside execute, so the test polls in 10 ms steps.
        while (JVMHealthMonitoringTask.isThreadCntOK() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertFalse(JVMHealthMonitoringTask.isThreadCntOK());

        // Stops the scheduled check, so it does not go on running after the test.
        JVMMonitoringTaskInitializer.stopMonitoring();
        assertFalse(JVMMonitoringTaskInitializer.isHealthMonitorRunning());
    }
}
