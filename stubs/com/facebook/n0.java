// Stand-in for the SDK's Graph request: it keeps what it was built with; nothing is sent.
package com.facebook;

import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

public class n0 {
    public final u accessToken;
    public final String graphPath;
    public final Bundle parameters;
    public final r0 httpMethod;
    public final b_2 callback;
    public final String version;

    public n0(u accessToken, String graphPath, Bundle parameters, r0 httpMethod, b_2 callback,
              String version, int defaultsMask, Object marker) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
        this.version = version;
    }

    /** Told of the request's response once it is sent. */
    public interface b_2 {
    }

    /** A resource to upload (a file descriptor or a Uri) with its mime type. */
    public static final class g<T extends Parcelable> implements Parcelable {
        public final T resource;
        public final String mimeType;

        public g(T resource, String mimeType) {
            this.resource = resource;
            this.mimeType = mimeType;
        }

        @Override
        public int describeContents() {
            return resource instanceof ParcelFileDescriptor ? CONTENTS_FILE_DESCRIPTOR : 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mimeType);
            dest.writeParcelable(resource, flags);
        }
    }
}
