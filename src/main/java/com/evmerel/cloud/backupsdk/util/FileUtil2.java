/*
 * Moves JSON text and file contents across ParcelFileDescriptors. toDescriptor writes a
 * JSONObject's text into a fresh file in the app's private sdkTransJsonDir and opens that file
 * read-only. readJsonObject and readJsonArray read a descriptor back as UTF-8 text and parse it.
 * copyToMemory copies a descriptor's bytes into a MemoryFile and hands back a duplicated
 * descriptor onto that memory. The JSON paths rely on SdkContext already holding a Context;
 * without one they return null.
 */
package com.evmerel.cloud.backupsdk.util;

import android.content.Context;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evmerel.cloud.backupsdk.api.SdkContext;

public class FileUtil2 {
    /**
     * Deleting any existing file before createNewFile means the later write starts from an empty
     * file, so leftover bytes from a longer earlier file cannot trail the new content.
     */
    private static File createFile(String path) throws Exception {
        File f = new File(path);
        if (f.exists())
            f.delete();
        f.createNewFile();
        return f;
    }

    public static void writeText(String content, File file) throws Exception {
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(content.getBytes(StandardCharsets.UTF_8));
        IoUtils.close(fos);
    }

    /**
     * Reads to end of stream in 1 KB chunks and decodes the bytes as UTF-8; both streams are
     * closed in the finally block even when a read throws, and close errors are only printed.
     */
    private static String readText(InputStream is) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        byte[] data = bos.toByteArray();
        return new String(data, "utf-8");
    }

    public static ParcelFileDescriptor toDescriptor(String fileName, JSONObject object) throws Exception {
        // An empty or null file name, or a null object, yields null without touching the disk.
        if (!TextUtils.isEmpty(fileName) && object != null) {
            return openTempDescriptor(fileName, object.toString());
        }
        return null;
    }

    public static JSONObject readJsonObject(ParcelFileDescriptor fd) throws Exception {
        ParcelFileDescriptor.AutoCloseInputStream is = new ParcelFileDescriptor.AutoCloseInputStream(fd);
        // When no Context is registered, the method returns null and the descriptor's text is
        // never read or parsed.
        Context context = SdkContext.getInstance().getContext();
        if (context != null) {
            String jsonStr = readText(is);
            return new JSONObject(jsonStr);
        }
        return null;
    }

    public static JSONArray readJsonArray(ParcelFileDescriptor fd) throws Exception {
        ParcelFileDescriptor.AutoCloseInputStream is = new ParcelFileDescriptor.AutoCloseInputStream(fd);
        Context context = SdkContext.getInstance().getContext();
        if (context != null) {
            String jsonStr = readText(is);
            return new JSONArray(jsonStr);
        }
        return null;
    }

    private static ParcelFileDescriptor openTempDescriptor(String fileName, String text) throws Exception {
        Context context = SdkContext.getInstance().getContext();
        if (context != null) {
            // getDir gives the private directory; the checks below still cope with a plain file
            // left at that path by deleting it and creating the directory.
            File rootDir = context.getDir("sdkTransJsonDir", Context.MODE_PRIVATE);
            if (rootDir.exists() && rootDir.isFile()) {
                rootDir.delete();
            }
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            // Calling again with the same fileName replaces the earlier temp file, because
            // createFile deletes it first.
            File tempFile = new File(rootDir, fileName);
            String path = tempFile.getPath();
            tempFile = createFile(path);
            writeText(text, tempFile);
            return ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        return null;
    }

    public static ParcelFileDescriptor copyToMemory(ParcelFileDescriptor origin) throws IOException {
        if (origin == null) {
            return null;
        }

        InputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(origin);
        MemoryFile memoryFile;
        try {
            // The shared-memory region is sized at 10 MB up front, whatever the source length.
            int length = 10 * 1024 * 1024; // 10M
            memoryFile = new MemoryFile("BackupSdkMemory", length);
            OutputStream outputStream = memoryFile.getOutputStream();
            // Copies in chunks of 4 × 10 × 1024 = 40960 bytes.
            int batchSize = 4 * 10 * 1024;
            int flag = -1;
            byte[] buffer = new byte[batchSize];
            while ((flag = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, flag);
            }
            outputStream.flush();
        } finally {
            // Closing the AutoCloseInputStream also closes the origin descriptor, so callers must
            // not use origin after this call.
            inputStream.close();
        }

        return getDescriptor(memoryFile);
    }

    private static ParcelFileDescriptor getDescriptor(MemoryFile memoryFile) {
        if (memoryFile != null) {
            try {
                // getFileDescriptor is reached by reflection, and dup gives the caller its own
                // descriptor onto the same memory. Any failure is logged only at debug level,
                // which Logger has off by default, and null is returned.
                Method method = memoryFile.getClass().getDeclaredMethod("getFileDescriptor");
                if (method != null) {
                    FileDescriptor descriptor = (FileDescriptor) method.invoke(memoryFile);
                    return ParcelFileDescriptor.dup(descriptor);
                }
            } catch (Exception e) {
                Logger.debugWithThrowable("FileUtil", "getParcelFileDescriptor exception", e);
            }
        }
        return null;
    }
}
