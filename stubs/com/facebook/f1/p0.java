// Stand-in for the SDK's utility object: tells file Uris and content Uris apart.
package com.facebook.f1;

import android.content.ContentResolver;
import android.net.Uri;

public final class p0 {
    public static boolean T(Uri uri) {
        return uri != null && ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme());
    }

    public static boolean Q(Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme());
    }
}
