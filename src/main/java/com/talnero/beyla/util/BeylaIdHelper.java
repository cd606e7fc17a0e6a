/*
 * Reads the id from the "beyla" settings file; when it is empty, a random UUID with its dashes
 * removed (32 hex characters) is made and stored, so later calls return that same id.
 */
package com.talnero.beyla.util;

import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;

import java.util.UUID;

/**
 * The analytics id of this install: made once, then kept.
 */
public class BeylaIdHelper {
    public static String getBeylaId() {
        Settings settings = new Settings(ObjectStore.getContext(), "beyla");
        String id = settings.get("beyla_id");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            settings.set("beyla_id", id);
        }
        return id;
    }
}
