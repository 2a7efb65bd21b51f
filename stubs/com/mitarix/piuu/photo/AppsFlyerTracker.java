// Stand-in for the attribution (ad) SDK, which is not rebuilt: it only keeps the user id that
// the app starts it with.
package com.mitarix.piuu.photo;

import android.content.Context;

public class AppsFlyerTracker {
    public static String customerUserId;

    public static void initTracker(Context context, String userId) {
        customerUserId = userId;
    }
}
