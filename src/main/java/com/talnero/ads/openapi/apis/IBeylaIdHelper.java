/*
 * Supplies the analytics id as text to whoever holds an implementation.
 */
package com.talnero.ads.openapi.apis;

public interface IBeylaIdHelper {
    String getBeylaId();
}
