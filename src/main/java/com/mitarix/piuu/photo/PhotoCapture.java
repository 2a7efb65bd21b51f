/*
 * Runs an image flow for one Activity: startCapture launches request 2 (an intent that writes to a
 * new timestamp-named file) or request 1 (an intent on the external images collection).
 * handleActivityResult then sends the source to launchCropIntent, which launches request 3. The
 * request 3 result is scaled into a JPEG and handed to the PhotoCallback. initialize must run
 * first, since it sets the activity and the static storageDir and authority that later calls read.
 * Between calls, the fields outputFile and outputUri carry the working file and crop target, while
 * output size and the crop flag live in static fields.
 */
package com.mitarix.piuu.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.crypto.StringDecryptor;
import app.util.Defaults;
import listener.PhotoCallback;

/**
 * Flow state lives in one shared object from getInstance, so a later initialize or startCapture
 * replaces the activity, callback and working file used by an earlier one.
 */
public class PhotoCapture {

    private static PhotoCapture instance = null;

    /**
     * Each decodeTextN method is a plain pass-through to StringDecryptor.decryptSafe; they differ
     * only in name, and callers mix them with direct decryptSafe calls for the same purpose.
     */
    public static String decodeText1(String text) {
        return StringDecryptor.decryptSafe(text);
    }

    public static void closeStream(FileOutputStream stream) throws IOException {
        stream.close();
    }

    public static String decodeText2(String text) {
        return StringDecryptor.decryptSafe(text);
    }

