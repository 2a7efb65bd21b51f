/*
 * Robolectric tests of the dialog handler reached through BridgeRegistry. Each test sends an
 * action name under the WHICH key, clicks the prompt and answers the permission request through
 * the activity's result dispatch. It then checks the reports sent back: an OK report first, then
 * success or a denial, with a settings flag in the extras. The settings action instead opens the
 * app details screen and reports at once.
 */
package com.mitarix.piuu.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.mitarix.piuu.CoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.crypto.StringDecryptor;

@RunWith(RobolectricTestRunner.class)
public class DialogBridgeTest {
    static final String WHICH = StringDecryptor.decryptSafe("346f6d544c6225284a5d44e553765268");
    static final String PHOTOS = StringDecryptor.decryptSafe("8220df9f4270762781d7b554112a8e4900bc60103a59abc41b08ff61096b3b7b");
    static final String CAMERA = StringDecryptor.decryptSafe("ca783f32dd15d51b9c1279802da07fb4");
    static final String SETTINGS = StringDecryptor.decryptSafe("8bbfdb0788bf45ce7734473333374e88");
    static final String SETTING_KEY = StringDecryptor.decryptSafe("3ed732f34fcb1824d778d30d6f8582e4");
    static final String OK_REPORT = StringDecryptor.decryptSafe("17a7a576a519b7a14fdb6ee69971ca91");
    static final String SUCCESS = StringDecryptor.decryptSafe("730ae289640a846e1c7717dd02cfcf45");
    static final String DENIED = StringDecryptor.decryptSafe("b1aa8bbcf8d6c2d3431523a1d9a3e81e");
    static final String REFUSED = StringDecryptor.decryptSafe("2068e193d6cc6a9fe41cc1a4651705a4");

    private CoreActivity activity;
    /**
     * Each report is kept as {success, message, extra} in arrival order, so after an OK report the
     * outcome comes at the next index.
     */
    private final List<Object[]> reports = new ArrayList<>();

    @Before
    public void launch() {
        // BridgeRegistry is one shared instance and runs handlers with whichever activity was
        // registered last.
        activity = Robolectric.buildActivity(CoreActivity.class).setup().get();
    }

    private void call(String which) {
        Map<String, Object> params = new HashMap<>();
        params.put(WHICH, which);
        BridgeRegistry.getInstance().call(BridgeRegistry.DIALOG, params,
                (success, message, extra) -> reports.add(new Object[]{success, message, extra}));
        // Idling the main looper lets the handler's prompt or posted work appear before the test
        // looks at it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog prompt() {
        // Reads the most recently shown dialog, so it must be called after the call that shows the
        // prompt.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void click(int button) {
        prompt().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the pending request as the system does, through the activity's result dispatch. */
    private String answer(int grantResult) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The result array has one entry, matching the single permission each prompt requests.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grantResult});
        // This request key sends the result to the activity's permission-result handling rather
        // than to an ordinary activity result.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, data);
        // Returns the requested name so tests can build expected messages as the name plus a
        // suffix.
        return request.requestedPermissions[0];
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> extra(int i) {
        return (Map<String, Object>) reports.get(i)[2];
    }

    @Test
    public void cameraPromptThenGrantReportsSuccess() {
        call(CAMERA);
        String permission = StringDecryptor.decryptSafe("aa04757691fea409f2f64f9fce4e844fc00a09bbacccedb0a95ff600d19c68af");
        // The prompt's title must be the permission name itself.
        assertEquals(permission, shadowOf(prompt()).getTitle().toString());

        click(AlertDialog.BUTTON_POSITIVE);
        // Clicking OK gives one report at once, before the permission is answered.
        assertEquals(1, reports.size());
        assertEquals(true, reports.get(0)[0]);
        assertEquals(OK_REPORT, reports.get(0)[1]);
        assertArrayEquals(new String[]{permission}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(2, reports.size());
        assertEquals(true, reports.get(1)[0]);
        // When granted, the message is the permission name plus SUCCESS, and the settings flag is
        // false.
        assertEquals(permission + SUCCESS, reports.get(1)[1]);
        assertEquals(false, extra(1).get(SETTING_KEY));
    }

    @Test
    public void denialThatMayBeAskedAgainIsAPlainDenial() {
        call(PHOTOS);
        click(AlertDialog.BUTTON_POSITIVE);
        String permission = shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
        // Saying the rationale may be shown makes this denial one the system can ask about again,
        // so it is reported as DENIED, not REFUSED.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        answer(PackageManager.PERMISSION_DENIED);

        assertEquals(false, reports.get(1)[0]);
        assertEquals(permission + DENIED, reports.get(1)[1]);
        assertEquals(false, extra(1).get(SETTING_KEY));
    }

    @Test
    public void refusalFlagsSettingsOnlyOnARepeatForTheSameAction() {
        call(PHOTOS);
        click(AlertDialog.BUTTON_POSITIVE);
        // With no rationale, the denial counts as refused; the first refusal leaves the settings
        // flag false.
        String permission = answer(PackageManager.PERMISSION_DENIED);
        assertEquals(false, reports.get(1)[0]);
        assertEquals(permission + REFUSED, reports.get(1)[1]);
        assertEquals(false, extra(1).get(SETTING_KEY));

        // Outcome reports fall at indexes 1, 3 and 5, since each OK report comes before them.
        // Camera's first refusal at index 3 is not flagged.
        call(CAMERA);
        click(AlertDialog.BUTTON_POSITIVE);
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(false, extra(3).get(SETTING_KEY));

        call(PHOTOS);
        click(AlertDialog.BUTTON_POSITIVE);
        answer(PackageManager.PERMISSION_DENIED);
        // The second photo refusal is flagged even though a camera refusal came in between, so the
        // count is kept for each action.
        assertEquals(permission + REFUSED, reports.get(5)[1]);
        assertEquals(true, extra(5).get(SETTING_KEY));
    }

    @Test
    public void settingsActionOpensTheAppDetailsScreen() {
        call(SETTINGS);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), opened.getData());
        // Settings reports only once, at once, with SUCCESS alone and null extras.
        assertEquals(1, reports.size());
        assertEquals(true, reports.get(0)[0]);
        assertEquals(SUCCESS, reports.get(0)[1]);
        assertNull(reports.get(0)[2]);
    }

    @Test
    public void cancelOnThePromptReportsNothingAndRequestsNothing() {
        call(CAMERA);
        click(AlertDialog.BUTTON_NEGATIVE);
        // Cancel must add no report and start no permission request.
        assertTrue(reports.isEmpty());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
