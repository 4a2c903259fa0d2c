/*
 * Serves a remote backup client's requests: each request arrives as a Bundle naming a method and a
 * module id, and a handler for that method runs on a freshly created single-thread executor. Most
 * handlers register a callback with the object returned by
 * BackupManager.getInstance().getBackupData() and reply only when that callback fires. The stream
 * handlers instead copy bytes between a client ParcelFileDescriptor and that object or a local
 * file, then reply. Replies are built by sendResult or sendError, which set "bundleCode" and
 * "bundleMsg" and pass the bundle to notifyResult. notifyResult retries once on a dead binder by
 * swapping a JSON descriptor for an in-memory copy.
 */
package com.evmerel.cloud.backupsdk.binder;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evmerel.cloud.backupsdk.BackupManager;
import com.evmerel.cloud.backupsdk.aidl.BackupCallBackAidlToClient;
import com.evmerel.cloud.backupsdk.callback.ResultCallback;
import com.evmerel.cloud.backupsdk.api.Done;
import com.evmerel.cloud.backupsdk.api.ItemCallback;
import com.evmerel.cloud.backupsdk.api.ListCallback;
import com.evmerel.cloud.backupsdk.api.Marker;
import com.evmerel.cloud.backupsdk.api.ProgressCallback;
import com.evmerel.cloud.backupsdk.api.ResultHandler;
import com.evmerel.cloud.backupsdk.util.CollectionUtil;
import com.evmerel.cloud.backupsdk.util.FileUtil2;
import com.evmerel.cloud.backupsdk.util.IoUtils;
import com.evmerel.cloud.backupsdk.util.Logger;
import com.evmerel.cloud.backupsdk.util.Md5Util;
import com.evmerel.cloud.backupsdk.info.AttachmentInfo;
import com.evmerel.cloud.backupsdk.info.DataInfo;
import com.evmerel.cloud.backupsdk.module.ModuleInfo;
import com.evmerel.cloud.backupsdk.module.RestoreModuleInfo;
import com.evmerel.cloud.backupsdk.module.SubModuleList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultCallback so the binder side can hand over each request bundle together with the
 * client's reply channel.
 */
public class BackupServiceImpl implements ResultCallback {
    private static final String TAG = "BackupServiceImpl";

    @Override
    public void onResult(final Bundle bundle, final BackupCallBackAidlToClient callback) {
        // A null bundle is rejected on the calling thread with -30036, before any executor is
        // created.
        if (bundle == null) {
            sendError(callback, -30036, "params illegal, bundle or callBack is null");
            return;
        }

        final String methodName = bundle.getString("bundleMethodName");
        // Bundle.getInt returns 0 when the key is absent, so requests that carry no module id are
        // handled as module 0.
        final int moduleId = bundle.getInt("bundleModuleId");
        Logger.info(TAG, "dispatchByMethodName, methodName: " + methodName + ",moduleId: " + moduleId);
        // Each request gets its own new executor, so requests run off the binder thread and in
        // parallel with one another; no order between two requests is kept here.
        Executors.newSingleThreadExecutor().execute(new
                Runnable() {
                    @Override
                    public void run() {
                        switch (methodName) {
                            case "getConfigWhenBackup":
                                fetchBackupConfig(callback);
                                break;
                            case "getDataSummaryWhenBackup":
                                fetchDataSummary(moduleId, callback);
                                break;
                            case "prepareBackup":
                                initBackup(moduleId, callback);
                                break;
                            case "getAttachmentListWhenBackup":
                                fetchUploadAttachments(moduleId, callback);
                                break;
                            case "getSubModuleConfigWhenRestore":
                                // "bundleJsonDescriptor" is reused per method: it carries JSON for
                                // the restore config, the attachment list and the single
                                // attachment info, and raw stream data for restoreStreamContent.
                                ParcelFileDescriptor jsonPfd = bundle.getParcelable("bundleJsonDescriptor");
                                loadSubModuleRestoreConfig(moduleId, jsonPfd, callback);
                                break;
                            case "getStreamContentWhenBackup":
                                ParcelFileDescriptor sourcePfd = bundle.getParcelable("bundleSourceFileDescriptor");
                                streamBackupContent(moduleId, sourcePfd, callback);
                                break;
                            case "prepareRestore":
                                initRestore(moduleId, callback);
                                break;
                            case "getNeedDownloadAttachmentWhenRestore":
                                ParcelFileDescriptor infoListPfd = bundle.getParcelable("bundleJsonDescriptor");
                                fetchNeedDownloadAttachments(moduleId, infoListPfd, callback);
                                break;
                            case "doAttachmentDownloadWhenRestore":
                                ParcelFileDescriptor infoPfd = bundle.getParcelable("bundleJsonDescriptor");
                                // The attachment bytes come in on "bundleSourceFileDescriptor" and
                                // the AttachmentInfo JSON on "bundleJsonDescriptor";
                                // downloadAttachment takes the data descriptor first.
                                ParcelFileDescriptor downPfd = bundle.getParcelable("bundleSourceFileDescriptor");
                                downloadAttachment(downPfd, infoPfd, callback);
                                break;
                            case "restoreStreamContent":
                                // For restore the data stream is read from "bundleJsonDescriptor",
                                // not from "bundleSourceFileDescriptor" as in the backup case.
                                sourcePfd = bundle.getParcelable("bundleJsonDescriptor");
                                writeRestoreStream(moduleId, sourcePfd, callback);
                                break;
                            case "getRestoreResult":
                                fetchRestoreResult(moduleId, callback);
                                break;
                            case "openParcelFd":
                                openParcelFd(bundle, callback);
                                break;
                            default:
                                // Any method name not listed above gets -30035.
                                sendError(callback, -30035, "error, no method can be " +
                                        "executed");
                        }
                    }
                });
    }

