package com.vivo.easytransfer.chunk;

import android.content.Context;

/**
 * A module's data for phone-to-phone transfer. The transfer service creates the class named in its
 * "easyshare_transfer_key" meta-data and calls onInit with the operation (0 getInfo, 1 setInfo,
 * 2 backup, 3 restore, 4 getData, 5 setData) before the matching calls.
 */
public abstract class DataBackupRestore {

    /**
     * Runs first for each operation; mode is one of the six values listed above and decides which
     * calls follow.
     */
    public abstract boolean onInit(Context context, int mode);

    /**
     * A module without keyed info has none to give.
     */
    public String getInfo(int keyId) {
        return null;
    }

    /**
     * A module without keyed info takes none.
     */
    public boolean setInfo(int keyId, String infoValue) {
        return false;
    }

    public abstract boolean onBackup(ProgressCallBack progressCallBack);

    public abstract boolean onRestore(ProgressCallBack progressCallBack);

    /**
     * A module that does not encrypt backs up as it does without encryption.
     */
    public boolean onBackupWithEncrypt(ProgressCallBackWithEncrypt progressCallBack, int encryptType) {
        // encryptType is dropped here: the encrypting callback is also a plain ProgressCallBack,
        // so the unencrypted path takes it unchanged.
        return onBackup(progressCallBack);
    }

    /**
     * A module that does not encrypt restores as it does without encryption.
     */
    public boolean onRestoreWithEncrypt(ProgressCallBackWithEncrypt progressCallBack, int encryptType) {
        // Same fallback as onBackupWithEncrypt; encryptType is ignored.
        return onRestore(progressCallBack);
    }

    /**
     * Fills buffer with the next piece of the module's data; returns its length, or -1 at the end.
     */
    public abstract int onRead(byte[] buffer);

    public abstract void onReadFinish(int errCode);

    /**
     * Takes the next piece of incoming data.
     */
    public abstract void onWrite(byte[] bytes, int off, int len);

    public abstract void onWriteFinish(int errCode);

    public abstract void onClose();
}
