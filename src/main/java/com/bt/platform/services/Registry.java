package com.bt.platform.services;

/**
 * Marker interface for services registered with the platform service registry.
 *
 */
public interface Registry
{
}
