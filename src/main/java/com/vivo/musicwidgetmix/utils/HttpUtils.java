/*
 * Sends form-encoded HTTP requests through HttpURLConnection. getCommonParams gathers device and
 * app fields into a map, encodeParams turns any map into a key=value string joined by ampersands,
 * and requestData puts that string in the URL for GET or in the body for POST, then reads the
 * whole reply as text. Each call opens its own connection and disconnects it in finally, so calls
 * share no state.
 */
package com.vivo.musicwidgetmix.utils;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Plain HTTP requests to the app's recommendation service.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * Used for both connecting and reading, so a server that stalls in either phase ends the
     * request through the catch block, which returns null.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * The parameters every request carries: the device model, Android release and API level,
     * this app's package and version, and the language.
     */
    public static Map<String, String> getCommonParams(Context context) {
        // Because this is a HashMap, the parameters appear in the query in the map's iteration
        // order, not the order they are put.
        Map<String, String> params = new HashMap<>();
        params.put("model", Build.MODEL);
        params.put("sysVersion", Build.VERSION.RELEASE);
        params.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
        params.put("pkgName", context.getPackageName());
        params.put("appVersion", AppUtils.getPackageVersionName(context, context.getPackageName()));
        params.put("language", Locale.getDefault().toLanguageTag());
        return params;
    }

    /**
     * Sends the parameters, encoded in {@code charset}, as a query string (GET) or as a form body
     * ({@code post}) and returns the response body. Returns null when the request fails or the
     * server does not answer 200.
     */
    public static String requestData(String url, Map<String, String> params, String charset,
                                     Context context, boolean post) {
        HttpURLConnection connection = null;
        try {
            String query = encodeParams(params, charset);
            String target = (post || query.isEmpty()) ? url : url + (url.contains("?") ? "&" : "?") + query;
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                // Must be set before getOutputStream. The body stream is closed before
                // getResponseCode sends the request.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=" + charset);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes(charset));
                }
            }
            int code = connection.getResponseCode();
            // Any code other than 200, including other 2xx codes such as 204, gives null.
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtils.d(TAG, "requestData " + url + " code=" + code);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                // The bytes are decoded only once all chunks are read, so a multi-byte character
                // split across two reads still decodes whole.
                return body.toString(charset);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "requestData " + url + " failed:", e);
            return null;
        } finally {
            // The connection is still null when building the URL or opening the connection threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Gives "" when params is null or empty. A null value is sent as empty: {"q": null} becomes
     * "q=". URLEncoder also turns a space into "+".
     */
    private static String encodeParams(Map<String, String> params, String charset) throws Exception {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), charset));
            }
        }
        return query.toString();
    }
}
