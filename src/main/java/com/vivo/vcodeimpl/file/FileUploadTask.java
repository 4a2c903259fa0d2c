/*
 * An upload request for one kept data event, built on BaseHttpRequest, which receives the module
 * id, event id and listener. getConfig adds the name and rid query parameters to the configured
 * upload URL, asks for compression, and turns on encryption when SystemUtil.isOversea is true.
 * getPostData reads the whole data file as the body, and the parser returns the reply's "data"
 * object.
 */
package com.vivo.vcodeimpl.file;

import android.net.Uri;

import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.http.BaseHttpRequest;
import com.vivo.vcodeimpl.http.JsonResponseParser;
import com.vivo.vcodeimpl.http.ResponseListener;
import com.vivo.vcodeimpl.http.ResponseParser;
import com.vivo.vcodeimpl.http.UrlConfig;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * Uploads one kept data event: its bytes as the body, its name and rid in the query (the URL
 * also carries the module and event ids).
 */
class FileUploadTask extends BaseHttpRequest<JSONObject> {
    private final String dataName;
    private final String rid;
    private final File data;

    FileUploadTask(String moduleId, String eventId, String dataName, String rid, File data,
                   ResponseListener<JSONObject> listener) {
        super(moduleId, eventId, listener);
        this.dataName = dataName;
        this.rid = rid;
        this.data = data;
    }

    @Override
    protected int getRequestType() {
        return 1;
    }

    @Override
    protected UrlConfig getConfig() {
        // Uri.Builder encodes the appended values, so a dataName containing spaces or '&' reaches
        // the server unchanged.
        String url = Uri.parse(ConfigManager.getInstance().getUploadUrl()).buildUpon()
                .appendQueryParameter("name", dataName)
                .appendQueryParameter("rid", rid)
                .build().toString();
        return new UrlConfig.Builder()
                .setApiName("application/octet-stream")
                .setFullUrl(url)
                .setEncrypted(SystemUtil.isOversea())
                .setCompressed(true)
                .build();
    }

    @Override
    protected byte[] getPostData() throws UnsupportedEncodingException {
        // A file that cannot be read gives a null body instead of an exception escaping from here.
        try {
            return Files.readAllBytes(data.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected ResponseParser<JSONObject> getParser() {
        return new JsonResponseParser();
    }
}