    public static void startActivityForResultSafe(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static int getBitmapHeight(Bitmap bitmap) {
        return bitmap.getHeight();
    }

    public static void requestCropLaunch(PhotoCapture capture, Uri uri) {
        capture.launchCropIntent(uri);
    }

    public static String toPathString(StringBuilder builder) {
        return builder.toString();
    }

    public static String saveBitmapAsPath(Bitmap bitmap, int quality, int rotation) {
        return saveBitmap(bitmap, quality, rotation);
    }

    public static String resolveUriPath(Uri uri, Context context) {
        return queryDataPath(uri, context);
    }

    /**
     * Target size in pixels for the crop extras and for scaling the crop result. startCapture
     * overwrites both, and a zero in either makes isValidOutput false, which skips cropping
     * entirely.
     */
    public static int outputWidth = 110;
    public static int outputHeight = 110;
    /**
     * Sent as crop extras by launchCropIntent; when both are 1 and the manufacturer check matches,
     * fixed values are sent in their place.
     */
    public static int cameraMode = 1;
    public static int cameraFacing = 1;
    /**
     * Read only when the output size is invalid: false then returns the source file to the
     * callback, recompressed if it is over 1 MiB.
     */
    private static boolean cropEnabled = true;
    private Activity activity;
    /**
     * Source image for cropping: set by startCapture mode 1 to the new file or by a request 1
     * result, then read by launchCropIntent.
     */
    private File outputFile;
    /**
     * Crop target written by launchCropIntent and read when request 3 returns.
     */
    private Uri outputUri;
    private PhotoCallback callback;

    /**
     * Never assigned in this class, so it stays 1 and the multiply in startCapture and the divide
     * in handleActivityResult cancel out.
     */
    private static int densityScale = 1;

    /**
     * Set by initialize and static, so every caller sees the values from the most recent
     * initialize; storageDir is the folder every saved image goes into.
     */
    public static String authority = "";
    public static String storageDir = "";

    /**
     * Creates the object on first call; later calls return the same one.
     */
    public static PhotoCapture getInstance() {
        if (instance == null) instance = new PhotoCapture();
        return instance;
    }

    public static String decodeText3(String encoded) {
        return StringDecryptor.decryptSafe(encoded);
    }

    public static boolean fileExists(File file) {
        return file.exists();
    }

    public static Bitmap decodeBitmapFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static String toPackageKey(StringBuilder builder) {
        return builder.toString();
    }

    public static StringBuilder appendObject(StringBuilder builder, Object value) {
        return builder.append(value);
    }

    public static String formatName(Bitmap.CompressFormat format) {
        return format.toString();
    }

    public static String decodeText4(String encoded) {
        return StringDecryptor.decryptSafe(encoded);
    }

    public static String decodeText5(String encoded) {
        return StringDecryptor.decryptSafe(encoded);
    }

    public static StringBuilder appendText(StringBuilder builder, String value) {
        return builder.append(value);
    }

    public static ContentResolver contentResolverOf(Context context) {
        return context.getContentResolver();
    }

    public static StringBuilder appendPart(StringBuilder builder, String value) {
        return builder.append(value);
    }

    public static String decodeText6(String encoded) {
        return StringDecryptor.decryptSafe(encoded);
    }

    public static String formatDate(SimpleDateFormat format, Date date) {
        return format.format(date);
    }

    public static String decodeText7(String encoded) {
        return StringDecryptor.decryptSafe(encoded);
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static String decodeText8(String encoded) {
        return StringDecryptor.decryptSafe(encoded);
    }

    public static boolean stringEquals(String owner, Object value) {
        return owner.equals(value);
    }

    public static void putValue(ContentValues values, String key, String value) {
        values.put(key, value);
    }

    public static String decodeText9(String encoded) {
        return StringDecryptor.decryptSafe(encoded);
    }

    public static void showToastFor(PhotoCapture capture, Context context, String message) {
        capture.showToastOnThread(context, message);
    }

    public static String decodeText10(String encoded) {
        return StringDecryptor.decryptSafe(encoded);
    }

    public static Intent putParcelableExtra(Intent intent, String key, Parcelable value) {
        return intent.putExtra(key, value);
    }

    public static boolean directoryExists(File file) {
        return file.exists();
    }

    public static String decodeText11(String encoded) {
        return StringDecryptor.decryptSafe(encoded);
    }

    public static boolean moveCursorToFirst(Cursor cursor) {
        return cursor.moveToFirst();
    }

    public static boolean containsText(String owner, CharSequence value) {
        return owner.contains(value);
    }

    public static boolean containsSequence(String owner, CharSequence value) {
        return owner.contains(value);
    }

    public static String decodeText12(String encoded) {
        return StringDecryptor.decryptSafe(encoded);
    }

    public static String decodeText13(String encoded) {
        return StringDecryptor.decryptSafe(encoded);
    }

    public static String decodeText14(String encoded) {
        return StringDecryptor.decryptSafe(encoded);
    }

    public static String decodeText15(String encoded) {
        return StringDecryptor.decryptSafe(encoded);
    }

    public static Intent putIntExtra(Intent intent, String key, int value) {
        return intent.putExtra(key, value);
    }

    public static void notifyCallback(PhotoCallback callback, String result, String preview, int code) {
        callback.onPhotoResult(result, preview, code);
    }

    public static Intent putStringExtra(Intent intent, String key, String value) {
        return intent.putExtra(key, value);
    }

    public static ContentResolver appResolver(Context context) {
        return context.getContentResolver();
    }

    public static Intent putBooleanExtra(Intent intent, String key, boolean value) {
        return intent.putExtra(key, value);
    }

    public static Bitmap rotateBitmapBy(Bitmap bitmap, int rotation) {
        return rotateBitmap(bitmap, rotation);
    }

    public static void flushStream(FileOutputStream stream) throws IOException {
        stream.flush();
    }

    public static boolean compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, OutputStream stream) {
        return bitmap.compress(format, quality, stream);
    }

    public static Uri fileUriOf(File file) {
        return Uri.fromFile(file);
    }

    public static File absoluteFileOf(File file) {
        return file.getAbsoluteFile();
    }

    public static Uri toFileUri(File file) {
        return Uri.fromFile(file);
    }

    public static String decodeText16(String encoded) {
        return StringDecryptor.decryptSafe(encoded);
    }

    public static StringBuilder appendName(StringBuilder builder, String value) {
        return builder.append(value);
    }

    public static boolean isFileReady(File file) {
        return file.exists();
    }

    public static String toFilePath(StringBuilder builder) {
        return builder.toString();
    }

    public static Intent setDataAndTypeOn(Intent intent, Uri uri, String type) {
        return intent.setDataAndType(uri, type);
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }

    public static ContentResolver activityContentResolver(Activity activity) {
        return activity.getContentResolver();
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public static String filePathOf(File file) {
        return file.getPath();
    }

    public static boolean makeDirectory(File file) {
        return file.mkdirs();
    }

    public static int getWidthOf(Bitmap bitmap) {
        return bitmap.getWidth();
    }

    public static int getBitmapWidth(Bitmap bitmap) {
        return bitmap.getWidth();
    }

    /**
     * Decodes the file at full size into a mutable bitmap, then scales and saves it through
     * scaleBitmap. Returns the new JPEG path, or null when the file can't be decoded;
     * handleActivityResult passes that null to the callback unchanged.
     */
    public static String decodeScaled(String path, float width, float height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            return scaleBitmap(bitmap, width, height);
        }
        return null;
    }

    public static Intent putFlagExtra(Intent intent, String key, boolean value) {
        return intent.putExtra(key, value);
    }

    public static String getFilePath(File file) {
        return file.getPath();
    }

    /**
     * Takes the size from available() on a new FileInputStream, which for a local file is its
     * remaining byte count. A missing file or any error gives 0, which passes both size checks in
     * launchCropIntent.
     */
    public static long getFileLength(File file) {
        long size = 0;
        try {
            if (file.exists()) {
                FileInputStream inputStream = new FileInputStream(file);
                size = inputStream.available();
                inputStream.close();
            }
        } catch (Exception ignored) {
        }
        return size;
    }

    public static void deleteMediaFor(PhotoCapture capture, String path) {
        capture.deleteFromGallery(path);
    }

    /**
     * Reads one column, decrypted at runtime, from the first row for the URI. The same column is
     * used by queryDataPath and by the row inserted in launchCropIntent. Returns null when the
     * query gives no row.
     */
    public static String queryDisplayName(Context context, Uri uri) {
        String column;
        column = StringDecryptor.decryptSafe("a8a30dca17b9652c9d0ad742484709bb");
        ContentResolver resolver = appResolver(context);
        Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null);
        if (moveCursorToFirst(cursor)) {
            int column_index = cursor.getColumnIndexOrThrow(column);
            String name = cursor.getString(column_index);
            cursor.close();
            return name;
        } else {
            return null;
        }
    }

