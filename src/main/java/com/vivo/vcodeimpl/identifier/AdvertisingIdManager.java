/*
 * Binds to the Play services advertising id service and waits up to ten seconds for its binder. It
 * then makes two raw binder calls carrying the service's interface descriptor: code 1 reads the id
 * string and code 2 reads the limit-ad-tracking flag, and both go into an AdInfo. Null comes back
 * when Play services is not installed, the bind is refused, or no binder arrives in time. The
 * caller's thread blocks during the wait, so the main thread is turned away with an exception.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from Google Play services' advertising id service (by its
 * public binder interface). Must not run on the main thread; null without Play services.
 */
public final class AdvertisingIdManager {
    private static final String TAG = RuleUtil.genTag(AdvertisingIdManager.class);
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private AdvertisingIdManager() {
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // A null context is turned away with the same IllegalStateException as a call from the
        // main thread.
        if (context == null || Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("cannot read the advertising id on the main thread");
        }
        try {
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.i(TAG, "no Google Play services");
            return null;
        }
        // Capacity 1 keeps the first binder handed over. A later offer returns false instead of
        // blocking the connection callback.
        final BlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION).setPackage(GMS_PACKAGE);
        // When the bind is refused there is nothing to wait for, so null is returned at once.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            return new AdInfo(readId(binder), readLimited(binder));
        } finally {
            context.unbindService(connection);
        }
    }

    private static String readId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token goes first so the service accepts the call. readException
            // rethrows an error the service reported before the reply's string is read.
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(1, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean readLimited(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(1);
            binder.transact(2, data, reply, 0);
            reply.readException();
            // Any nonzero int in the reply means the user limits ad tracking; AdInfo then hides
            // the id.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
