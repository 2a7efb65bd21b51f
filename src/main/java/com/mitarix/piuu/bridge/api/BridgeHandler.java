package com.mitarix.piuu.bridge.api;

import android.content.Context;

import java.util.Map;

/**
 * A native handler that the game script runs by name through the bridge registry.
 */
public abstract class BridgeHandler {
    /**
     * context is the activity held by the registry; params are keyed by the script's names.
     */
    public abstract void execute(Context context, Map<String, Object> params, BridgeAction.ResultCallback callback);
}
