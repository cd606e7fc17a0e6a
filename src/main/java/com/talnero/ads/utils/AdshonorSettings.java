/*
 * Base stations come back as an empty string, never as null.
 */
package com.talnero.ads.utils;

/** The ad SDK's device facts. */
public class AdshonorSettings {
    /** The cell base stations in reach; this app reads no cell info, so none are known. */
    public static String getBaseStations() {
        return "";
    }
}
