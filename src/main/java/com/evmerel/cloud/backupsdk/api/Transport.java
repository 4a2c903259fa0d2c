/*
 * Contract a host implements to carry backup data. Each request method takes a matching callback
 * to report back: sendObject uses ItemCallback, sendList uses Done, requestInfo uses ResultHandler
 * and sendAck uses Marker. write and read move raw byte buffers and may throw IOException.
 * Progress callbacks are set, added and removed per module id.
 */
package com.evmerel.cloud.backupsdk.api;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.evmerel.cloud.backupsdk.info.AttachmentInfo;
import com.evmerel.cloud.backupsdk.info.DataInfo;

public interface Transport {


    /**
     * 设置监听
     */
    void setListener(@NotNull ListCallback listener);

    void sendObject(int moduleId, ItemCallback listener);


    void sendList(int size, List<AttachmentInfo> infos, Done done);


    void requestInfo(int size, DataInfo info, ResultHandler result);

    void write(int total, byte[] buffer, int current, int offset) throws IOException;

    int read(int total, byte[] buffer) throws IOException;

    void sendAck(int moduleId, Marker marker);


    /**
     * 进度监听
     */
    void setProgressListener(int moduleId, ProgressCallback callback);

    void addProgressListener(int moduleId, ProgressCallback callback);

    void removeProgressListener(int moduleId, ProgressCallback callback);
}