    /**
     * Registers a list callback with setListener; the reply is sent when onItems runs, not when
     * this method returns. An empty list gives -30003, and the first module failing isValid gives
     * -30017 with no further checks.
     */
    private void fetchBackupConfig(final BackupCallBackAidlToClient callback) {
        ListCallback listCallback = new ListCallback() {
            @Override
            public void onItems(List<ModuleInfo> list) {
                if (CollectionUtil.isEmpty(list)) {
                    sendError(callback, -30003, "get config fail, " +
                            "config is null");
                    return;
                }
                for (ModuleInfo moduleInfo : list) {
                    if (!moduleInfo.isValid()) {
                        Logger.debug(TAG, "getConfigWhenBackup invalid");
                        sendError(callback, -30017, "get config fail, config invalid");
                        return;
                    }
                }

                SubModuleList resultObj = new SubModuleList();
                resultObj.setModules(list);

                Bundle resultBundle = new Bundle();
                try {
                    // The module list is wrapped in a SubModuleList, turned into JSON and handed
                    // to the client as a descriptor under the name "queryInfoResult.txt".
                    resultBundle.putParcelable("bundleJsonDescriptor", FileUtil2.toDescriptor
                            ("queryInfoResult.txt", resultObj.toJson()));
                } catch (JSONException e) {
                    sendError(callback, -30022, "convert config to json exception:" + e
                            .getMessage());
                    return;
                } catch (Exception e) {
                    sendError(callback, -30024, "get config exception:" + e
                            .getMessage());
                    return;
                }
                Logger.info(TAG, "onGetConfigForBackup end");
                sendResult(callback, resultBundle);
            }
        };
        Logger.info(TAG, "onGetConfigForBackup start");
        BackupManager.getInstance().getBackupData().setListener(listCallback);
    }

