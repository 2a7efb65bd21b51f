/*
 * Robolectric tests of the game activity started as from the home screen. They cover the splash
 * layout and its two timed texts, and the device id that is stored in preferences and given to the
 * tracker. They also check that the share receiver is registered only while the activity is
 * resumed, and that a launcher copy which is not the task root finishes. The last two cover hiding
 * the splash and how orientation requests depend on the current configuration.
 */
package com.mitarix.piuu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitarix.piuu.bridge.ShareReceiver;
import com.mitarix.piuu.photo.AppsFlyerTracker;
import com.mitarix.piuu.photo.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.crypto.StringDecryptor;

@RunWith(RobolectricTestRunner.class)
public class CoreActivityTest {

    /**
     * Builds the intent the home screen sends, so the activity starts as it would from the
     * launcher.
     */
    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), CoreActivity.class.getName());
    }

    static CoreActivity launch() {
        // setup() runs create, start, post-create, resume and visible, so views exist and
        // resume-time registration has already happened.
        return Robolectric.buildActivity(CoreActivity.class, launcherIntent()).setup().get();
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), and idles the main looper on each pass so
     * posted updates run. It returns the current text whether it changed or not.
     */
    private static String waitForText(TextView text, String previous) throws InterruptedException {
        for (int i = 0; i < 100 && text.getText().toString().equals(previous); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text.getText().toString();
    }

    @Test
    public void launchShowsSplashCyclesTextAndKeepsDeviceId() throws Exception {
        CoreActivity activity = launch();
        GameApp app = (GameApp) activity.getApplication();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view is expected to hold the background image at index 0 and the splash view
        // at index 1.
        ImageView splashImage = (ImageView) content.getChildAt(0);
        assertEquals(com.xnl.clh.yzv.R.drawable.splash_bg, shadowOf(splashImage.getDrawable()).getCreatedFromResId());
        SplashView splash = (SplashView) content.getChildAt(1);
        assertEquals(View.VISIBLE, splash.getVisibility());
        ImageView frames = splash.findViewById(com.xnl.clh.yzv.R.id.splash_image_view);
        assertTrue(frames.getDrawable() instanceof android.graphics.drawable.AnimationDrawable);

        TextView text = splash.findViewById(com.xnl.clh.yzv.R.id.text);
        // First waits for a text to replace the empty one, then for a second text to replace the
        // first.
        String first = waitForText(text, "");
        assertEquals(StringDecryptor.decryptSafe("a15ba00464a2bfdd675546b589995a4905816ac243208a43c26eaec29be91990"), first);
        assertEquals(StringDecryptor.decryptSafe("07a7c2f052a0e0fc8d2aca4605da1473f3c1874db1c10b19bad01a72d15c71c6"),
                waitForText(text, first));

        String deviceId = PreferencesHelper.getString(app, GameApp.prefsKey, "");
        assertFalse(deviceId.isEmpty());
        // The stored device id must also be the tracker's customer user id.
        assertEquals(deviceId, AppsFlyerTracker.customerUserId);
        // Clearing the field and running the application's onCreate again must set the same id
        // back.
        AppsFlyerTracker.customerUserId = null;
        app.onCreate();
        assertEquals(deviceId, AppsFlyerTracker.customerUserId);
    }

    @Test
    public void shareReceiverIsRegisteredOnlyWhileResumed() {
        ActivityController<CoreActivity> controller =
                Robolectric.buildActivity(CoreActivity.class, launcherIntent()).setup();
        // The receiver is matched by identity with the holder's shared instance.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver == ShareReceiver.ReceiverHolder.instance));
        // After pause, that instance must no longer be registered.
        controller.pause();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver == ShareReceiver.ReceiverHolder.instance));
    }

    @Test
    public void duplicateLauncherInstanceFinishesItself() {
        ActivityController<CoreActivity> controller = Robolectric.buildActivity(CoreActivity.class, launcherIntent());
        // The activity is marked as not the task root before onCreate, which is where it must
        // notice the duplicate and finish.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        assertTrue(controller.get().isFinishing());

        // A launch that is the task root must keep running.
        CoreActivity root = Robolectric.buildActivity(CoreActivity.class, launcherIntent()).create().get();
        assertFalse(root.isFinishing());
    }

    @Test
    public void hideSplashHidesBothSplashViews() {
        CoreActivity activity = launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        activity.hideSplash();
        // Idling lets any hide work posted to the main looper finish before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, content.getChildAt(0).getVisibility());
        assertEquals(View.GONE, content.getChildAt(1).getVisibility());
    }

    @Test
    public void requestOrientationAsksForSensorModesAndKeepsTheCurrentOne() {
        CoreActivity activity = launch();
        activity.requestOrientation(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        activity.requestOrientation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

        // The device turned to landscape by itself: asking for landscape changes nothing.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Copies the current configuration with only the orientation changed, and delivers it so
        // the activity sees the device as landscape.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        activity.requestOrientation(true);
        // With the device already in landscape, a landscape request leaves the orientation
        // unspecified, but a portrait request still sets sensor portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        activity.requestOrientation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    }
}
