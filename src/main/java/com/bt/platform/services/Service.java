package com.bt.platform.services;

/**
 * Marker interface with no methods; business service interfaces extend it.
 */
public interface Service {

}
