package com.mitarix.piuu.bridge;

import android.app.Activity;

import com.mitarix.piuu.bridge.api.BridgeAction;
import com.mitarix.piuu.bridge.api.BridgeHandler;
import com.mitarix.piuu.bridge.dialog.DialogBridge;
import com.mitarix.piuu.bridge.dialog.ShareHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the bridge handlers under the names the game script calls them by, and runs them with
 * the activity that registered them.
 */
public class BridgeRegistry {
    /**
     * Keys the game script passes to call; registerHandlers puts one handler under each.
     */
    public static final String DIALOG = "dialog";
    public static final String SHARE = "share";

    private static BridgeRegistry instance;
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private Activity activity;

    public static BridgeRegistry getInstance() {
        // Created on first use; every later call returns the same registry, so its handlers and
        // activity are shared across the app.
        if (instance == null) instance = new BridgeRegistry();
        return instance;
    }

    public void registerHandlers(Activity activity) {
        // A later registration replaces the activity and the handlers. Until one happens the map
        // is empty and every call does nothing.
        this.activity = activity;
        handlers.put(DIALOG, new DialogBridge());
        handlers.put(SHARE, new ShareHelper());
    }

    /**
     * Runs the named handler; a name with no handler does nothing.
     */
    public void call(String name, Map<String, Object> params, BridgeAction.ResultCallback callback) {
        BridgeHandler handler = handlers.get(name);
        if (handler != null) {
            // The handler gets the registered activity as its Context, not the caller's.
            handler.execute(activity, params, callback);
        }
    }
}
