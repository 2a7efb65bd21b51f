/*
 * Defines a cross-process Binder interface with one call, k, which sends a Bundle and gets an int
 * back. Stub.y turns an IBinder into an a. If the binder lives in this process under the same
 * descriptor, its local object is returned. Otherwise calls are wrapped in a Proxy. Proxy.k writes
 * the descriptor token, a presence flag and the bundle into a Parcel, makes transaction 1, and
 * reads an exception or an int from the reply. If the remote side does not handle the transaction
 * and Proxy.defaultImpl is set, the call is passed to that fallback instead.
 */
package com.facebook.g1.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.crypto.StringDecryptor;

public interface a extends IInterface
{
    int k(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements a
    {
        public static a y(IBinder service)
        {
            if (service == null)
            {
                return null;
            }
            // queryLocalInterface returns the local object only when the descriptor string matches
            // the one the binder was attached with. The same string is written as the interface
            // token in Proxy.k, so the two must stay identical.
            IInterface localInterface = service.queryLocalInterface(
                StringDecryptor.decryptSafe("eb1c44f32c9afb36de804222539ea2b042b3b7bd7f684878c499efa97b85a2b5bf26bc4de5b6ed06f5bd962fd81cacfc"));
            if (localInterface != null && localInterface instanceof a)
            {
                return (a) localInterface;
            }
            return new Proxy(service);
        }

        /**
         * Fallback used by the proxy when a transaction is not handled; null unless
         * Proxy.defaultImpl has been assigned.
         */
        public static a z()
        {
            return Proxy.defaultImpl;
        }

        private static class Proxy implements a
        {
            private IBinder remote;

            /**
             * Static, so it is shared by every Proxy. While it is null, an unhandled transaction
             * falls through to reading the reply.
             */
            public static a defaultImpl;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public int k(Bundle bundle) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(
                        StringDecryptor.decryptSafe("eb1c44f32c9afb36de804222539ea2b042b3b7bd7f684878c499efa97b85a2b5bf26bc4de5b6ed06f5bd962fd81cacfc"));
                    if (bundle != null)
                    {
                        // The leading 1 or 0 tells the receiving side whether a Bundle follows, so
                        // the receiver must read this int before reading any bundle.
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    // Code 1 identifies k, and flags 0 make this a blocking call that waits for
                    // the reply. transact returns false when the remote side does not recognize
                    // the code.
                    boolean _status = remote.transact(1, _data, _reply, 0);
                    if (!_status && z() != null)
                    {
                        return z().k(bundle);
                    }
                    // Rethrows any exception the remote side wrote, before the int result is read.
                    _reply.readException();
                    return _reply.readInt();
                }
                finally
                {
                    // Both parcels came from Parcel.obtain's pool and are returned here even when
                    // transact, readException or the fallback throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
