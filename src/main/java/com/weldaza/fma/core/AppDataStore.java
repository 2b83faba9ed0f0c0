package com.weldaza.fma.core;

/**
 * The studio site and default location that every SOAP request is sent for.
 */
public interface AppDataStore {

    String getSiteid();

    String getLocationid();
}
