package com.mitarix.piuu.photo;

import java.util.List;

/**
 * Result of a runtime permission request, as the activity sorts it.
 */
public interface PermissionRequester {

    /**
     * Set on the activity before a request; the activity calls one of these once the result is
     * sorted.
     */
    interface PermissionCallback {
        void onAllGranted(List<String> granted);

        /**
         * permanentlyDenied: the system will not ask again; denied: it may.
         */
        void onDenied(List<String> permanentlyDenied, List<String> denied);
    }
}
