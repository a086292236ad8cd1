package com.tordera.map2p.tool;

import android.content.Context;

import java.util.UUID;

/**
 * One random UUID per install, made on first use and kept in the preferences.
 */
public class DeviceUuidFactory {
    private static final String PREFS_DEVICE_ID = "device_id";

    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        synchronized (DeviceUuidFactory.class) {
            String id = PreferenceHelper.getStringValue(context, PREFS_DEVICE_ID);
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                PreferenceHelper.saveStringValue(context, PREFS_DEVICE_ID, id);
            }
            uuid = UUID.fromString(id);
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