    /**
     * Asks the backup data for this module's summary through sendObject; the reply is built in
     * onItem.
     */
    private void fetchDataSummary(int moduleId, final BackupCallBackAidlToClient callback) {
        ItemCallback itemCallback = new ItemCallback() {
            @Override
            public void onItem(DataInfo dataInfo) {
                if (dataInfo == null) {
                    sendError(callback, -30002, "get data summary fail, date summary is " +
                            "null");
                    return;
                }
                // An invalid summary gets -30018 but reuses the null-case message, so only the
                // code tells the two cases apart.
                if(!dataInfo.isValid()) {
                    Logger.debug(TAG, "getDataSummaryWhenBackup invalid");
                    sendError(callback, -30018, "get data summary fail, " +
                            "date summary is null");
                    return;
                }

                Bundle resultBundle = new Bundle();
                try {
                    // JSON errors give -30020, other exceptions -30025.
                    resultBundle.putParcelable("bundleJsonDescriptor", FileUtil2.toDescriptor
                            ("queryDataSummaryResult.txt", dataInfo.toJson()));
                } catch (JSONException e) {
                    sendError(callback, -30020, "convert data summary to json exception:" + e
                            .getMessage());
                    return;
                } catch (Exception e) {
                    sendError(callback, -30025,
                            "get data summary exception" + e
                                    .getMessage());
                    return;
                }
                Logger.info(TAG, "onGetSummaryForBackup end");
                sendResult(callback, resultBundle);
            }
        };
        Logger.info(TAG, "onGetSummaryForBackup start");
        BackupManager.getInstance().getBackupData().sendObject(moduleId, itemCallback);
    }

    /**
     * Registers a progress callback with setProgressListener; each onProgress call sends one reply
     * with the total under "bundleBasicType", so repeated calls mean repeated replies on the same
     * channel.
     */
    private void initBackup(int moduleId, final BackupCallBackAidlToClient callback) {
        ProgressCallback progressCallback = new ProgressCallback() {
            @Override
            public void onProgress(int total) {
                Bundle resultBundle = new Bundle();
                resultBundle.putInt("bundleBasicType", total);
                Logger.info(TAG, "onInitBackup end");
                sendResult(callback, resultBundle);
            }
        };
        Logger.info(TAG, "onInitBackup start");
        BackupManager.getInstance().getBackupData().setProgressListener(moduleId, progressCallback);
    }

    /**
     * Sends an ack request for the module; the client gets an empty success bundle once onAck
     * runs.
     */
    private void fetchUploadAttachments(int moduleId, final BackupCallBackAidlToClient callback) {
        Marker marker = new Marker() {
            @Override
            public void onAck() {
                sendResult(callback, new Bundle());
            }
        };
        Logger.info(TAG, "onGetUploadAttachmentInBackup start");
        BackupManager.getInstance().getBackupData().sendAck(moduleId, marker);
    }

