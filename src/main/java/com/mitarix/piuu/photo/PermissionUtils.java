/*
 * Shows a confirmation prompt before the app asks the system for one runtime permission, and opens
 * the app's page in system settings. On OK, the prompt stores a callback on the activity's
 * permissionCallback field and then starts the request. The activity is expected to sort the
 * result and call that field, which passes it on to the caller's onSuccess or onFailure.
 */
package com.mitarix.piuu.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.mitarix.piuu.CoreActivity;

import java.util.List;

/**
 * Asks the user before a runtime permission request, and opens the app's settings screen.
 */
public class PermissionUtils {
    /**
     * Every request uses this same code, so the code alone cannot tell two requests apart.
     */
    private static final int REQUEST_CODE = 1;

    public interface PermissionCallback {
        /** Whether the user chose OK on the prompt. */
        void onResult(boolean okClicked);

        void onSuccess(List<String> names);

        void onFailure(List<String> permanentlyDenied, List<String> denied);
    }

    /**
     * Shows a prompt titled with the permission. OK reports true and has the activity request the
     * permission, whose result then goes to onSuccess or onFailure; Cancel reports false.
     */
    public static void requestPermission(final Context context, final PermissionCallback callback, final String permission) {
        new AlertDialog.Builder(context)
                .setTitle(permission)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onResult(true) goes out before the request starts, so it always comes
                        // before onSuccess or onFailure for this prompt.
                        callback.onResult(true);
                        // The context must be a CoreActivity; any other context throws
                        // ClassCastException here, after onResult(true) has already been sent.
                        CoreActivity activity = (CoreActivity) context;
                        // This overwrites the activity's single field, so a result still pending
                        // for an earlier request would reach this newest callback.
                        activity.permissionCallback = new PermissionRequester.PermissionCallback() {
                            @Override
                            public void onAllGranted(List<String> granted) {
                                callback.onSuccess(granted);
                            }

                            @Override
                            public void onDenied(List<String> permanentlyDenied, List<String> denied) {
                                callback.onFailure(permanentlyDenied, denied);
                            }
                        };
                        activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel neither requests the permission nor touches the activity's
                        // callback field.
                        callback.onResult(false);
                    }
                })
                .show();
    }

    public static void openAppSettings(Context context) {
        // A package URI with this app's package name points the details screen at this app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
