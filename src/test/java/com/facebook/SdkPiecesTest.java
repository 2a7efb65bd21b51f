/*
 * Robolectric tests of SDK classes reached by short names. Two tests build a request from a file
 * or Uri through com.facebook.h1.a.a and check what the result holds under the FILE_PARAM key, or
 * which exception bad input raises. The last test drives the proxy from Stub.y against a local
 * Binder that reads the parcel and replies with an int.
 */
package com.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import app.crypto.StringDecryptor;

@RunWith(RobolectricTestRunner.class)
public class SdkPiecesTest {
    static final String MIME = StringDecryptor.decryptSafe("64df64c227330ced69f14175f4ce4c0b");
    static final String FILE_PARAM = StringDecryptor.decryptSafe("edfbeb835be02fd6e38712bf7936f961");

    /**
     * Reads the parcelable stored under FILE_PARAM in the request's parameters; the wildcard lets
     * the tests read its resource and mimeType fields.
     */
    private static n0.g<?> resource(n0 request) {
        return request.parameters.getParcelable(FILE_PARAM);
    }

    @Test
    public void uploadRequestHoldsTheFileOrTheUriWithItsMimeType() throws Exception {
        u token = new u();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "upload.png");
        // Three bytes are written so the descriptor's stat size can be checked against a known
        // value.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        n0 fromFile = com.facebook.h1.a.a.a(token, Uri.fromFile(file), null);
        assertSame(token, fromFile.accessToken);
        // A file Uri is expected to be held as an opened ParcelFileDescriptor, while a content Uri
        // is held as the Uri itself.
        assertTrue(resource(fromFile).resource instanceof ParcelFileDescriptor);
        assertEquals(3, ((ParcelFileDescriptor) resource(fromFile).resource).getStatSize());
        assertEquals(MIME, resource(fromFile).mimeType);

        Uri content = Uri.parse("content://media/external/images/media/4");
        n0 fromContent = com.facebook.h1.a.a.a(token, content, null);
        assertEquals(content, resource(fromContent).resource);
        assertEquals(MIME, resource(fromContent).mimeType);
        // Both sources must give the same graph path, so the kind of source changes only the
        // resource.
        assertEquals(fromFile.graphPath, fromContent.graphPath);
    }

    @Test
    public void uploadRequestRefusesOtherSchemesNullAndMissingFiles() throws Exception {
        try {
            // Only file and content schemes are expected; an https Uri must throw g0.
            com.facebook.h1.a.a.a(new u(), Uri.parse("https://example.org/a.png"), null);
            fail("other scheme taken");
        } catch (g0 expected) {
        }
        try {
            com.facebook.h1.a.a.a(new u(), null, null);
            fail("null Uri taken");
        } catch (NullPointerException expected) {
        }
        try {
            // The File variant must throw FileNotFoundException for a missing file instead of
            // building a request.
            com.facebook.h1.a.a.b(new u(), new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.png"), null);
            fail("missing file taken");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void receiverProxyCarriesTheBundleAndReturnsTheServicesInt() throws Exception {
        final String descriptor = StringDecryptor.decryptSafe("eb1c44f32c9afb36de804222539ea2b042b3b7bd7f684878c499efa97b85a2b5bf26bc4de5b6ed06f5bd962fd81cacfc");
        final Bundle[] received = new Bundle[1];
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                if (code != 1) return false;
                data.enforceInterface(descriptor);
                // A nonzero int is the flag the proxy writes before a Bundle that may be null,
                // meaning a Bundle follows.
                received[0] = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                reply.writeNoException();
                // The reply is a no-exception header and then the int; 21 doubled gives the
                // asserted 42.
                reply.writeInt(received[0].getInt("score") * 2);
                return true;
            }
        };
        Bundle bundle = new Bundle();
        bundle.putInt("score", 21);
        assertEquals(42, com.facebook.g1.a.a.Stub.y(service).k(bundle));
        assertEquals(21, received[0].getInt("score"));
        // A null binder must give a null proxy rather than throw.
        assertNull(com.facebook.g1.a.a.Stub.y(null));
    }
}
