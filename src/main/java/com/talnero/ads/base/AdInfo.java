/*
 * Describes one ad to load. Its four identity fields are fixed at construction, and toString lists
 * them. Extras hold long values by key, such as the position the mediation stores under "order".
 */
package com.talnero.ads.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One ad to load: the unit it is for, the network prefix that picks its loader, the network's
 * placement id and the layer it came from; loaders keep their own values in its extras.
 */
public class AdInfo {
    public final String mUnitId;
    public final String mPrefix;
    public final String mPlacementId;
    public final String mLayerSId;
    /**
     * A ConcurrentHashMap, so extras can be put and read from different threads. It rejects a null
     * key.
     */
    private final Map<String, Long> extras = new ConcurrentHashMap<>();

    public AdInfo(String unitId, String prefix, String placementId, String layerSId) {
        mUnitId = unitId;
        mPrefix = prefix;
        mPlacementId = placementId;
        mLayerSId = layerSId;
    }

    public void putExtra(String key, long value) {
        extras.put(key, value);
    }

    public long getLongExtra(String key, long defaultValue) {
        Long value = extras.get(key);
        // A missing key gives back the default: an AdInfo never given an order reads 0 when the
        // caller passes 0.
        return value == null ? defaultValue : value;
    }

    @Override
    public String toString() {
        return "AdInfo{" + mUnitId + ", " + mPrefix + ", " + mPlacementId + ", " + mLayerSId + "}";
    }
}
