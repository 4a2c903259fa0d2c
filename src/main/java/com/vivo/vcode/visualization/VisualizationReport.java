/*
 * Abstract base that sends one HTTPS POST whose body comes from the subclass and logs the server's
 * reply. doRequest gets the bytes from getPostData, builds the URL from a system property plus a
 * fixed port and path, sends the body, reads the body only on status 200, and closes everything
 * through the subclass's closeQuietly. isLogSensitiveTestMode decides whether the URL and timing
 * are logged. Failures are caught and logged, never thrown to the caller.
 */
package com.vivo.vcode.visualization;

import androidx.annotation.Keep;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import vivo.util.VLog;

@Keep
public abstract class VisualizationReport {
    /**
     * Default base address, used when the "vcode.visual.url" property is unset or empty.
     */
    public static final String URL = "https://visual-report.example";
    /**
     * Despite its name, this holds the JSON media type sent as Content-type.
     */
    public static final String CONTENT_TYPE_OCTET = "application/json";
    public static final String POST = "POST";
    public static final int STATUS_CODE_OK = 200;
    public static final int DEFAULT_CONNECT_TIMEOUT = 5000;
    public static final int DEFAULT_READ_TIMEOUT = 5000;
    public static final String DEFAULT_ENCODED = "UTF-8";
    public static final String TAG = "_V_VCode/VisualizationReport";

    /**
     * Blocks the calling thread for the whole exchange, with connect and read timeouts of 5000 ms
     * each. Any exception, including one from getPostData, ends in the catch block, so the caller
     * gets no result or error.
     */
    protected void doRequest() {
        long start = System.currentTimeMillis();
        OutputStream outputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        HttpsURLConnection connection = null;

        try {
            byte[] postDatas = getPostData();

            // Null or empty data returns before any connection is opened. The finally block still
            // runs, but every resource is null at that point.
            if (postDatas == null || postDatas.length == 0) {
                return;
            }

            String requestUrl = getSystemProperties("vcode.visual.url", URL) + ":10280" +"/postData";

            if (isLogSensitiveTestMode()) {
                VLog.d(TAG, "request: " + requestUrl);
            }

            URL url = new URL(requestUrl);
            // A property value whose scheme is not https makes this cast throw, and that ends in
            // the catch block below.
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod(POST);
            connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            connection.setReadTimeout(DEFAULT_READ_TIMEOUT);
            connection.setRequestProperty("Content-type", CONTENT_TYPE_OCTET);
            // Redirects are not followed, so a 3xx reply is only logged as a status code and its
            // body is not read.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setUseCaches(false);
            connection.setDoOutput(true);

            outputStream = connection.getOutputStream();
            bufferedOutputStream = new BufferedOutputStream(outputStream);

            bufferedOutputStream.write(postDatas);
            bufferedOutputStream.flush();

            // Sends the request and waits for the status line, bounded by the read timeout.
            int statusCode = connection.getResponseCode();

            VLog.i(TAG, "response statusCode = " + statusCode);

            // Only status 200 reads the body; any other code is logged and otherwise ignored.
            if (statusCode == STATUS_CODE_OK) {
                String response = getResponseData(connection);
                VLog.d(TAG, "response = " + response);
            }

            // Elapsed time counts from the start of doRequest, so it includes getPostData and the
            // connection setup.
            long time = System.currentTimeMillis();
            if (isLogSensitiveTestMode()) {
                VLog.d(TAG, "get response spend:" + (time - start));
            }
        } catch (Exception e) {
            VLog.e(TAG, "doRequest error.", e);
        } finally {
            // The buffered wrapper is closed first and then the raw stream it wraps, so the raw
            // stream may see close twice; closeQuietly is expected to absorb that.
            closeQuietly(bufferedOutputStream);
            closeQuietly(outputStream);
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Joins lines without separators, so a body of "a\nb" comes back as "ab". The reader uses the
     * platform default charset rather than DEFAULT_ENCODED. The content length is only logged and
     * is -1 when the server does not send it.
     */
    private String getResponseData(HttpsURLConnection connection) throws IOException {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        String response;

        try {
            int size = connection.getContentLength();
            VLog.i(TAG, "getResponseData, size = " + size);
            inputStream = connection.getInputStream();
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);

            StringBuilder builder = new StringBuilder();
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                builder.append(inputLine);
            }

            response = builder.toString();
        } finally {
            closeQuietly(reader);
            closeQuietly(inputStreamReader);
            closeQuietly(inputStream);
        }
        return response;
    }

    /**
     * Reflectively calls the hidden SystemProperties.get(String). If the lookup fails, or the
     * value is null or empty, defValue is returned, so a property cannot override a default with
     * an empty string.
     */
    public static String getSystemProperties(String key, String defValue) {
        String value = null;
        try {
            Class<?> sysCls = Class.forName("android.os.SystemProperties");
            Method sysMethodGetStr = sysCls.getMethod("get", String.class);
            value = (String) sysMethodGetStr.invoke(null, key);
        } catch (Exception e) {
            VLog.e(TAG, "getSystemProperties key = " + key + " error ", e);
        }
        if ((value == null) || (value.length() == 0)) {
            value = defValue;
        }
        return value;
    }

    /**
     * Subclasses supply how streams are closed; it must not throw, because doRequest calls it from
     * finally blocks.
     */
    protected abstract void closeQuietly(AutoCloseable target);

    protected abstract byte[] getPostData() throws UnsupportedEncodingException;

    public abstract boolean isLogSensitiveTestMode();
}
