/*
 * Serves backup requests from other processes over Binder. Each incoming transaction first looks
 * up the caller's package from its UID and fails with RemoteException unless
 * SignatureVerifier.isTrustedPackage accepts it. Accepted calls reach executeBackup, which passes
 * the bundle and client callback to the ResultCallback given at construction.
 */
package com.evmerel.cloud.backupsdk.binder;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.evmerel.cloud.backupsdk.aidl.BackupAidlFromServer;
import com.evmerel.cloud.backupsdk.aidl.BackupCallBackAidlToClient;
import com.evmerel.cloud.backupsdk.callback.ResultCallback;
import com.evmerel.cloud.backupsdk.util.Logger;
import com.evmerel.cloud.backupsdk.util.SignatureVerifier;

/**
 * 描述：binder 管理
 */
public class BackupServiceBinder extends BackupAidlFromServer.Stub {
    private final ResultCallback provider;
    private final Context context;

    public BackupServiceBinder(Context context, ResultCallback resultCallback) {
        this.provider = resultCallback;
        this.context = context;
    }

    @Override
    public void executeBackup(Bundle params, BackupCallBackAidlToClient callback) {
        // Without a provider the request is only logged, and the client's callback is never
        // invoked.
        if (provider == null) {
            Logger.error("BackupServiceBinder", "invokeMethod: provider method is null");
            return;
        }
        // 调用具体方法
        provider.onResult(params, callback);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

        String callerPkgName = null;
        // Several packages can share one UID; only the first listed is checked. If none is found,
        // callerPkgName stays null.
        String[] pkgList = context.getPackageManager().getPackagesForUid(getCallingUid());
        if (pkgList != null && pkgList.length > 0) {
            callerPkgName = pkgList[0];
        }
        if (!SignatureVerifier.isTrustedPackage(context, callerPkgName)) {
            throw new RemoteException("onTransact: " + callerPkgName + " signature is invalid!");
        }
        // Dispatch to executeBackup happens only after the package check passes.
        return super.onTransact(code, data, reply, flags);
    }
}
