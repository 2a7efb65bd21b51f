/*
 * Handles a bridge request to share plain text, text with an optional image, or an image file
 * through the system share chooser. execute reads its string parameters, picks one of three
 * branches from the type value and calls the matching builder. Each builder prepares a share
 * Intent and passes it to startShareChooser, which keeps only the targets that pass the package
 * and activity filters and starts a chooser that reports the selection to ShareReceiver.
 * startShareChooser sets the singleTarget field, and execute reads it right after the builder
 * returns, so the callback fires at once when exactly one target passed. Images are first copied
 * as PNG into the external cache directory.
 */
package com.mitarix.piuu.bridge.dialog;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import androidx.core.content.FileProvider;

import com.mitarix.piuu.GameApp;
import com.mitarix.piuu.bridge.ShareReceiver;
import com.mitarix.piuu.bridge.ShareReceiver.ReceiverHolder;
import com.mitarix.piuu.bridge.api.BridgeHandler;
import com.mitarix.piuu.bridge.api.BridgeAction.ResultCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.util.Defaults;
import app.crypto.StringDecryptor;

public class ShareHelper extends BridgeHandler {
    /**
     * Set to true by startShareChooser when exactly one target passes the filters. execute clears
     * it before each request and again after reporting, so a value from one call never carries
     * into the next.
     */
    private boolean singleTarget = false;

    /**
     * Every parameter is cast to String, so a value of another type throws ClassCastException. A
     * missing type value makes type.hashCode() throw NullPointerException before any branch runs.
     */
    @Override
    public void execute(Context context, Map<String, Object> param, ResultCallback callback) {
        String message = (String) param.get(StringDecryptor.decryptSafe("a7f454e7a370b74b8ebefcc0acb263bb"));
        String title = (String) mapGet(param, StringDecryptor.decryptSafe("a8a345243c0b87d2b688806d6d98a086"));
        String selectedActivities = (String) param.get(StringDecryptor.decryptSafe("af426ff5300d7971f3d9aa41d0ba3c10"));
        String type = (String) param.get(StringDecryptor.decryptSafe("346f6d544c6225284a5d44e553765268"));
        // selectedTargets and selectedActivities are passed on as package and activity-class
        // filters. They must be non-null, because startShareChooser calls isEmpty on them. An empty
        // string turns that filter off.
        String selectedTargets = (String) param.get(decryptString2("05c8cc18fcbcce77deb2e740629ee16d"));

        // Cleared here because a builder may return without reaching startShareChooser, for
        // example when the image copy fails, and a stale true would then report a result.
        singleTarget = false;
        // pick the share branch from the type, first by hash code, then by equality
        int shareKind = -1;
        switch (type.hashCode()) {
            // Matching the hash alone isn't enough, because different strings can share a hash
            // code, so each case confirms with equality. An unrecognised type leaves shareKind at
            // -1.
            case 3213227:
                if (stringEquals(type, StringDecryptor.decryptSafe("c9049e118be6cfe428d6bd6d78c3a755"))) {
                    shareKind = 0;
                }
                break;
            case 3556653:
                if (textEquals(type, decryptString6("d8bd9e1c8dcab4ea984c49c5fbdfbdfb"))) {
                    shareKind = 1;
                }
                break;
            case 100313435:
                if (type.equals(StringDecryptor.decryptSafe("0c51d13a5349cdef06117c406c1edce1"))) {
                    shareKind = 2;
                }
                break;
            default:
                break;
        }
        // This key is read in two places: as the optional image link of branch 0 and as the
        // required file path of branch 2.
        String share_image = StringDecryptor.decryptSafe("9ab849118817773cf38ade22fd2f8e06");
        // The same data string goes into both the immediate single-target result and the
        // listener's later results.
        String callbackData = StringDecryptor.decryptSafe("730ae289640a846e1c7717dd02cfcf45");

        switch (shareKind) {
            case 0:

                String share_link = (String) mapLookup(param, share_image);
                String share_quote = (String) param.get(StringDecryptor.decryptSafe("b5a5bb9555d62e1c16eaecdcfb13eb37"));
                invokeShareWithImage(this, context, title, message, share_quote, share_link, selectedTargets, selectedActivities);
                // startShareChooser has already run synchronously by this point, so the flag
                // reflects this request. With exactly one allowed target, success is reported at
                // once with a null result map.
                if (singleTarget) {
                    callback.onResult(true, callbackData, null);
                    singleTarget = false;
                }

                // The listener is installed after the chooser has been started. On each onShared
                // call it reports success with a fresh map that holds the received name under a
                // single key.
                ReceiverHolder.instance.setListener(new ShareReceiver.ReceiverCallback() {
                    @Override
                    public void onShared(String name) {
                        Map<String, Object> result = new HashMap<>();
                        result.put(StringDecryptor.decryptSafe("85a8040d9efeaf3f11603e1e969c45ba"), name);
                        callback.onResult(true, StringDecryptor.decryptSafe("730ae289640a846e1c7717dd02cfcf45"), result);
                    }
                });

                break;
            case 1:
                invokeTextShare(this, title, context, message, selectedTargets, selectedActivities);

                if (singleTarget) {
                    callback.onResult(true, callbackData, null);
                    singleTarget = false;
                }

                ReceiverHolder.instance.setListener(new ShareReceiver.ReceiverCallback() {
                    @Override
                    public void onShared(String name) {
                        Map<String, Object> result = new HashMap<>();
                        result.put(StringDecryptor.decryptSafe("85a8040d9efeaf3f11603e1e969c45ba"), name);
                        callback.onResult(true, StringDecryptor.decryptSafe("730ae289640a846e1c7717dd02cfcf45"), result);

                    }
                });

                break;
            case 2:
                // If the image can't be cached, shareImageFile returns without opening a chooser
                // and singleTarget stays false, so only the listener below is installed.
                invokeFileShare(this, context, title, (String) param.get(share_image), selectedTargets, selectedActivities);

                if (singleTarget) {
                    notifyResult(callback, true, callbackData, null);
                    singleTarget = false;
                }

                ReceiverHolder.instance.setListener(new ShareReceiver.ReceiverCallback() {
                    @Override
                    public void onShared(String name) {
                        Map<String, Object> result = new HashMap<>();
                        result.put(StringDecryptor.decryptSafe("85a8040d9efeaf3f11603e1e969c45ba"), name);
                        callback.onResult(true, StringDecryptor.decryptSafe("730ae289640a846e1c7717dd02cfcf45"), result);

                    }
                });

                break;
            // No builder runs and the callback is never called, so the caller gets no result for
            // an unknown type.
            default:
                break;
        }
    }

