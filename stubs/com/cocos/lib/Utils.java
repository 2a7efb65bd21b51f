// Stand-in for the game engine's utilities: hides the navigation bar of the running activity.
package com.cocos.lib;

import android.view.View;

public class Utils {
    public static void hideVirtualButton() {
        if (CocosActivity.current == null) return;
        CocosActivity.current.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
