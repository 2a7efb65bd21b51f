package com.mitarix.piuu.bridge.api;

import java.util.Map;

/**
 * A call from the game script to a native handler.
 */
public interface BridgeAction {

    /**
     * Carries a handler's report back to the script: success, a message and optional extras.
     */
    interface ResultCallback {
        /**
         * extra may be null when a handler has nothing more to report.
         */
        void onResult(boolean success, String message, Map<String, Object> extra);
    }
}
