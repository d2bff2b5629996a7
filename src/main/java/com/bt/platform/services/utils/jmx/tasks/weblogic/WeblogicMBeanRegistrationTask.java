/*
 * Supplies the registration task's MBean server connection on WebLogic. It connects over T3 to the
 * admin server's runtime MBean server, taking the host and port from the local ServerRuntime and
 * the credentials from the startup properties.
 */
package com.bt.platform.services.utils.jmx.tasks.weblogic;

import com.bt.platform.services.utils.jmx.tasks.AbstractMBeanRegistrationTask;

import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import weblogic.t3.srvr.ServerRuntime;

public class WeblogicMBeanRegistrationTask extends AbstractMBeanRegistrationTask {


    @Override
    public MBeanServerConnection getMBeanServerConnection()  throws Exception {

        MBeanServerConnection mbs = null;


        ServerRuntime serverRuntime = ServerRuntime.theOne();
        System.out.println(serverRuntime.getListenPort());
        String providerURL =  "t3://" + serverRuntime.getAdminServerHost() + ":" + serverRuntime.getAdminServerListenPort();
        String mserver = "/jndi/weblogic.management.mbeanservers.runtime";

        JMXServiceURL serviceURL = new JMXServiceURL("service:jmx:" + providerURL + mserver);
        Map<String, String> env = new HashMap<String, String>();
        // Principal and credentials go in under the JNDI context keys; if either property is
        // missing, the map holds null for it.
        env.put(Context.SECURITY_PRINCIPAL, getAdminServerPrincipal());
        env.put(Context.SECURITY_CREDENTIALS, getAdminServerCredential());

        // Set the protocol provider packages property to indicate the package name,
        // weblogic.management.remote, that contains the T3 protocol provider classes.
        env.put("jmx.remote.protocol.provider.pkgs", "weblogic.management.remote");

        // Connection failures propagate to register and from there to main, which logs them.
        JMXConnector connector = JMXConnectorFactory.connect(serviceURL, env);
        mbs = connector.getMBeanServerConnection();

        return mbs;

    }
}
