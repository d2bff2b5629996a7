/*
 * Eagerly built singleton that hands every caller the same single DefaultClusterInterfaceImpl,
 * created once when the class initialises.
 */
package com.bt.platform.services.process.impl.cluster;

public final class ClusterInterfaceFactory{
            protected static final ClusterInterfaceFactory instance = new ClusterInterfaceFactory();
            protected ClusterInterface defaultInterface;
            
            private ClusterInterfaceFactory(){
                        defaultInterface = new DefaultClusterInterfaceImpl();
            }
            
            public static ClusterInterfaceFactory getInstance(){
                        return instance;
            }

            /**
             * Every call returns the same shared instance, so that implementation must be usable
             * from several threads.
             */
            public  ClusterInterface getDefaultClusterInterface(){
                        return defaultInterface;
            }

}
