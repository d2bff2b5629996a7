package com.bt.platform.services.utils.id;

/**
 * IDGeneratorFactory is used to generate different kinds of IDGenerators.
 * 
 * 
 */
public class IDGeneratorFactory {

    /**
     * Singleton instance of <code>IDGeneratorFactory</code>.
     */
    private static IDGeneratorFactory instance = new IDGeneratorFactory();

    /**
     * protected constructor.
     */
    protected IDGeneratorFactory() {
        // Empty
    }

    /**
     * Gets the instance of the <code>IDGeneratorFactory</code>.
     * 
     * @return The IDGeneratorFactory instance.
     */
    public static IDGeneratorFactory getInstance() {
        // One shared factory, created when the class loads.
        return instance;
    }

    /**
     * Gets the SimpleIDGenerator.
     * 
     * @return the SimpleIDGenerator instance
     */
    public IDGenerator getSimpleIDGenerator() {
        // Each call returns a new generator, so separator and nano settings are per instance. The
        // counter behind the IDs is static and shared by all of them.
        return new SimpleIDGenerator();
    }

    /**
     * Gets the GUIDGenerator.
     * 
     * @return the GUIDGenerator instance.
     */
    public IDGenerator getGUIDGenerator() {
        return new GUIDGenerator();
    }

    /**
     * Gets the ClusterWideIDGenerator.
     * 
     * @return the ClusterWideIDGenerator instance
     */
    public IDGenerator getClusterWideUniqueIDGenerator() {
        // Same per-instance settings as getSimpleIDGenerator, plus the host-derived node prefix.
        return new ClusterWideUIDGenerator();
    }
}
