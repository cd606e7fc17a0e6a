/*
 * Every feature check answers false, whatever name is passed.
 */
package com.talnero.ads.feature;

/** Ad features that can be switched off; this build switches none off. */
public class FeaturesManager {
    public static boolean isFeatureForbid(String feature) {
        return false;
    }
}
