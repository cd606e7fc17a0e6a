/*
 * Checks how the ad cloud config fetched by the app's start lands in CloudConfigManager and in the
 * readers that use it: MediationCloudConfig and SHAREitGameWrapper.getIntConfig. TestApp.requests
 * counts requests by method, host and path, so a test can tell whether a fetch happened. Tests
 * override the server's reply through its __set path, and tearDown clears those overrides with
 * __reset.
 */
package com.talnero.ads.data;

import static com.blast.stackycolors.TestApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.blast.stackycolors.TestApp;
import com.talnero.aggregationsdk.SHAREitGameWrapper;
import com.talnero.common.lang.ObjectStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad cloud config, synced from the stand-in server at the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigManagerTest {
    @After
    public void tearDown() throws Exception {
        server("/__reset", null);
    }

    /**
     * After start, the synced values read back: version "7", interval 1800, and a reward layer
     * containing fyber_rwd_1. A switch in the config overrides the caller's default (EliminateGP
     * gives 1 against a default of 0), and a missing switch returns the default. A plain sync
     * within the interval returns false and leaves the request count unchanged.
     */
    @Test
    public void theStartSyncsIntoTheStoreAndASecondSyncWithinTheIntervalDoesNotFetch() throws Exception {
        TestApp.start();
        CloudConfigManager config = CloudConfigManager.getInstance();
        assertEquals("7", MediationCloudConfig.getConfigVersion());
        assertEquals(1800, MediationCloudConfig.getUpdateInterval());
        assertTrue(MediationCloudConfig.getLayerConfig("YOUR_REWARD_UNIT_ID").contains("fyber_rwd_1"));
        assertEquals("unity_game_1", MediationCloudConfig.getAppKeyFromConfig("UnityAds"));
        assertTrue(MediationCloudConfig.getMappingSpace("YOUR_REWARD_UNIT_ID").isValid());
        assertEquals(1, SHAREitGameWrapper.getIntConfig("EliminateGP", 0, false));
        assertEquals(1, SHAREitGameWrapper.getIntConfig("NoSuchSwitch", 1, false));

        long fetched = TestApp.requests("POST api.hellay.net/omc_config");
        assertFalse(config.sync(ObjectStore.getContext(), "app_init"));
        assertEquals(fetched, TestApp.requests("POST api.hellay.net/omc_config"));
    }

    /**
     * The true argument makes both doSync calls fetch despite the interval, as the count rising by
     * exactly two shows. An HTTP 500 and a ret_code of 10007 are both refused with false. The
     * stored layer_config and version "7" survive, even though the second body carried version
     * "8".
     */
    @Test
    public void aFailedFetchOrABadRetCodeKeepsTheOldConfig() throws Exception {
        TestApp.start();
        Context context = ObjectStore.getContext();
        String layers = CloudConfigManager.getInstance().getConfig("layer_config");
        long fetched = TestApp.requests("POST api.hellay.net/omc_config");

        server("/__set?path=/omc_config&status=500", "{}");
        assertFalse(CloudConfigManager.getInstance().doSync(context, "app_init", true));
        server("/__set?path=/omc_config&status=200", "{\"ret_code\":10007,\"config_version\":\"8\",\"layer_config\":[]}");
        assertFalse(CloudConfigManager.getInstance().doSync(context, "app_init", true));

        assertEquals(fetched + 2, TestApp.requests("POST api.hellay.net/omc_config"));
        assertEquals(layers, CloudConfigManager.getInstance().getConfig("layer_config"));
        assertEquals("7", MediationCloudConfig.getConfigVersion());
    }

    /**
     * A ret_code of 10000 is accepted. Because its single layer has no pos_id, the reward unit's
     * layer reads back as "".
     */
    @Test
    public void aLayerWithoutPosIdGivesNoUnitALayer() throws Exception {
        TestApp.start();
        server("/__set?path=/omc_config&status=200", "{\"ret_code\":10000,\"config_version\":\"8\",\"layer_config\":[{\"ads\":[]}]}");
        assertTrue(CloudConfigManager.getInstance().doSync(ObjectStore.getContext(), "app_init", true));
        assertEquals("", MediationCloudConfig.getLayerConfig("YOUR_REWARD_UNIT_ID"));
    }
}
