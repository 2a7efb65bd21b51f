/*
 * Robolectric tests that drive PhotoCapture through its camera and album flows on a real
 * CoreActivity, with a fake media store registered in place of the system one. Each test starts a
 * capture, reads the intent PhotoCapture launched, writes image bytes into that intent's output
 * Uri, then delivers the result so that the next step, a crop request or the final callback, can
 * be checked. The callback passed to startCapture only appends the delivered path to photos, so
 * its size counts how many results reached the caller.
 */
package com.mitarix.piuu.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.mitarix.piuu.CoreActivity;
import com.mitarix.piuu.TestHosts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.crypto.StringDecryptor;

@RunWith(RobolectricTestRunner.class)
public class PhotoCaptureTest {

    /** Plays the host's media store: a row's file is the path it was given, else its name in the pictures folder. */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * Rows keyed by id; with no deletes, ids run 1, 2, 3 because each new id is the current
         * size plus one.
         */
        private final Map<Long, ContentValues> rows = new HashMap<>();

        private File fileOf(Uri uri) {
            // An id with no row makes rows.get return null, so this throws a NullPointerException.
            return new File(rows.get(ContentUris.parseId(uri)).getAsString(MediaStore.MediaColumns.DATA));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // DATA is filled only when the caller gave none; a DISPLAY_NAME of "picked.jpg" maps
            // to picked.jpg in the app's pictures folder, which the album test rebuilds by hand.
            if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
                row.put(MediaStore.MediaColumns.DATA, new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
            }
            long id = rows.size() + 1;
            rows.put(id, row);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Builds exactly one row whose columns follow the projection order; a column the row
            // lacks comes back as null.
            MatrixCursor cursor = new MatrixCursor(projection);
            ContentValues row = rows.get(ContentUris.parseId(uri));
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The mode string, such as "w" from openOutputStream, is parsed so that writePicture
            // and writeBytes land in the row's backing file.
            return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private CoreActivity activity;
    private final List<String> photos = new ArrayList<>();

    @Before
    public void launch() throws Exception {
        TestHosts.resetFileProviderRoots();
        // Registering under MediaStore.AUTHORITY sends every resolver call on media Uris in these
        // tests to MediaStoreHost.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(CoreActivity.class).setup().get();
        // Runs after setup() because PhotoCapture is handed the live activity.
        PhotoCapture.getInstance().initialize(activity);
    }

    private void start(int mode, int size, boolean crop) {
        // The one size serves as both width and height, with quality 80; a size of 0 is passed in
        // the no-resize test.
        PhotoCapture.getInstance().startCapture(mode, size, size, 80, crop,
                (path, preview, code) -> photos.add(path));
    }

    /** The host app answers the request; a second passes first, as it does for a user. */
    private ShadowActivity.IntentForResult answer(ShadowActivity.IntentForResult request, Intent data) throws InterruptedException {
        // Polls every 20 ms until the whole-second value of the clock changes, so up to about one
        // second passes.
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) Thread.sleep(20);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        // Gives the next request PhotoCapture started in reply, or null when it started none.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void writePicture(Uri uri, int size) throws Exception {
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            // A blank size-by-size bitmap compressed as JPEG at quality 90; the tests write 300 or
            // 200 so the picture is larger than the requested 64.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private void writeBytes(Uri uri, int count) throws Exception {
        byte[] bytes = new byte[count];
        // The fixed seed makes the same bytes on every run; they are not a decodable image.
        new Random(7).nextBytes(bytes);
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        }
    }

    private static Uri output(ShadowActivity.IntentForResult request) {
        return request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    @Test
    public void cameraPhotoIsCroppedAndTheScaledCopyReachesTheCallback() throws Exception {
        // Mode 1 starts the camera request, code 2, whose output Uri belongs to PhotoCapture's
        // file provider.
        start(1, 64, true);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, camera.requestCode);
        assertEquals(PhotoCapture.authority, output(camera).getAuthority());
        writePicture(output(camera), 300);

        ShadowActivity.IntentForResult crop = answer(camera, null);
        assertEquals(3, crop.requestCode);
        assertEquals(StringDecryptor.decryptSafe("16156354c8611c50290696e0320bba7169f8cd2e355b2ce24c99f86577449cf0"), crop.intent.getAction());
        // The crop request must carry the requested size 64 in this extra; an absent extra reads
        // as 0 and fails.
        assertEquals(64, crop.intent.getIntExtra(StringDecryptor.decryptSafe("acbf1c04a4303f3d3abb9d1c23e7afe8"), 0));
        writePicture(output(crop), 200);
        // The display name that PhotoCapture reports for the crop output is used as a file path,
        // so its deletion can be checked afterward.
        File cropped = new File(PhotoCapture.queryDisplayName(activity, output(crop)));

        answer(crop, new Intent());
        assertEquals(1, photos.size());
        // The 200 px crop result is scaled down to 64 by 64 before reaching the callback.
        Bitmap copy = BitmapFactory.decodeFile(photos.get(0));
        assertEquals(64, copy.getWidth());
        assertEquals(64, copy.getHeight());
        assertTrue(photos.get(0).startsWith(PhotoCapture.storageDir));
        assertFalse(cropped.exists());
    }

    @Test
    public void albumPickIsResolvedThroughTheMediaStoreAndCropped() throws Exception {
        // Mode 2 opens the picker, code 1, aimed at the external images collection.
        start(2, 64, true);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());

        ContentValues picked = new ContentValues();
        picked.put(MediaStore.MediaColumns.DISPLAY_NAME, "picked.jpg");
        Uri row = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picked);
        writePicture(row, 300);
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picked.jpg");

        ShadowActivity.IntentForResult crop = answer(picker, new Intent().setData(row));
        assertEquals(3, crop.requestCode);
        // The crop must be fed a FileProvider Uri for the file behind the picked row's DATA
        // column, not the media Uri itself.
        assertEquals(FileProvider.getUriForFile(activity, PhotoCapture.authority, file), crop.intent.getData());
    }

    @Test
    public void withoutSizeOrCropALargePictureIsSavedAgainAndAnOversizedOneRefused() throws Exception {
        start(1, 0, false);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        try (OutputStream out = activity.getContentResolver().openOutputStream(output(camera))) {
            // Random noise compresses poorly, so 900 × 900 = 810,000 pixels make a large PNG.
            java.awt.image.BufferedImage noise = new java.awt.image.BufferedImage(900, 900, java.awt.image.BufferedImage.TYPE_INT_RGB);
            Random random = new Random(3);
            for (int y = 0; y < 900; y++) for (int x = 0; x < 900; x++) noise.setRGB(x, y, random.nextInt());
            javax.imageio.ImageIO.write(noise, "png", out);
        }
        // With no size and no crop, no crop request follows the camera result.
        assertEquals(null, answer(camera, null));
        assertEquals(1, photos.size());
        File saved = new File(photos.get(0));
        assertTrue(saved.exists());
        assertEquals(new File(PhotoCapture.storageDir), saved.getParentFile());
        // The picture is saved again under a new name in storageDir.
        assertNotEquals(output(camera).getLastPathSegment(), saved.getName());

        start(1, 0, false);
        camera = shadowOf(activity).getNextStartedActivityForResult();
        // 6 × 1024 × 1024 = 6,291,456 bytes, which PhotoCapture refuses.
        writeBytes(output(camera), 6 * 1024 * 1024);
        answer(camera, null);
        String refusal = StringDecryptor.decryptSafe("e1958e8b208a4220d44af453abe365cf6e002e611247a52ccbdb480f39e99256");
        // Waits up to 100 × 20 ms = 2 s for the refusal toast to show.
        for (int i = 0; i < 100 && !ShadowToast.showedToast(refusal); i++) Thread.sleep(20);
        assertTrue(ShadowToast.showedToast(refusal));
        // The refused picture adds no path, so the count stays at the first test's one.
        assertEquals(1, photos.size());
    }
}