    /**
     * The body and the quote are sent as two separate string extras. imgLink must be non-null
     * because isEmpty is called on it.
     */
    private void shareWithImage(Context context, String title, String body, String quote, String imgLink,String selectedTargets, String selectedActivities) {

        Intent ints = new Intent();
        setActionForIntent(ints, decryptString1("bd9dbd5ba007b380df72a526039612a0b607eac54aa967458fde1ab0c04ce6b3"));

        addStringExtra(ints, StringDecryptor.decryptSafe("12868ccd7fc6a4a9043036038fc05c51915df64f475c614eda1d015b258fbcd8"), body);
        ints.putExtra(StringDecryptor.decryptSafe("12868ccd7fc6a4a9043036038fc05c519a04e00c2ae39463f114a6660f4bc1f7"), quote);

        // An empty link skips the image, and a null from cacheImage (a failed copy) also shares
        // only the text extras.
        if (!imgLink.isEmpty()) {
            File file = cacheImage(this, imgLink, context);
            if (file != null) {
                Uri url;
                // Below N a plain file Uri is used. From N on, a content Uri is built through
                // FileProvider with the given authority, and FLAG_GRANT_READ_URI_PERMISSION lets
                // the receiving app open it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    url = Uri.fromFile(file);
                } else {
                    url = getFileProviderUri(context, StringDecryptor.decryptSafe("dbd4ad0fbb7a1366bb3a249db4e87f8d793c7d81c4c4c6b171dfa43dade66961"), file);
                }
                ints.setData(url);
                // setFlags replaces any flags already on the intent rather than adding to them.
                setIntentFlags(ints, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        startShareChooser(context, title, ints, selectedTargets, selectedActivities);
    }

    /**
     * If the copy fails, cacheImage returns null and the method returns without opening any
     * chooser.
     */
    private void shareImageFile(Context context, String title, String imgLink,String selectedTargets, String selectedActivities) {
        File file = cacheImage(this, imgLink, context);
        if (file != null) {
            Uri url;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                url = Uri.fromFile(file);
            } else {
                url = getFileProviderUri(context, decryptString4("dbd4ad0fbb7a1366bb3a249db4e87f8d793c7d81c4c4c6b171dfa43dade66961"), file);
            }
            Intent ints = new Intent();
            setIntentAction(ints, StringDecryptor.decryptSafe("bd9dbd5ba007b380df72a526039612a0b607eac54aa967458fde1ab0c04ce6b3"));
            // Here the Uri is attached as a parcelable extra, not as the intent's data as in
            // shareWithImage.
            Intent intent = putParcelableExtra(ints, decryptString5("12868ccd7fc6a4a9043036038fc05c51b522f44fae4a1994ffb73ebeaee5015c"), url);
            intent.setType(StringDecryptor.decryptSafe("64df64c227330ced69f14175f4ce4c0b"));
            // putExtra and setFlags return the same Intent they were called on, so ints, intent
            // and shareIntent all refer to one object.
            Intent shareIntent = setIntentFlags(ints, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startShareChooser(context, title, shareIntent, selectedTargets, selectedActivities);
        }
    }

    private void shareText(String title, Context context, String body, String selectedTargets, String selectedActivities) {
        Intent ints = new Intent();
        setActionForIntent(ints, StringDecryptor.decryptSafe("bd9dbd5ba007b380df72a526039612a0b607eac54aa967458fde1ab0c04ce6b3"));
        // putExtra returns ints itself, so intent and ints are the same object and the type set
        // below applies to the intent handed to the chooser.
        Intent intent = putStringExtra(ints, decryptString3("12868ccd7fc6a4a9043036038fc05c51915df64f475c614eda1d015b258fbcd8"), body);

        setIntentType(ints, StringDecryptor.decryptSafe("2a1a76f060975eb02e4a88806187043f"));
        startShareChooser(context, title, intent, selectedTargets, selectedActivities);
    }

    private void startShareChooser(Context context, String title, Intent shareIntent, String selectedTargets, String selectedActivities) {
        //  if selectedTargets is set, only packages listed in it are share targets.
        //  if selectedActivities is set, only activity classes listed in it are share targets.
        //  if both are set, both conditions must hold.
        List<ResolveInfo> queries =
                context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_ALL);
        // targetShareInts collects an explicit copy of the intent for each allowed component and
        // is used below N. disabledInts collects the rejected components and is used from N on.
        ArrayList<Intent> targetShareInts = new ArrayList<>();
        ArrayList<ComponentName> disabledInts = new ArrayList<>();
        Iterator iterator = iteratorOf(queries);
        while (iterator.hasNext()) {
            ResolveInfo info = (ResolveInfo) iterator.next();
            Intent targetInts = null;
            ComponentName actualComponent = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);

            // Both filters use substring containment, not exact matching. With selectedTargets
            // "x.mail,x.chat", the package "x.mail" passes, and so does "x.mai", because it occurs
            // inside that string.
            if ((!selectedTargets.isEmpty() && !selectedTargets.contains(info.activityInfo.packageName)) ||
                    (!selectedActivities.isEmpty() && !selectedActivities.contains(info.activityInfo.name))) {
                disabledInts.add(actualComponent);
                continue;
            }
            // A copy is made so each target gets its own component while shareIntent itself stays
            // free of a component for the N-and-later chooser.
            targetInts = new Intent(shareIntent);
            setIntentComponent(targetInts, actualComponent);
            addToList(targetShareInts, targetInts);
        }
        // Zero targets or two or more leave the flag false.
        if (listSize(targetShareInts) == 1) {
            singleTarget = true;
        }

        Intent choose;
        // Below N there is no way to exclude components. The first allowed target becomes the
        // chooser's base intent, and the rest go in as an extra array. With zero allowed targets
        // there is no base intent, so nothing is shared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (targetShareInts.isEmpty()) return;
            // Removing the first target keeps it from being offered twice, once as the base intent
            // and again in the extra array.
            Intent firstIntent = targetShareInts.remove(0);
            Intent receiverIntent = new Intent(context, ShareReceiver.class);
            // Both branches use the same request code with FLAG_UPDATE_CURRENT, so repeated shares
            // reuse one PendingIntent slot and update its extras instead of creating new ones.
            PendingIntent receiverPendingIntent = PendingIntent.getBroadcast(context,
                    10000, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The createChooser overload that takes an IntentSender exists only from API 22. Below
            // that the chooser is created without a selection callback, so ShareReceiver is not
            // told which target was picked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                choose = createChooserWithSender(firstIntent, title, getIntentSenderOf(receiverPendingIntent));
            } else {
                choose = Intent.createChooser(firstIntent, title);
            }

            // Passing a zero-length array makes toArray allocate an array of exactly the list's
            // size.
            Parcelable[] intentArray = (Parcelable[]) listToArray(targetShareInts, new Parcelable[0]);
            choose.putExtra(decryptString7("12868ccd7fc6a4a9043036038fc05c51be34d145a5bb04e5d67f31ae057e9a3036bc59ffbe1132947a887a1886b006c7"), intentArray);
        } else {
            Intent receiverIntent = new Intent(context, ShareReceiver.class);
            PendingIntent receiverPendingIntent = getBroadcastIntent(context,
                    10000, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // From N on, the unmodified intent is offered and the components rejected above are
            // hidden through the excluded-components extra. The PendingIntent is mutable because
            // the chooser fills the chosen component into it, and an immutable one drops it.
            choose = createChooserIntent(shareIntent, title, receiverPendingIntent.getIntentSender());

            Parcelable[] disabledIntsArray = (Parcelable[]) listToArrayCopy(disabledInts, new Parcelable[0]);
            putParcelableArrayExtra(choose, StringDecryptor.decryptSafe("12868ccd7fc6a4a9043036038fc05c511fd0b6c2c567ba362e9584d85e3db94ecc0279af9d998626f4b0c86eac9dd410"), disabledIntsArray);
        }

        try {
            // The chooser is started through GameApp.instance, not the passed context. Android
            // requires FLAG_ACTIVITY_NEW_TASK when an activity is started from outside an activity
            // context.
            addIntentFlags(choose, Intent.FLAG_ACTIVITY_NEW_TASK);
            GameApp.instance.startActivity(choose);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Returns a PNG copy of the local image at imgLink, named after the source file and placed in
     * the external cache directory. For example, a path ending in pic.jpg yields cache/pic.jpg
     * holding PNG data. Returns null after reportError on any I/O failure.
     */
    private File cacheImageFile(String imgLink, Context context) {
        File file = null;
        try {
            File fileExists = new File(imgLink);

            StringBuilder fileToShare = new StringBuilder();
            fileToShare.append(getExternalCacheDirectory(context))
                    .append(File.separator)
                    .append(getFileName(fileExists));

            file = new File(fileToShare.toString());
            // An existing copy with that name is returned as is, and the source is not read or
            // decoded again.
            if (fileExistsCheck(file)) {
                return file;
            }

            // The image is decoded and written out again as PNG, so the copy is always PNG
            // whatever the source format was. A source that can't be read or decoded throws
            // here, before the cache file is made.
            FileInputStream source = new FileInputStream(fileExists);
            Bitmap original = BitmapFactory.decodeStream(source);
            source.close();
            // decodeStream returns null for data it can't decode. Turning that into an IOException
            // sends it to the shared error path, which returns null.
            if (original == null) throw new IOException(imgLink);
            if (!fileExists(file)) {
                // The parent directories are created in case the cache directory doesn't exist
                // yet.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream os_ = new FileOutputStream(file);
            // The finally block closes the stream even when compress or flush throws.
            try {
                compressBitmap(original, Bitmap.CompressFormat.PNG, 100, os_);
                flushStream(os_);
            } finally {
                closeStream(os_);
            }
            return file;
        } catch (FileNotFoundException e) {
            reportError();
        } catch (IOException e) {
            reportError();
        }
        return null;
    }

    public static Intent putParcelableExtra(Intent intent, String name, Parcelable value) {
        return intent.putExtra(name, value);
    }

    public static PendingIntent getBroadcastIntent(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    public static void reportError() {
        Defaults.handleError();
    }

    /**
     * Same as mapLookup: a plain Map.get, which returns null for a missing key.
     */
    public static Object mapGet(Map map, Object key) {
        return map.get(key);
    }

    /**
     * Unlike addIntentFlags, this overwrites all existing flags on the intent.
     */
    public static Intent setIntentFlags(Intent intent, int flags) {
        return intent.setFlags(flags);
    }

    public static Intent createChooserIntent(Intent intent, CharSequence title, IntentSender sender) {
        return Intent.createChooser(intent, title, sender);
    }

    /**
     * Static forwarder to the private shareText. invokeFileShare, cacheImage and
     * invokeShareWithImage forward the same way to their private counterparts.
     */
    public static void invokeTextShare(ShareHelper helper, String title, Context context, String body,
            String selectedTargets, String selectedActivities) {
        helper.shareText(title, context, body, selectedTargets, selectedActivities);
    }

    /**
     * Same as listToArrayCopy. The passed array only fixes the element type when it is too small.
     */
    public static Object[] listToArray(ArrayList list, Object[] array) {
        return list.toArray(array);
    }

    public static Intent setIntentAction(Intent intent, String action) {
        return intent.setAction(action);
    }

    /**
     * Identical to fileExistsCheck, and both are used in cacheImageFile.
     */
    public static boolean fileExists(File file) {
        return file.exists();
    }

    /**
     * Each decryptStringN helper, from 1 to 7, only delegates to StringDecryptor.decryptSafe, so
     * they are interchangeable.
     */
    public static String decryptString1(String s) {
        return StringDecryptor.decryptSafe(s);
    }

    public static String decryptString2(String s) {
        return StringDecryptor.decryptSafe(s);
    }

    public static IntentSender getIntentSenderOf(PendingIntent intent) {
        return intent.getIntentSender();
    }

    public static Intent setActionForIntent(Intent intent, String action) {
        return intent.setAction(action);
    }

    public static Intent putStringExtra(Intent intent, String name, String value) {
        return intent.putExtra(name, value);
    }

    public static String decryptString3(String s) {
        return StringDecryptor.decryptSafe(s);
    }

    public static void invokeFileShare(ShareHelper helper, Context context, String title, String imgLink,
            String selectedTargets, String selectedActivities) {
        helper.shareImageFile(context, title, imgLink, selectedTargets, selectedActivities);
    }

    public static String decryptString4(String s) {
        return StringDecryptor.decryptSafe(s);
    }

    public static String decryptString5(String s) {
        return StringDecryptor.decryptSafe(s);
    }

    public static boolean compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, OutputStream stream) {
        return bitmap.compress(format, quality, stream);
    }

    /**
     * Same as textEquals. It throws NullPointerException if s is null, which execute avoids only
     * because type has already been hashed.
     */
    public static boolean stringEquals(String s, Object other) {
        return s.equals(other);
    }

    public static Object mapLookup(Map map, Object key) {
        return map.get(key);
    }

    public static boolean textEquals(String s, Object other) {
        return s.equals(other);
    }

    public static String getFileName(File file) {
        return file.getName();
    }

    public static Intent putParcelableArrayExtra(Intent intent, String name, Parcelable[] value) {
        return intent.putExtra(name, value);
    }

    public static String decryptString6(String s) {
        return StringDecryptor.decryptSafe(s);
    }

    public static boolean addToList(ArrayList list, Object item) {
        return list.add(item);
    }

    public static File getExternalCacheDirectory(Context context) {
        return context.getExternalCacheDir();
    }

    public static File cacheImage(ShareHelper helper, String imgLink, Context context) {
        return helper.cacheImageFile(imgLink, context);
    }

    public static Intent setIntentType(Intent intent, String type) {
        return intent.setType(type);
    }

    /**
     * Adds to the existing flags, which is why the chooser keeps any flags set by createChooser.
     */
    public static Intent addIntentFlags(Intent intent, int flags) {
        return intent.addFlags(flags);
    }

    public static void invokeShareWithImage(ShareHelper helper, Context context, String title, String body, String quote,
            String imgLink, String selectedTargets, String selectedActivities) {
        helper.shareWithImage(context, title, body, quote, imgLink, selectedTargets, selectedActivities);
    }

    public static Intent addStringExtra(Intent intent, String name, String value) {
        return intent.putExtra(name, value);
    }

    public static Iterator iteratorOf(List list) {
        return list.iterator();
    }

    public static void flushStream(FileOutputStream stream) throws IOException {
        stream.flush();
    }

    /**
     * Only forwards to callback.onResult. Branch 2 of execute reports through this, and the other
     * branches call onResult directly.
     */
    public static void notifyResult(ResultCallback callback, boolean success, String data, Map result) {
        callback.onResult(success, data, result);
    }

    public static void closeStream(FileOutputStream stream) throws IOException {
        stream.close();
    }

    public static boolean fileExistsCheck(File file) {
        return file.exists();
    }

    public static Intent createChooserWithSender(Intent intent, CharSequence title, IntentSender sender) {
        return Intent.createChooser(intent, title, sender);
    }

    public static String decryptString7(String s) {
        return StringDecryptor.decryptSafe(s);
    }

    /**
     * Throws IllegalArgumentException if no FileProvider with this authority covers the file's
     * directory.
     */
    public static Uri getFileProviderUri(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }

    public static int listSize(ArrayList list) {
        return list.size();
    }

    public static StringBuilder appendString(StringBuilder builder, String s) {
        return builder.append(s);
    }

    /**
     * Makes the intent explicit, so it resolves only to that one activity.
     */
    public static Intent setIntentComponent(Intent intent, ComponentName component) {
        return intent.setComponent(component);
    }

    public static Object[] listToArrayCopy(ArrayList list, Object[] array) {
        return list.toArray(array);
    }
}
