/*
 * Application that, on startup, stores itself in instance and loads a device id from preferences
 * under prefsKey. On the first launch it generates a random UUID and saves it. The id is then
 * passed to AppsFlyerTracker.initTracker.
 */
package com.mitarix.piuu;

import android.app.Application;
import android.text.TextUtils;

import com.mitarix.piuu.photo.AppsFlyerTracker;
import com.mitarix.piuu.photo.PreferencesHelper;

import java.util.UUID;

public class GameApp extends Application {

    /**
     * CoreActivity.onCreate reads this to skip splash and bridge setup; nothing in this class sets
     * it to true.
     */
    public static boolean initialized = false;
    public static GameApp instance = null;
    public static String prefsKey = "H5di5AMiAEGfvcisbeiPpJ";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        String deviceId;
        deviceId = PreferencesHelper.getString(this, prefsKey , "");
        // isEmpty is true for both the "" default and null, so the id is generated once and reused
        // on later launches.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = generateUuid().toString();
            PreferencesHelper.putString(this, prefsKey, deviceId);
        }
        AppsFlyerTracker.initTracker(this, deviceId);
    }

    public static UUID generateUuid() {
        return UUID.randomUUID();
    }

}
