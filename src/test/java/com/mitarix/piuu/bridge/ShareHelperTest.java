/*
 * Robolectric tests of the share handler reached through BridgeRegistry, with two installed apps
 * that accept text and image sends. Each call passes a type, message, title, package and activity
 * filters and an image path, then reads the next started activity, which should be a chooser
 * around an ACTION_SEND. The tests check the excluded components, the chooser's result sender that
 * leads to a report, content Uris for image files, and that bad images or, before Nougat, a filter
 * that leaves no app start nothing.
 */
package com.mitarix.piuu.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcelable;

import com.mitarix.piuu.CoreActivity;
import com.mitarix.piuu.TestHosts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.crypto.StringDecryptor;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    static final String TYPE = StringDecryptor.decryptSafe("346f6d544c6225284a5d44e553765268");
    static final String MESSAGE = StringDecryptor.decryptSafe("a7f454e7a370b74b8ebefcc0acb263bb");
    static final String TITLE = StringDecryptor.decryptSafe("a8a345243c0b87d2b688806d6d98a086");
    static final String PACKAGE_FILTER = StringDecryptor.decryptSafe("05c8cc18fcbcce77deb2e740629ee16d");
    static final String ACTIVITY_FILTER = StringDecryptor.decryptSafe("af426ff5300d7971f3d9aa41d0ba3c10");
    static final String IMAGE = StringDecryptor.decryptSafe("9ab849118817773cf38ade22fd2f8e06");
    static final String HTML_TYPE = StringDecryptor.decryptSafe("c9049e118be6cfe428d6bd6d78c3a755");
    static final String TEXT_TYPE = StringDecryptor.decryptSafe("d8bd9e1c8dcab4ea984c49c5fbdfbdfb");
    static final String IMAGE_TYPE = StringDecryptor.decryptSafe("0c51d13a5349cdef06117c406c1edce1");
    static final String SUCCESS = StringDecryptor.decryptSafe("730ae289640a846e1c7717dd02cfcf45");
    static final String NAME = StringDecryptor.decryptSafe("85a8040d9efeaf3f11603e1e969c45ba");

    /**
     * Filters name one app by package or by activity class, so the other app is excluded.
     */
    static final ComponentName ONE = new ComponentName("org.example.one", "org.example.one.ShareActivity");
    static final ComponentName TWO = new ComponentName("org.example.two", "org.example.two.SendActivity");

    private Application app;
    private ActivityController<CoreActivity> game;
    private final List<Object[]> reports = new ArrayList<>();

    @Before
    public void installShareApps() throws Exception {
        // Runs before the activity starts, so FileProvider roots resolved later use this test's
        // folders.
        TestHosts.resetFileProviderRoots();
        game = Robolectric.buildActivity(CoreActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        // The loop variable hides the app field, which is why the field is reached through
        // this.app in the loop.
        for (ComponentName app : new ComponentName[]{ONE, TWO}) {
            shadowOf(this.app.getPackageManager()).addActivityIfNotPresent(app);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Both data types let each app match text sends and image sends.
            filter.addDataType("text/*");
            filter.addDataType("image/*");
            shadowOf(this.app.getPackageManager()).addIntentFilterForActivity(app, filter);
        }
    }

    /**
     * Tests pass "" for an unused filter or image; the result is the activity the call started, or
     * null if none.
     */
    private Intent share(String type, String packages, String activities, String image) {
        Map<String, Object> params = new HashMap<>();
        params.put(TYPE, type);
        params.put(MESSAGE, "hello from the game");
        params.put(TITLE, "Share with");
        params.put(PACKAGE_FILTER, packages);
        params.put(ACTIVITY_FILTER, activities);
        params.put(IMAGE, image);
        BridgeRegistry.getInstance().call(BridgeRegistry.SHARE, params,
                (success, message, extra) -> reports.add(new Object[]{success, message, extra}));
        return shadowOf(app).getNextStartedActivity();
    }

    private static Intent target(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped send intent is held in the chooser's EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static Parcelable[] excluded(Intent chooser) {
        return chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS);
    }

    @Test
    public void textShareOpensChooserAndReportsTheChosenApp() throws Exception {
        Intent chooser = share(TEXT_TYPE, "", "", "");
        Intent send = target(chooser);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("hello from the game", send.getStringExtra(Intent.EXTRA_TEXT));
        // Without filters, the exclude array is present but empty, and nothing is reported until
        // the user picks an app.
        assertEquals(0, excluded(chooser).length);
        assertTrue(reports.isEmpty());

        // The chooser covers the game, then tells which app the user took.
        game.pause();
        // Sending the chooser's result IntentSender with EXTRA_CHOSEN_COMPONENT acts like the
        // system naming the picked app. ShareReceiver gets it and passes it to its listener, which
        // makes the report.
        IntentSender callback = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        callback.sendIntent(app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, TWO), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reports.size());
        assertEquals(true, reports.get(0)[0]);
        assertEquals(SUCCESS, reports.get(0)[1]);
        // The picked app's package name comes back in the extras under NAME.
        assertEquals(TWO.getPackageName(), ((Map<?, ?>) reports.get(0)[2]).get(NAME));

        // The HTML type still goes out as a plain ACTION_SEND with the message in EXTRA_TEXT.
        Intent html = target(share(HTML_TYPE, "", "", ""));
        assertEquals(Intent.ACTION_SEND, html.getAction());
        assertEquals("hello from the game", html.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void filtersExcludeOtherAppsAndASingleTargetReportsAtOnce() {
        // Keeping only TWO's package excludes ONE. With a single app left there is nothing to wait
        // for, so SUCCESS with null extras is reported at once.
        Intent chooser = share(TEXT_TYPE, TWO.getPackageName(), "", "");
        assertArrayEquals(new Parcelable[]{ONE}, excluded(chooser));
        assertEquals(1, reports.size());
        assertEquals(true, reports.get(0)[0]);
        assertEquals(SUCCESS, reports.get(0)[1]);
        assertNull(reports.get(0)[2]);

        // Filtering by ONE's activity class excludes TWO and again reports at once, which makes
        // two reports.
        chooser = share(TEXT_TYPE, "", ONE.getClassName(), "");
        assertArrayEquals(new Parcelable[]{TWO}, excluded(chooser));
        assertEquals(2, reports.size());

        chooser = share(TEXT_TYPE, "", "", "");
        assertEquals(0, excluded(chooser).length);
        // Without filters, the count stays at 2, because that report waits for the chooser's
        // result.
        assertEquals(2, reports.size());
    }

    @Test
    public void imageShareSendsAReadableContentUri() throws Exception {
        File picture = new File(app.getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40x30 PNG is written so the image path holds something that decodes.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent chooser = share(IMAGE_TYPE, TWO.getPackageName(), "", picture.getPath());
        assertArrayEquals(new Parcelable[]{ONE}, excluded(chooser));
        Intent send = target(chooser);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // No explicit component is set, so the send reaches whichever app is picked in the
        // chooser.
        assertNull(send.getComponent());
        // Read permission is granted on the intent so the picked app can open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The Uri's authority must match the provider authority that the test reads through
        // decryptSafe.
        assertEquals(StringDecryptor.decryptSafe("dbd4ad0fbb7a1366bb3a249db4e87f8d793c7d81c4c4c6b171dfa43dade66961"), stream.getAuthority());
        // Opening the stream through the app's own resolver proves the provider maps the Uri back
        // to the file.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertNotNull(in);
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unreadableImageSharesNothing() throws Exception {
        // A missing file starts no activity.
        assertNull(share(IMAGE_TYPE, "", "", new File(app.getFilesDir(), "missing.png").getPath()));
        File notes = new File(app.getFilesDir(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a picture".getBytes());
        }
        assertNull(share(IMAGE_TYPE, "", "", notes.getPath()));
        // Sharing the same bad image again still starts nothing and adds no report.
        assertNull(share(IMAGE_TYPE, "", "", notes.getPath()));
        assertTrue(reports.isEmpty());
    }

    @Test
    public void beforeNougatAFilterThatLeavesNoAppSharesNothing() {
        // Forces SDK_INT to M to take the pre-Nougat path; the finally block sets it to
        // VANILLA_ICE_CREAM even if an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            // A package filter that matches neither installed app leaves no target, so no chooser
            // starts and nothing is reported.
            assertNull(share(TEXT_TYPE, "org.example.none", "", ""));
            assertTrue(reports.isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }
}
