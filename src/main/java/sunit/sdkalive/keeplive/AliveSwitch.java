/*
 * Reads the keep-alive switch from the cloud config at each call, defaulting to true when the key
 * is absent.
 */
package sunit.sdkalive.keeplive;

import com.talnero.common.lang.ObjectStore;
import com.talnero.core.CloudConfig;

/**
 * The keep-alive's switch in the cloud config: on unless the config turns it off.
 */
public class AliveSwitch {
    public static boolean isEnabled() {
        return CloudConfig.getBooleanConfig(ObjectStore.getContext(), "alive_switch", true);
    }
}