    /**
     * Does the same column lookup but swallows any error, such as a null cursor or missing column,
     * and returns the empty string. Callers treat empty as failure. try-with-resources closes the
     * cursor.
     */
    public static String queryDataPath(Uri uri, Context context) {
        String path = "";
        String[] projection = {decodeText2("a8a30dca17b9652c9d0ad742484709bb")};
        try (Cursor cursor = contentResolverOf(context).query(uri, projection, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(projection[0]));
        } catch (Exception ignored) {
        }
        return path;
    }

    /**
     * Halves both sides once when either is at least 4096, e.g. 5000 x 3000 becomes 2500 x 1500.
     * One pass can leave a side above the limit, as 10000 becomes 5000. Null passes through.
     */
    private static Bitmap limitBitmapSize(Bitmap bitmap) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width >= 4096 || height >= 4096) {
                Matrix matrix = new Matrix();
                float sx = 0.5f;
                float sy = 0.5f;
                matrix.postScale(sx, sy);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                return bitmap;
            }
        }
        return bitmap;
    }

    /**
     * Scales the bitmap to the requested box and saves it as a JPEG, returning the saved path.
     */
    private static String scaleBitmap(Bitmap bitmap, float width, float height) {
        int bitmap_width = getWidthOf(bitmap);
        int bitmap_height = bitmap.getHeight();
        float sx = bitmap_width;
        float sy = bitmap_height;

        float zoomScaleW = 1.0f;
        float zoomScaleH = 1.0f;

        // Landscape or square bitmaps scale their width by height and their height by width, so
        // the box turns with the image. For example, 2000 x 1000 with width 100 and height 200
        // gives factors 0.1 and 0.1 and a 200 x 100 result, while portrait 1000 x 2000 gives 100 x
        // 200. The factors are independent, so the aspect ratio holds only when the box matches
        // it.
        if (sx / sy >= 1.0f) {
            zoomScaleW = height / sx;
            zoomScaleH = width / sy;
        } else {
            zoomScaleW = width / sx;
            zoomScaleH = height / sy;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(zoomScaleW, zoomScaleH);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap_width, bitmap_height, matrix, true);
        // Quality 100 and no rotation; saveBitmap may still halve the bitmap and picks a timestamp
        // name in storageDir.
        return saveBitmapAsPath(bitmap, 100, 0);
    }

    /**
     * createBitmap sizes the result to hold the whole rotated image, so 90 degrees swaps width and
     * height. Null passes through.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, getBitmapWidth(bitmap), getBitmapHeight(bitmap), matrix, true);
        }
        return bitmap;
    }

    /**
     * Rotation runs before the size limit, so the 4096 check sees the rotated dimensions. Write
     * errors are swallowed and the path is returned whether or not the JPEG was written.
     */
    private static String saveBitmap(Bitmap bitmap, int quality, int degree) {
        File dir = new File(storageDir);
        // Recreates storageDir in case it was removed after initialize.
        if (!isFileAvailable(dir)) {
            makeDirectory(dir);
        }

        String name;
        FileOutputStream outputStream = null;

        Bitmap rotatedBitmap = degree != 0 ? rotateBitmapBy(bitmap, degree) : bitmap;
        rotatedBitmap = limitBitmapSize(rotatedBitmap);

        name = createTimestampName();
        File file = new File(dir, name);
        try {
            try {
                outputStream = new FileOutputStream(file);
                compressBitmap(rotatedBitmap, Bitmap.CompressFormat.JPEG, quality, outputStream);
                flushStream(outputStream);
            } catch (FileNotFoundException fnfe) {
                Defaults.noOp();
            } catch (IOException ioe) {
                Defaults.noOp();
            }
        } finally {
            // Closing sits in finally so the stream is released even when an earlier write step
            // throws.
            if (outputStream != null) {
                try {
                    closeStream(outputStream);
                } catch (IOException ioe) {
                    Defaults.noOp();
                }
            }
        }

        return file.getPath();
    }

    /**
     * Joins the current time, formatted with a decrypted pattern, and a decrypted suffix. The name
     * depends only on the clock; launchCropIntent deletes any file of the same name before
     * creating its target.
     */
    private static String createTimestampName() {
        long ts = nowMillis();
        SimpleDateFormat date_format = new SimpleDateFormat(decodeText3("21fc2fda3878bc1374637f06f5c1eee4"));
        Date d = new Date(ts);
        String time = formatDate(date_format, d);

        StringBuilder builder = new StringBuilder();
        builder.append(time);
        builder.append(StringDecryptor.decryptSafe("a0ea3656ade054328cf14cfe7e0c61fc"));

        return toFileName(builder);
    }

    public static String toFileName(StringBuilder builder) {
        return builder.toString();
    }

    public static boolean isFileAvailable(File file) {
        return file.exists();
    }

    /**
     * Zero in either dimension sends launchCropIntent down its no-crop branch.
     */
    private static boolean isValidOutput() {
        return outputWidth != 0 && outputHeight != 0;
    }

    /**
     * Removes the path's row from the external images collection using a selection built from a
     * decrypted prefix, the raw path and a closing single quote. It then rescans the path and
     * deletes the file. It uses the activity field, so initialize must have run, and any exception
     * silently skips the remaining steps.
     */
    private void deleteFromGallery(String path) {
        try {
            Uri externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = activityResolver(activity);
            StringBuilder where = new StringBuilder();
            where.append(decodeText5("e4363a6a34b5cbfb06065af65eaf0792"));
            appendString(where, path);
            resolver.delete(externalContentUri, where.append("'").toString(), null);
            notifyMediaScanned(activity, path);
            deleteFile(new File(path));
        } catch (Exception e) {
        }
    }

    public static ContentResolver activityResolver(Activity activity) {
        return activity.getContentResolver();
    }

    public static String uriToText(Uri uri) {
        return uri.toString();
    }

    public static StringBuilder appendString(StringBuilder builder, String value) {
        return builder.append(value);
    }

    /**
     * Must be called before startCapture or any result handling, because it sets the activity and
     * builds the shared storage folder and provider authority.
     */
    public void initialize(Activity context) {
        activity = context;

        StringBuilder storage_builder = new StringBuilder();
        // append(Object) writes the text null if getExternalFilesDir returns null, so storageDir
        // then becomes a relative path.
        appendObject(storage_builder, context.getExternalFilesDir(null));
        storageDir = storage_builder.append(File.separator).append(decodeText11("b05f0f04a42fa928c084971e04c3ccaa")).toString();
        File storageFile = new File(storageDir);
        if (!isFileReady(storageFile)) storageFile.mkdirs();

        String packageName = activity.getPackageName();
        StringBuilder authority_builder = new StringBuilder();
        appendText(authority_builder, packageName);

        // The authority is the package name plus a decrypted suffix. FileProvider.getUriForFile
        // throws unless it matches a provider configured for these paths.
        authority = toPackageKey(authority_builder.append(StringDecryptor.decryptSafe("f5c6191079f7c6a4472485edc66363a8")));

    }

    /**
     * Records the callback, output size and crop flag, then starts request 2 for mode 1 or request
     * 1 for mode 2. Any other mode sets the fields and starts nothing.
     */
    public void startCapture(int mode, int width, int height, int quality, boolean crop, PhotoCallback cb) {
        callback = cb;

        // With densityScale at 1 the size is stored as given, e.g. 300 x 200 stays 300 x 200.
        outputWidth = width * densityScale;
        outputHeight = height * densityScale;
        cropEnabled = crop;

        Intent intent;
        File tempFile;
        String fileName;
        // This local shadows the outputUri field, so the field keeps whatever launchCropIntent
        // last stored.
        Uri outputUri;

        switch (mode) {
            case 1:
                fileName = createTimestampName();
                StringBuilder path_builder = new StringBuilder();
                path_builder.append(storageDir);
                appendPart(path_builder, File.separator);
                appendName(path_builder, fileName);
                String path = toFilePath(path_builder);
                tempFile = new File(path);
                outputFile = tempFile;

                // From API 24 a file URI passed to another app in an intent throws
                // FileUriExposedException, so a FileProvider content URI is used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    outputUri = getUriForFile(activity, authority, tempFile);
                } else {
                    outputUri = Uri.fromFile(tempFile);
                }
                intent = new Intent();
                intent.setAction(StringDecryptor.decryptSafe("c8b3fb8c4268102227b317f99043f36f5bda035a15121e4d8aaa298dc07fd145454f5cea55d533aa4077587f692ce9ae"));
                intent.putExtra(StringDecryptor.decryptSafe("890165077143c7d2cab7ff9ed0f7734d"), outputUri);
                // Request code 2 is what handleActivityResult maps to cropping the file just
                // named.
                activity.startActivityForResult(intent, 2);
                break;
            case 2:
                // Request code 1 is handled as a picked image whose URI comes back in the result
                // data.
                intent = new Intent(decodeText7("bd9dbd5ba007b380df72a526039612a07a9ddf601e5884b7e6240443e511b862"), null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, StringDecryptor.decryptSafe("ce04fbb9fe4bf45eb663c53434a7d2a4"));
                startActivityForResultSafe(activity, intent, 1);
                break;
        }
    }

    /**
     * Handles only RESULT_OK; cancelled or failed results of any request are ignored, and the
     * callback is not called.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        int build_version = Build.VERSION.SDK_INT;
        Context context = activity;

        switch (resultCode) {
            case Activity.RESULT_OK:
                String path;
                switch (requestCode) {
                    case 3:
                        // A null result for request 3 ends here, before the crop output is read.
                        if (data == null) return;

                        if (outputUri != null) {
                            // On API 30 and up, outputUri is a media store row, so the path is
                            // read from its column. Earlier, it is a file URI whose path is the
                            // file itself.
                            if (build_version >= Build.VERSION_CODES.R) {
                                path = queryDisplayName(context, outputUri);
                            } else {
                                path = outputUri.getPath();
                            }

                            new File(path);

                            // Dividing by densityScale undoes the multiply in startCapture, so the
                            // crop result is scaled to the size the caller asked for.
                            String fileName = decodeScaled(path, outputWidth / densityScale, outputHeight / densityScale);
                            // The scaled copy is already saved, so the crop output and its media
                            // row are removed and only the new JPEG remains.
                            deleteMediaFor(this, path);

                            if (callback != null) {
                                notifyCallback(callback, fileName, fileName, 0);
                            }
                        }
                        break;

                    case 2:
                        // Request 2 wrote to outputFile, set by startCapture, so the crop URI is
                        // built from that file.
                        launchCropIntent(null);
                        break;

                    case 1:
                        // data is dereferenced without a null check here, unlike request 3.
                        Uri uri = data.getData();

                        if (uri == null) return;

                        // Above API 19 the URI's full string is taken rather than its path
                        // component.
                        if (build_version > Build.VERSION_CODES.KITKAT) {
                            path = uriToText(uri);
                        } else {
                            path = uri.getPath();
                        }

                        // A path containing the decrypted marker is resolved to a real path
                        // through the media store; on failure this gives the empty string.
                        if (containsSequence(path, StringDecryptor.decryptSafe("285daefe753618d80f4d8e341e0fd9c4"))) {
                            path = resolveUriPath(uri, context);
                        }

                        // An empty path leaves outputFile unchanged and shows a message from a new
                        // thread, since this may not run where a toast can be shown.
                        if (!path.equals("")) {
                            outputFile = new File(path);
                        } else {
                            showToastOnThread(context, StringDecryptor.decryptSafe("8df1d8a5e0d0d723de887a9d2d184365fcb2e1f78c2c1d3998113b0067a516d591b8ac2e99063d449282a6d6a834bf9f"));
                        }

                        // Below API 30 the picked URI itself goes to the crop intent, even when
                        // the path was empty. From API 30, an empty path stops here; otherwise the
                        // crop uses a FileProvider URI for outputFile.
                        if (build_version < Build.VERSION_CODES.R) {
                            outputFile = new File(path);
                            requestCropLaunch(this, uri);
                            return;
                        } else if (path.equals("")) return;

                        launchCropIntent(null);
                        break;
                }

                break;
        }
    }

    /**
     * Either returns the source without cropping or sends a crop intent as request 3 with a new
     * target file. Any exception ends the method with no intent sent and no callback.
     */
    public void launchCropIntent(Uri crop_uri) {

        int build_version = Build.VERSION.SDK_INT;
        Intent intent;
        String size_key, type_key;

        try {
            // With an invalid output size, nothing is cropped. A source over 5 MiB shows a message
            // and stops. Otherwise the callback gets the source path only when crop is disabled,
            // so an enabled crop here returns with no callback.
            if (!isValidOutput()) {
                long file_size = getFileLength(outputFile);
                if (file_size > 5 * 1024 * 1024) {
                    showToastFor(this, activity, StringDecryptor.decryptSafe("e1958e8b208a4220d44af453abe365cf6e002e611247a52ccbdb480f39e99256"));
                    return;
                }
                if (!cropEnabled) {
                    String path = getFilePath(outputFile);
                    if (file_size > 1 * 1024 * 1024) {
                        Bitmap image = BitmapFactory.decodeFile(outputFile.getPath());
                        String model = Build.MODEL;
                        // Quality scales the source down toward 1 MiB: a 2 MiB file gives 1048576
                        // / 2097152 * 100 = 50, and 4 MiB gives 25.
                        int quality = (int) (1 * 1024 * 1024 / (float) file_size * 100);
                        int rotate = 0;
                        // One device model, matched by exact string, has its image turned by 90
                        // degrees before saving.
                        if (stringEquals(model, StringDecryptor.decryptSafe("70331eca0a798d8c87bc861f13e86936"))) {
                            rotate = 90;
                        }
                        path = saveBitmap(image, quality, rotate);
                    }
                    if (callback != null) {
                        notifyCallback(callback, path, path, 0);
                    }
                }
                return;
            }

            // A null argument means crop outputFile; a FileProvider URI is needed from API 24 for
            // the same reason as in startCapture.
            if (crop_uri == null) {
                if (build_version >= Build.VERSION_CODES.N) {
                    crop_uri = FileProvider.getUriForFile(activity, authority, outputFile);
                } else {
                    crop_uri = Uri.fromFile(outputFile);
                }
            }
            if (crop_uri == null) return;

            intent = new Intent(StringDecryptor.decryptSafe("16156354c8611c50290696e0320bba7169f8cd2e355b2ce24c99f86577449cf0"));
            setDataAndTypeOn(intent, crop_uri, StringDecryptor.decryptSafe("ce04fbb9fe4bf45eb663c53434a7d2a4"));

            // The grant flags let the receiving activity read and write the content URIs.
            if (build_version >= Build.VERSION_CODES.N) {
                putFlagExtra(intent, decodeText6("bd7392eb3be89d7f61da8da6d07e64b8"), false)
                        .addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            putStringExtra(intent, StringDecryptor.decryptSafe("41174210c1adca973a045df262aef9e3"), decodeText1("48862ddd4de51b88f8a8cba7e2c19b71"));

            Bitmap image = decodeBitmapFile(filePathOf(outputFile));
            size_key = decodeText8("d5da7b0249afd83b1f44394e5f2f3f5f");
            type_key = StringDecryptor.decryptSafe("18c9cdd610d074fe0603c7a23fe79e2b");

            // With both defaults at 1 and a manufacturer containing either decrypted name, fixed
            // values are sent: 9998 under type_key and 9999 under size_key. Otherwise type_key
            // gets cameraMode and size_key gets cameraFacing.
            if (cameraMode == 1 && cameraFacing == 1) {
                String manufacturer = Build.MANUFACTURER;
                if (manufacturer.contains(decodeText9("6a506640873ddd105a0897341c94facf"))
                        || containsText(manufacturer, StringDecryptor.decryptSafe("5edc40a90552509427f07c6b62229e34"))) {
                    putIntExtra(intent, type_key, 9998);
                    intent.putExtra(size_key, 9999);
                } else {
                    intent.putExtra(type_key, cameraMode).putExtra(size_key, cameraFacing);
                }
            } else {
                intent.putExtra(type_key, cameraMode).putExtra(size_key, cameraFacing);
            }
            // The output size sent here is the scaled size stored by startCapture.
            intent.putExtra(StringDecryptor.decryptSafe("acbf1c04a4303f3d3abb9d1c23e7afe8"), outputWidth).putExtra(decodeText13("d9474a5d02853faad7fb119fd7fb5003"), outputHeight);
            intent.putExtra(decodeText4("aa1372249952717b6691d01536f6deff"), false).putExtra(decodeText15("736f361b2f3a4e19edc2893d98056784"), true);
            putBooleanExtra(intent, StringDecryptor.decryptSafe("50cf03779bc4bd741e598ee8d6498a87"), true);

            Uri crop_output;

            // The cropped image goes to a file of the same name inside a folder named after it
            String fileName = createTimestampName();
            String fileDirString = toPathString(new StringBuilder().append(storageDir).append(File.separator).append(fileName));
            File file = new File(fileDirString, fileName);

            File dir = new File(fileDirString);
            try {
                if (!directoryExists(dir)) {
                    dir.mkdirs();
                }
                // A leftover file of the same name is replaced by a new empty one; IO errors are
                // swallowed, so the intent is sent anyway.
                if (fileExists(file)) {
                    file.delete();
                }
                file.createNewFile();
            } catch (IOException e) {
                Defaults.noOp();
            }

            // From API 30 the crop target is a new MediaStore row for the file created above,
            // not its file URI. The returned URI may be null if the insert fails.
            if (build_version >= Build.VERSION_CODES.R) {
                ContentValues values = new ContentValues();
                values.put(StringDecryptor.decryptSafe("a8a30dca17b9652c9d0ad742484709bb"), file.getPath());
                putValue(values, StringDecryptor.decryptSafe("b1fe830a47b4147ae529d37f80db3201"), fileName);
                values.put(decodeText12("87df1d0dddc90a4276664995efc5fa67"), decodeText14("84baa680e080155e4162fc9af6e17666"));

                ContentResolver resolver = activityContentResolver(activity);
                Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                crop_output = resolver.insert(collection, values);
            } else {
                crop_output = toFileUri(file);
            }

            // Stored in the field so the request 3 result can find the crop output; on API 30 and
            // up it is null if the insert failed.
            outputUri = crop_output;

            putParcelableExtra(intent, decodeText10("890165077143c7d2cab7ff9ed0f7734d"), outputUri);
            intent.putExtra(StringDecryptor.decryptSafe("fa43af297eccb1111e2db2c63962ee46"), formatName(Bitmap.CompressFormat.JPEG));
            // Request code 3 routes the result to the scale-and-callback branch of
            // handleActivityResult.
            activity.startActivityForResult(intent, 3);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on a new thread with its own Looper, so it can be called from a thread that has none.
     * Looper.loop keeps that thread running so the toast can be delivered, and it ends once a
     * long toast's time has passed.
     */
    private void showToastOnThread(final Context context, final String message) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                // quitSafely lets messages that are already due run before loop returns, so run
                // ends and the thread exits about 3.5 seconds after the toast.
                new Handler(Looper.myLooper()).postDelayed(Looper.myLooper()::quitSafely, 3500);
                Looper.loop();
            }
        });
        thread.start();
    }

    /**
     * From API 19 the file itself is scanned, and once the scan completes, a broadcast carries the
     * URI the scanner reports. Earlier, a single broadcast names the file's parent folder as a
     * file URI.
     */
    public static void notifyMediaScanned(Context context, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public static String decodeText17(String encoded) {
                    return StringDecryptor.decryptSafe(encoded);
                }

                public static void sendBroadcastTo(Context context, Intent intent) {
                    context.sendBroadcast(intent);
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // The broadcast is sent from the scanner's completion callback, so it fires
                    // only after the scan of path has finished.
                    Intent intent = new Intent(decodeText17("bd9dbd5ba007b380df72a526039612a034b8996c679b55829c1b312f2d1293ed6a3734327e97dcb0f5b98242c707a313"));
                    intent.setData(uri);
                    sendBroadcastTo(context, intent);
                }
            });
        } else {
            // Converts the parent folder to an absolute file URI, so the broadcast covers the
            // folder rather than the single file.
            String relPath = new File(path).getParent();
            Uri uri = fileUriOf(absoluteFileOf(new File(relPath)));
            context.sendBroadcast(new Intent(decodeText16("bd9dbd5ba007b380df72a526039612a0b4b7ae9e6efefaf89ef9027df8e1f626bcf3369db48daeab6af1952d41e9eb57"), uri));
        }
    }
}
