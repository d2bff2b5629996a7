package com.bt.platform.services.utils.id;

/**
 * IDGenerator is used to generate key for entity. The generated key should be unique in the client side(JVM).
 * 
 */
public interface IDGenerator {

    /**
     * Generate the next ID.
     * 
     * @return the next generated ID in String format
     */
    String getNextId();

    /**
     * Based on the "seed", generate the next ID. The "seed" may contain some useful information for the implements. But
     * I am not sure all the implements need/want a "seed". But the implements are free to choose. So I just define it
     * here to provide flexibility. The advanced IDGenerator implements can support fully automatically deviate the
     * "seed", so it actually doesn't need one.
     * 
     * @param seed
     *            the seed to generate next ID
     * @return the next generated ID in String format
     */
    String getNextId(String seed);
}