    /**
     * Pulls backup bytes for the module from the backup data's read and writes them to the
     * client's descriptor until read signals the end.
     */
    private void streamBackupContent(int moduleId, ParcelFileDescriptor sourcePfd, final BackupCallBackAidlToClient
            callback) {

        Logger.info(TAG, "getStreamContentWhenBackup start");
        if (sourcePfd == null) {
            sendError(callback, -30010, "get stream content fail, file descriptor is " +
                    "null");
            return;
        }

        // The auto-close stream closes the descriptor when the stream is closed in the finally
        // block.
        OutputStream destStream = new ParcelFileDescriptor.AutoCloseOutputStream(sourcePfd);
        boolean success = true;
        String msg = "";
        // 40960 bytes is the chunk size for each read and write.
        byte[] buffer = new byte[40960];
        try {
            int len;

            while (true) {
                // The return value of read decides the outcome: 0 ends the copy as a failure, -1
                // ends it as a success, and any other value is written as a byte count. If read
                // returns 40960, 40960, 18080 and then -1, three writes totalling 100000 bytes are
                // made and a success reply follows.
                len = BackupManager.getInstance().getBackupData().read(moduleId, buffer);
                Logger.debug(TAG, "getStreamContentWhenBackup len: " + len);
                if (len == 0) {
                    success = false;
                    Logger.debug(TAG, "getStreamContentWhenBackup len is 0, fail");
                    // a zero length read ends the copy as a failure
                    destStream.flush();
                    break;
                } else {
                    // The -1 end marker must not reach write, so the write is guarded before the
                    // loop is left.
                    if (len != -1) {
                        destStream.write(buffer, 0, len);
                    }
                    if (len == -1) {
                        //结束了
                        destStream.flush();
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from write or flush turns into -30013 with its message; the
            // zero-length case gets -30013 with an empty message.
            e.printStackTrace();
            success = false;
            msg = e.getMessage();
        } finally {
            IoUtils.closeQuietly(destStream);
            IoUtils.closeQuietly(sourcePfd);
        }
        Bundle resultBundle;
        resultBundle = new Bundle();
        Logger.info(TAG, "getStreamContentWhenBackup end");
        // The reply is sent only after the finally block has closed both the stream and the
        // descriptor.
        if (success) {
            sendResult(callback, resultBundle);
        } else {
            sendError(callback, -30013, "get stream content fail " + msg);
        }

    }

    /**
     * Reads a DataInfo from the client's JSON descriptor, asks the backup data for the matching
     * restore config through requestInfo, and replies from the handler with that config as a JSON
     * descriptor.
     */
    private void loadSubModuleRestoreConfig(int moduleId, ParcelFileDescriptor jsonPfd, final
    BackupCallBackAidlToClient callback) {
        //读取 fd 文件 解析成 DataInfo 对象
        JSONObject configJson = null;
        Logger.info(TAG, "getSubModuleConfigWhenRestore start");
        if (jsonPfd == null) {
            sendError(callback, -30011, "get module restore config fail, file " +
                    "descriptor is null");
            return;
        }

        try {
            // Any exception while reading is only printed; it falls through to the null check and
            // is reported as -30007 without its message.
            configJson = FileUtil2.readJsonObject(jsonPfd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (configJson == null) {
            sendError(callback, -30007, "get module restore config " +
                    "fail, read file " +
                    "descriptor fail");
            return;
        }
        DataInfo dataInfo;
        try {
            // A JSON object that does not map to a DataInfo gives -30032.
            dataInfo = new DataInfo().fromJson(configJson);
        } catch (JSONException e) {
            sendError(callback, -30032, "get module restore config " +
                    "fail, convert json to obj " + "exception:" + e.getMessage());
            return;
        }


        ResultHandler resultHandler = new ResultHandler() {
            @Override
            public void onResult(RestoreModuleInfo restoreModuleInfo) {
                // Inside the handler a null config gives -30001, a JSON conversion failure -30021
                // and a descriptor failure -30027.
                if (restoreModuleInfo == null) {
                    sendError(callback, -30001, "get module restore config fail, " +
                            "restore config is null");
                    return;
                }
                // This local shadows the outer configJson read from the client; the outer one is
                // not used inside the handler.
                JSONObject configJson = null;
                try {
                    configJson = restoreModuleInfo.toJson();
                } catch (JSONException e) {
                    sendError(callback, -30021, "get module restore config " +
                            "fail, convert restore config to json exception" + e.getMessage());
                    return;
                }


                Bundle resultBundle = new Bundle();
                try {
                    resultBundle.putParcelable("bundleJsonDescriptor", FileUtil2.toDescriptor
                            ("queryRestoreConfigResult.txt", configJson));
                } catch (Exception e) {
                    sendError(callback, -30027, "get module restore config " +
                            "exception:" + e.getMessage());
                    return;
                }
                Logger.info(TAG, "getSubModuleConfigWhenRestore end");
                sendResult(callback, resultBundle);
            }
        };
        BackupManager.getInstance().getBackupData().requestInfo(moduleId, dataInfo, resultHandler);

    }

    /**
     * Same reply shape as initBackup, but the callback is added with addProgressListener.
     */
    private void initRestore(int moduleId, final BackupCallBackAidlToClient callback) {
        ProgressCallback progressCallback = new ProgressCallback() {
            @Override
            public void onProgress(int total) {
                Bundle resultBundle = new Bundle();
                resultBundle.putInt("bundleBasicType", total);
                Logger.info(TAG, "onInitRestore end");
                sendResult(callback, resultBundle);
            }
        };
        Logger.info(TAG, "onInitRestore start");
        BackupManager.getInstance().getBackupData().addProgressListener(moduleId, progressCallback);
    }

    private void fetchNeedDownloadAttachments(int moduleId, ParcelFileDescriptor infoListPfd, final
    BackupCallBackAidlToClient callback) {
        //解析 List<AttachmentInfo> 传递给外部
        Logger.info(TAG, "getNeedDownloadAttachmentWhenRestore start");
        // A missing descriptor gives -30009; an unreadable or non-array payload gives -30006.
        if (infoListPfd == null) {
            sendError(callback, -30009, "get need download attachment " +
                    "fail, file descriptor is" +
                    " null");
            return;
        }

        JSONArray jsonArray = null;
        try {
            jsonArray = FileUtil2.readJsonArray(infoListPfd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonArray == null) {
            sendError(callback, -30006, "get need download" +
                    " attachment fail, read file " +
                    "descriptor fail");
            return;
        }

        // Every element must convert to an AttachmentInfo; the first bad element aborts with
        // -30031 and nothing is passed to sendList. An empty array yields an empty list, which is
        // still sent.
        List<AttachmentInfo> list = new ArrayList<>();
        AttachmentInfo info;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                info = new AttachmentInfo().fromJson(json);
                list.add(info);
            }
        } catch (JSONException e) {
            sendError(callback, -30031, "get need download " +
                    "attachment fail, convert json" + " to obj exception:" +
                    e.getMessage());
            return;
        }

        // The client's success reply waits for onDone, so it follows the backup data finishing
        // with the list.
        Done done = new Done() {
            @Override
            public void onDone() {
                sendResult(callback, new Bundle());
            }
        };
        BackupManager.getInstance().getBackupData().sendList(moduleId, list, done);

    }

    /**
     * Writes attachment bytes from the client into a temporary file beside the target, checks its
     * MD5 against the value in the AttachmentInfo, and only on a match moves it into place.
     */
    private void downloadAttachment(ParcelFileDescriptor resultPfd, ParcelFileDescriptor infoPfd, final
    BackupCallBackAidlToClient callback) {

        Logger.info(TAG, "doAttachmentDownloadWhenRestore start");
        if (resultPfd == null || infoPfd == null) {
            sendError(callback, -30008, "doAttachmentDownload fail, file " +
                    "descriptor is null");
            return;
        }

        JSONObject infoJson = null;
        try {
            // Unlike the other readers here, an exception while reading the info is reported
            // directly as -30005 with its message; a null result gets -30005 without one.
            infoJson = FileUtil2.readJsonObject(infoPfd);
        } catch (Exception e) {
            e.printStackTrace();
            sendError(callback, -30005, "doAttachmentDownload " +
                    "fail, read info pfd fail: " + e.getMessage());
            return;
        }
        if (infoJson == null) {
            sendError(callback, -30005, "doAttachmentDownload fail, " +
                    "read info pfd fail");
            return;
        }

        AttachmentInfo info;
        try {
            info = new AttachmentInfo().fromJson(infoJson);
        } catch (JSONException e) {
            sendError(callback, -30030, "doAttachmentDownload fail, " +
                    "convert json to obj" + " exception:" + e.getMessage());
            return;
        }
        String targetFile;
        // The download path is preferred; the attachment path is the fallback, and if both are
        // empty the request fails with -30016.
        targetFile = info.getDownloadAbsPath();
        if (TextUtils.isEmpty(targetFile)) {
            targetFile = info.getAttachmentAbsPath();
            if (TextUtils.isEmpty(targetFile)) {
                sendError(callback, -30016, "doAttachmentDownload fail, attachment " +
                        "abs path is null");
                return;
            }
        }

        File destFile = new File(targetFile);
        // getParentFile is null for a path with no directory part, so directory creation is
        // skipped then.
        if (destFile.getParentFile() != null) {
            destFile.getParentFile().mkdirs();
        }
        // For a target of "/data/x/photo.jpg" the bytes go to "/data/x/photo.jpg.cloudtemp"; a
        // leftover temp file from an earlier attempt is removed first.
        targetFile = destFile.getAbsolutePath() + ".cloudtemp";
        File tempFile = new File(targetFile);
        if (tempFile.exists()) {
            tempFile.delete();
        }

        InputStream sourceStream = new ParcelFileDescriptor.AutoCloseInputStream(resultPfd);

        boolean success = true;
        byte[] buffer = new byte[40960];
        FileOutputStream tempBufferedOutput = null;
        String msg = "";
        String tempFileMd5 = null;
        try {
            tempBufferedOutput = new FileOutputStream(targetFile);
            int len;
            while ((len = sourceStream.read(buffer)) != -1) {
                tempBufferedOutput.write(buffer, 0, len);
            }
            String originFileMd5 = info.getMd5();
            // FileOutputStream keeps no buffer of its own, so every byte written is already in the
            // file when its MD5 is taken while the stream is still open. TextUtils.equals treats
            // two nulls as equal.
            tempFileMd5 = Md5Util.fileMd5ByPath(targetFile);
            if (!TextUtils.equals(originFileMd5, tempFileMd5)) {
                // An MD5 mismatch leaves msg empty, so the client gets -30014 with no detail.
                success = false;
                Logger.error(TAG, "write stream success, but file md5 is illegal");
            } else {
                // Any existing target is deleted before the rename, and the rename result alone
                // decides success.
                if (destFile.exists()) {
                    destFile.delete();
                }
                success = new File(targetFile).renameTo(destFile);
                Logger.info(TAG, "write stream success, file rename result " +
                        success);
            }


        } catch (IOException e) {
            success = false;
            e.printStackTrace();
            msg = e.getMessage();
        } finally {
            // After a successful rename the temp file no longer exists; in every failure case this
            // removes the partial copy.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            IoUtils.closeQuietly(sourceStream);
            IoUtils.closeQuietly(tempBufferedOutput);
            IoUtils.closeQuietly(resultPfd);
        }
        Bundle resultBundle = new Bundle();
        Logger.info(TAG, "doAttachmentDownloadWhenRestore end");
        if (success) {
            sendResult(callback, resultBundle);
        } else {
            sendError(callback, -30014, "write file stream fail " + msg);
        }
    }

    /**
     * Copies the client's restore stream into the backup data with write, chunk by chunk.
     */
    private void writeRestoreStream(int moduleId, ParcelFileDescriptor sourcePfd, final BackupCallBackAidlToClient
            callback) {

        Logger.info(TAG, "writeStreamContentWhenRestore start");
        if (sourcePfd == null) {
            sendError(callback, -30012, "write stream content fail, file " +
                    "descriptor is null");
            return;
        }

        InputStream sourceStream = new ParcelFileDescriptor.AutoCloseInputStream(sourcePfd);
        byte[] buffer = new byte[40960];

        boolean success = true;
        String msg = "";

        try {
            int len = -1;
            while (true) {
                // With a non-empty buffer read returns at least one byte or -1, so the loop ends
                // only at the end of the stream or on an IOException.
                len = sourceStream.read(buffer);
                // the end of stream (-1) is passed on to the service as well
                BackupManager.getInstance().getBackupData().write(moduleId, buffer, 0, len);
                if (len == -1) {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException gives -30015 with its message.
            success = false;
            msg = e.getMessage();
            Logger.error(TAG, "write stream fail, " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(sourceStream);
            IoUtils.closeQuietly(sourcePfd);
        }
        Bundle resultBundle;
        resultBundle = new Bundle();
        Logger.info(TAG, "writeStreamContentWhenRestore end");
        if (success) {
            sendResult(callback, resultBundle);
        } else {
            sendError(callback, -30015, "write stream content fail " + msg);
        }

    }

    /**
     * Passes a new progress callback to removeProgressListener and replies with "bundleBasicType"
     * only when that callback's onProgress runs.
     */
    private void fetchRestoreResult(int moduleId, final BackupCallBackAidlToClient callback) {
        ProgressCallback progressCallback = new ProgressCallback() {
            @Override
            public void onProgress(int total) {
                Bundle resultBundle = new Bundle();
                resultBundle.putInt("bundleBasicType", total);
                Logger.info(TAG, "getRestoreResult end");
                sendResult(callback, resultBundle);
            }
        };
        Logger.info(TAG, "getRestoreResult start");
        BackupManager.getInstance().getBackupData().removeProgressListener(moduleId, progressCallback);
    }

    /**
     * Opens a local file named by "attachmentAbsPath" read-only and hands its descriptor to the
     * client; this method does not close it.
     */
    private void openParcelFd(Bundle bundle, BackupCallBackAidlToClient callback) {
        Logger.info(TAG, "openParcelFd start");
        String filePath = bundle.getString("attachmentAbsPath");
        // An empty or missing path gives -30028; a file that cannot be opened gives -30029.
        if (TextUtils.isEmpty(filePath)) {
            sendError(callback, -30028, "file-path is null.");
            return;
        }
        Bundle resultBundle = new Bundle();
        File file;
        try {
            // sendResult sets "bundleCode" to 0 again, so this early put does not change the
            // reply.
            resultBundle.putInt("bundleCode", 0);
            file = new File(filePath);
            resultBundle.putParcelable("bundleSourceFileDescriptor",
                    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (FileNotFoundException e) {
            sendError(callback, -30029, "open fd exception.");
            return;
        }
        Logger.info(TAG, "openParcelFd end");
        sendResult(callback, resultBundle);
    }

    /**
     * Error replies carry only the code and message; no descriptor is attached.
     */
    private void sendError(BackupCallBackAidlToClient callback, int code, String msg) {
        Bundle resultBundle = new Bundle();
        resultBundle.putInt("bundleCode", code);
        resultBundle.putString("bundleMsg", msg);
        notifyResult(callback, resultBundle);
    }

    /**
     * Sets the success code and an empty message on the handler's bundle, so handlers fill in only
     * their payload keys.
     */
    private void sendResult(BackupCallBackAidlToClient callback, Bundle resultBundle) {
        resultBundle.putInt("bundleCode", 0);
        resultBundle.putString("bundleMsg", "");

        notifyResult(callback, resultBundle);
    }

    /**
     * DeadObjectException is a RemoteException subclass, so it has to be caught first to reach the
     * retry; other remote failures are only printed.
     */
    private void notifyResult(BackupCallBackAidlToClient callback, Bundle resultBundle) {
        try {
            callback.notifyResult(resultBundle);
        } catch (DeadObjectException e) {
            Logger.error(TAG, "DeadObjectException, start trans pfd to memory pfd");
            ParcelFileDescriptor sourcePfd;
            // The retry only applies to replies that carry a JSON descriptor; without one the
            // client is sent -30037 once and no copy is made.
            if (resultBundle.containsKey("bundleJsonDescriptor")) {
                sourcePfd = resultBundle.getParcelable("bundleJsonDescriptor");
            } else {
                sourcePfd = null;
            }
            if (sourcePfd == null) {
                Logger.error(TAG, "DeadObjectException, origin pfd is null");
                Bundle errorBundle = new Bundle();
                errorBundle.putInt("bundleCode", -30037);
                errorBundle.putString("bundleMsg", "binder pfd trans fail, no pdf can be trans " +
                        e.getMessage());
                try {
                    callback.notifyResult(errorBundle);
                } catch (RemoteException remoteException) {
                    remoteException.printStackTrace();
                }
                return;
            }

            ParcelFileDescriptor destPfd = null;
            try {
                // The descriptor's contents are copied into a memory-backed descriptor; an
                // IOException here leaves destPfd null.
                destPfd = FileUtil2.copyToMemory(sourcePfd);
            } catch (IOException e2) {
                Logger.error(TAG, "DeadObjectException, pfd trans fail " + e.getMessage());
                e2.printStackTrace();
            }
            if (destPfd == null) {
                // This goes back through notifyResult, but the error bundle has no JSON
                // descriptor, so a second dead binder ends in the -30037 branch instead of
                // looping.
                sendError(callback, -30038, "binder trans fail, generate " +
                        "destPfd fail");
                return;
            }

            // The original descriptor is dropped from the bundle and the copy is sent under
            // "bundleMemoryFileDescriptor", so the client must check that key on a retried reply.
            if (resultBundle.containsKey("bundleJsonDescriptor")) {
                resultBundle.remove("bundleJsonDescriptor");
            }
            resultBundle.putParcelable("bundleMemoryFileDescriptor", destPfd);
            Logger.debug(TAG, "DeadObjectException, resultBundle: " + resultBundle);
            try {
                callback.notifyResult(resultBundle);
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
                // The memory copy is closed here only when the resend fails.
                IoUtils.closeQuietly(destPfd);
            }

        } catch(RemoteException e){
            e.printStackTrace();
        }
    }
}
