/*
 * Handles bridge requests that either run a runtime permission request or open the app settings
 * screen, and reports the outcome through the caller's ResultCallback. execute chooses a branch by
 * matching a string parameter against decrypted constants. The permission branches go through
 * showDialog, which turns each PermissionUtils callback into a success flag, a message and an
 * extra map holding two booleans under settingKey and iosKey. A stored boolean preference, keyed
 * by the request type, records whether a permanent denial has already been reported.
 */
package com.mitarix.piuu.bridge.dialog;

import android.content.Context;

import com.mitarix.piuu.bridge.api.BridgeAction;

import java.util.List;
import java.util.Map;

import app.crypto.StringDecryptor;

public class DialogBridge extends com.mitarix.piuu.bridge.api.BridgeHandler {

    // 권한 팝업 표시
    private void showDialog(Context context, String title, String key, BridgeAction.ResultCallback callback) {
        com.mitarix.piuu.photo.PermissionUtils.requestPermission(context, new com.mitarix.piuu.photo.PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(boolean okClicked) {
                // Only a confirmed click reports success; when okClicked is false this method
                // makes no callback.
                if (okClicked) {
                    Map<String, Object> extra = new java.util.HashMap<>();
                    extra.put(StringDecryptor.decryptSafe("3ed732f34fcb1824d778d30d6f8582e4"), false);
                    extra.put(StringDecryptor.decryptSafe("835e333af8eae8ed1fcf7394168dfb1f"), true);
                    callback.onResult(true, StringDecryptor.decryptSafe("17a7a576a519b7a14fdb6ee69971ca91"), extra);
                }
            }

            @Override
            public void onSuccess(List<String> names) {
                Map<String, Object> extra = new java.util.HashMap<>();
                extra.put(StringDecryptor.decryptSafe("3ed732f34fcb1824d778d30d6f8582e4"), false);
                extra.put(StringDecryptor.decryptSafe("835e333af8eae8ed1fcf7394168dfb1f"), true);
                // The message is built from the first granted name only, and the same flag values
                // as the click path are returned.
                callback.onResult(true, names.get(0) + StringDecryptor.decryptSafe("730ae289640a846e1c7717dd02cfcf45"), extra);
            }

            @Override
            public void onFailure(List<String> permanentlyDenied, List<String> denied) {
                String iosKey = StringDecryptor.decryptSafe("835e333af8eae8ed1fcf7394168dfb1f");
                String settingKey = StringDecryptor.decryptSafe("3ed732f34fcb1824d778d30d6f8582e4");
                // With no permanent denials, the result is a plain denial with both flags false,
                // and the message uses the first denied name.
                if (permanentlyDenied.size() == 0) {
                    Map<String, Object> extra = new java.util.HashMap<>();
                    extra.put(settingKey, false);
                    extra.put(iosKey, false);

                    callback.onResult(false, denied.get(0) +
                                    StringDecryptor.decryptSafe("b1aa8bbcf8d6c2d3431523a1d9a3e81e"),
                            extra);
                } else {
                    // 영구 거부된 권한이 있는 경우
                    Map<String, Object> extra = new java.util.HashMap<>();
                    extra.put(settingKey, true);
                    extra.put(iosKey, false);

                    // The first permanent denial for this key reports settingKey false, and every
                    // later one reports true: a stored false gives false and is then overwritten
                    // with true, so the next call reads true.
                    boolean wasRequested = com.mitarix.piuu.photo.PreferencesHelper.getBoolean(
                            com.mitarix.piuu.GameApp.instance, key, false);
                    if (!wasRequested) {
                        extra.put(settingKey, false);
                    }

                    // This write comes after the read, so the current call still sees the earlier
                    // state.
                    com.mitarix.piuu.photo.PreferencesHelper.putBoolean(
                            com.mitarix.piuu.GameApp.instance, key, true);

                    callback.onResult(false, permanentlyDenied.get(0) +
                            StringDecryptor.decryptSafe("2068e193d6cc6a9fe41cc1a4651705a4"), extra);
                }
            }
        }, title);
    }

    @Override
    public void execute(Context context, Map<String, Object> params, BridgeAction.ResultCallback callback) {
        String which = (String) params.get(StringDecryptor.decryptSafe("346f6d544c6225284a5d44e553765268"));
        // The matched which string is also passed as the preference key, so each request type
        // tracks its own permanent-denial state.
        if (which.equals(StringDecryptor.decryptSafe("8220df9f4270762781d7b554112a8e4900bc60103a59abc41b08ff61096b3b7b"))) {
            showDialog(context, StringDecryptor.decryptSafe("aa04757691fea409f2f64f9fce4e844f316c38581248fc93389f10db5faa47c383e76d97abe005310eebe7c5bb4adb9a"), which, callback);

        } else if (which.equals(StringDecryptor.decryptSafe("ca783f32dd15d51b9c1279802da07fb4"))) {
            showDialog(context, StringDecryptor.decryptSafe("aa04757691fea409f2f64f9fce4e844fc00a09bbacccedb0a95ff600d19c68af"), which, callback);

        } else if (which.equals(StringDecryptor.decryptSafe("8bbfdb0788bf45ce7734473333374e88"))) {
            // 앱 설정 화면 열기
            com.mitarix.piuu.photo.PermissionUtils.openAppSettings(context);
            // Success is reported as soon as the settings screen is requested, with a null extra
            // map instead of the flag map.
            callback.onResult(true, StringDecryptor.decryptSafe("730ae289640a846e1c7717dd02cfcf45"), null);

        }
    }
}
