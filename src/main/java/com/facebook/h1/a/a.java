/*
 * Builds n0 requests that send one file under the given access token. The file is wrapped as an
 * n0.g resource stored in a one-entry Bundle. a takes a Uri and picks one of three paths. A Uri
 * that passes p0.T and has a non-null path is opened as a File through b. A Uri that passes p0.Q
 * is handed to n0.g as is. Any other Uri throws g0. Both paths use the same bundle key, string
 * constants, r0.c and callback, so the requests differ only in the resource's source.
 */
package com.facebook.h1.a;

import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.facebook.f1.p0;
import com.facebook.g0;
import com.facebook.n0;
import com.facebook.r0;
import com.facebook.u;

import java.io.File;
import java.io.FileNotFoundException;

import kotlin.jvm.internal.Intrinsics;

import app.crypto.StringDecryptor;

public final class a {
    private a() {
    }

    public static final a a = new a();
    /**
     * Builds an n0 request from a Uri; fileUri must be non-null, checked by
     * Intrinsics.checkNotNullParameter.
     */
    public static final n0 a(final u accessToken, final Uri fileUri, final n0.b_2 callback) throws FileNotFoundException {
        Intrinsics.checkNotNullParameter(fileUri, StringDecryptor.decryptSafe("3c0e15989ad1172b78d814f9b40daa73"));
        final String filePath = fileUri.getPath();
        // A Uri that passes p0.T but whose getPath is null is not opened as a file. It goes on to
        // the p0.Q check and, if that also fails, to g0.
        if (!p0.T(fileUri) || filePath == null) {
            if (p0.Q(fileUri)) {
                // The Uri itself becomes the resource, so no file is opened on this path and
                // FileNotFoundException cannot come from it.
                final n0.g resource = new n0.g<>(fileUri, StringDecryptor.decryptSafe("64df64c227330ced69f14175f4ce4c0b"));
                final Bundle bundle = new Bundle(1);
                bundle.putParcelable(StringDecryptor.decryptSafe("edfbeb835be02fd6e38712bf7936f961"), resource);
                return new n0(accessToken, StringDecryptor.decryptSafe("f3402af432ed7a297caddeda3b77fbfc2b1325a45d20fbe9f38fa0c40ddf3796"), bundle, r0.c, callback, null, 32, null);
            }
            throw new g0(StringDecryptor.decryptSafe("8c2cebe5fdd47f2d57e3e32b47961228b26ccc1cc302f7d3cb3b3aa42f4aee3227a02a01513fe19f795ad6328714fc034a926704447ba2b208f8b388fe6541f7"));
        }
        return b(accessToken, new File(filePath), callback);
    }

    public static final n0 b(final u accessToken, final File file, final n0.b_2 callback) throws FileNotFoundException {
        // open throws FileNotFoundException when the file cannot be opened.
        final ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        // The read-only descriptor is handed to n0.g and is not closed here, so it stays open for
        // the returned request.
        final n0.g resource = new n0.g<>(descriptor, StringDecryptor.decryptSafe("64df64c227330ced69f14175f4ce4c0b"));
        final Bundle bundle = new Bundle(1);
        bundle.putParcelable(StringDecryptor.decryptSafe("edfbeb835be02fd6e38712bf7936f961"), resource);
        return new n0(accessToken, StringDecryptor.decryptSafe("f3402af432ed7a297caddeda3b77fbfc2b1325a45d20fbe9f38fa0c40ddf3796"), bundle, r0.c, callback, null, 32, null);
    }
}
