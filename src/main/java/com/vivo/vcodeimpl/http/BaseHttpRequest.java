/*
 * Sends one POST request for a module and hands the parsed result or an error code to a
 * ResponseListener. execute() reads the subclass's config and parser and checks the module on the
 * calling thread. It then runs doRequest() on NetworkExecutor. doRequest() builds the body from
 * getPostData(), compresses and encrypts it as the UrlConfig says, adds query parameters through
 * buildUrl(), posts it and reads the reply with readResponse(). Traffic in both directions is
 * reported through countTraffic(), and the code field of the JSON reply decides between onSuccess
 * and onFailure.
 */
package com.vivo.vcodeimpl.http;

import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.ZipUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.event.alert.FuseManager;
import com.vivo.vcodeimpl.event.quality.QualityReporter;
import com.vivo.vcodeimpl.net.NetworkExecutor;
import com.vivo.vcodeimpl.security.SecUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本网络请求处理类。
 */
public abstract class BaseHttpRequest<T> {
    private final static String TAG = RuleUtil.genTag(BaseHttpRequest.class);

    /**
     * config请求链接配置类。
     */
    protected UrlConfig config;
    /**
     * parser响应解析类。
     */
    protected ResponseParser<T> parser;
    /**
     * 模块ID号。
     */
    protected String moduleId;
    /**
     * Optional event ID. When it is null, buildUrl() leaves out the eid parameter; otherwise it is
     * URL-encoded before being appended.
     */
    protected String eventId;
    /**
     * listener网络请求响应数据监听。
     */
    protected ResponseListener<T> listener;

    /**
     * Timeouts in milliseconds, passed to each connection by configureConnection(). The defaults
     * are 20000 for connect and 10000 for read.
     */
    protected int connectTimeout;
    protected int readTimeout;
    /**
     * Number of extra attempts doRequest() makes after the first one ends with a non-200 status or
     * an unexpected error; zero means a single attempt.
     */
    protected int maxRetries;

    /**
     * Delegates with a retry count of 0, so a request built through this constructor is tried once
     * unless a subclass later raises maxRetries.
     */
    public BaseHttpRequest(String moduleId, String eventId, ResponseListener<T> listener) {
        this(moduleId, eventId, listener, 0);
    }

    private BaseHttpRequest(String moduleId, String eventId, ResponseListener<T> listener, int i) {
        // The listener is required because every outcome, including the early checks in execute(),
        // is reported through it.
        if (listener == null) {
            throw new NullPointerException("Request construct unetListener cannot be null!!!");
        }
        this.moduleId = moduleId;
        this.eventId = eventId;
        this.connectTimeout = 20000;
        this.readTimeout = 10000;
        this.maxRetries = 0;
        // A negative retry count is ignored and leaves maxRetries at 0.
        if (i >= 0) {
            this.maxRetries = i;
        }
        this.listener = listener;
    }

    /**
     * 功能描述：抽象方法，子类必须实现，返回请求的类型。
     *
     * @return int 请求类型。
     */
    protected abstract int getRequestType();

    /**
     * 功能描述：获取url配置信息的抽象方法。
     *
     * @return UrlConfig
     */
    protected abstract UrlConfig getConfig();

    /**
     * 功能描述：获取请求的data数据 抽象方法。
     *
     * @return byte[]
     */
    protected abstract byte[] getPostData() throws UnsupportedEncodingException;

    /**
     * 功能描述：获取响应的parser 抽象方法。
     *
     * @return ResponseParser
     */
    protected abstract ResponseParser<T> getParser();

    /**
     * 执行Http请求的开始。
     */
    public void execute() {
        // config and parser are fetched here, not in the constructor, so buildUrl() and
        // doRequest() rely on execute() having run first; both are read again on each call.
        this.config = getConfig();
        this.parser = getParser();

        // These checks run on the calling thread, so their onFailure(3, ...) reaches the listener
        // before execute() returns, while every later callback arrives on a NetworkExecutor
        // thread.
        if (!RuleUtil.isLegalModuleId(this.moduleId)) {
            LogUtil.e(this.TAG, "moduleId illegal!");
            this.listener.onFailure(3, "moduleId illegal!");
            return;
        }

        if (!ConfigChecker.isModuleEnabled(this.moduleId)) {
            LogUtil.e(this.TAG, "is fusing or tracker not enable");
            this.listener.onFailure(3, "is fusing or tracker not enable");
            return;
        }

        NetworkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = null;
                    response = doRequest();
                    // A reply body that is not JSON throws JSONException and ends up as
                    // onFailure(1, ...).
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing code field reads as 0, so the request is reported as failed with
                    // code 0; only a code of exactly 200 leads to parsing.
                    int responseCode = jsonObject.optInt("code", 0);
                    LogUtil.i(TAG, this + " response code = " + responseCode);

                    if (responseCode != 200) {
                        listener.onFailure(responseCode, "response code is " + responseCode);
                        return;
                    }

                    listener.onSuccess(parser.parse(jsonObject));
                } catch (NetworkException e) {
                    LogUtil.e(TAG, "request error: " + e.getMessage());
                    listener.onFailure(e.getCode(), e.getMessage());
                } catch (JSONException e) {
                    LogUtil.e(TAG, "parse response error: ", e);
                    listener.onFailure(1, e.getMessage());
                } catch (Exception e) {
                    LogUtil.e(TAG, "request unexpected error: ", e);
                    listener.onFailure(4, e.getMessage());
                }
            }
        });
    }

    /**
     * Reports the bytes sent or received for quality statistics, and does nothing while the module
     * is fusing.
     */
    private void countTraffic(int trafficBytes) {
        int type;
        if (FuseManager.getInstance().isFusing(this.moduleId)) {
            LogUtil.d(this.TAG, this.moduleId + " is fusing, can not countTraffic");
            return;
        }
        // Maps the subclass request type to the traffic type given to QualityReporter: 1 to 1, 2
        // to 0, 3 to 4 and 4 to 5. Any other request type is logged and not reported.
        switch (getRequestType()) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 0;
                break;
            case 3:
                type = 4;
                break;
            case 4:
                type = 5;
                break;
            default:
                LogUtil.w(this.TAG, "do not support this type httpRequest yet!");
                return;
        }
        QualityReporter.reportTraffic(this.moduleId, trafficBytes, type);
    }

    /**
     * Performs the POST, looping until a 200 reply is read or an exception ends the loop;
     * getPostData() is called again on each attempt. Errors that retrying cannot cure become a
     * NetworkException at once. A non-200 status or a generic Exception falls through to the retry
     * counter after the finally block has closed the streams.
     */
    private String doRequest() throws NetworkException {
        int retry = 0;
        while (true) {
            HttpURLConnection urlConnection = null;
            OutputStream outputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                if (retry > 0) {
                    LogUtil.d(this.TAG, "request retry time: " + retry);
                }

                String requestUrl = config.getFullUrl();
                byte[] postData = getPostData();

                // The body is compressed first and then encrypted, so the server must decrypt
                // before decompressing. Each step that yields null ends the request with its own
                // code: 6 for empty data, 7 for compression, 5 for encryption.
                if (postData == null || postData.length == 0) {
                    throw new NetworkException(6, "GET POST DATA EMPTY!");
                } else if (this.config.isCompressed()) {
                    postData = ZipUtil.compress(postData);
                }

                if (postData == null) {
                    LogUtil.e(this.TAG, "compress error!!!");
                    throw new NetworkException(7, "COMPRESS ERROR!!");
                } else if (this.config.isEncrypted()) {
                    postData = SecUtils.encryptData(postData, this.moduleId);
                    LogUtil.d(this.TAG, "encryptData");
                }

                if (postData == null) {
                    throw new NetworkException(5, "ENCRYPT ERROR!!");
                }

                // Each attempt starts again from the config's unmodified URL, so the parameters
                // are not appended twice on retries.
                requestUrl = buildUrl(requestUrl);
                if (TestUtil.isLogSensitiveTestMode()) {
                    LogUtil.d(this.TAG, "request: " + requestUrl);
                }
                urlConnection = (HttpURLConnection) new URL(requestUrl).openConnection();
                // Runs before the connection is used, and only has an effect for https URLs.
                configureHostnameVerifier(requestUrl, urlConnection);
                urlConnection.setRequestMethod("POST");
                configureConnection(urlConnection);
                outputStream = urlConnection.getOutputStream();
                bufferedOutputStream = new BufferedOutputStream(outputStream);
                bufferedOutputStream.write(postData);
                bufferedOutputStream.flush();

                // The counted size is the body after compression and encryption, which is what is
                // actually written.
                LogUtil.i(this.TAG, "traffic used " + postData.length + " Bytes");
                countTraffic(postData.length);

                int statusCode = urlConnection.getResponseCode();
                LogUtil.i(this.TAG, "response statusCode = " + statusCode);
                if (statusCode == 200) {
                    String response = readResponse(urlConnection);
                    if (TestUtil.isLogSensitiveTestMode()) {
                        LogUtil.d(this.TAG, "response = " + response);
                    }
                    // Response traffic is the decoded string's length in the platform default
                    // charset, after gzip decoding and with line breaks dropped by readResponse(),
                    // so it can differ from the bytes on the wire.
                    countTraffic(response.getBytes().length);
                    return response;
                }
            } catch (SSLException e) {
                throw new NetworkException(2, e.getMessage());
            } catch (NetworkException e) {
                throw e;
            } catch (UnsupportedEncodingException e) {
                throw new NetworkException(6, "GET DATA ERROR!!");
            } catch (SocketTimeoutException e) {
                LogUtil.e(this.TAG, "doRequest timeout." + e.getMessage());
                throw new NetworkException(1, "Http timeout!!");
            } catch (AssertionError e) {
                LogUtil.e(this.TAG, "doRequest AssertionError.", e);
                throw new NetworkException(8, "Http assertion error");
            } catch (Exception e) {
                LogUtil.e(this.TAG, "doRequest error.", e);
            } finally {
                IoUtil.closeQuietly(bufferedOutputStream);
                IoUtil.closeQuietly(outputStream);
                if (urlConnection != null) {
                    try {
                        urlConnection.disconnect();
                    } catch (Exception e) {
                    }
                }
            }

            // A non-200 status or an unexpected error is retried until maxRetries is used up.
            if (retry++ >= this.maxRetries) {
                // With maxRetries at 0, retry++ >= 0 is true on the first pass, so this fires
                // after one attempt; with maxRetries at 2 it fires after the third.
                throw new NetworkException(1, "retry max error!");
            }
        }
    }

    protected String buildUrl(String requestUrl) {
        if (requestUrl.contains("?")) {
            requestUrl = requestUrl.concat("&mid=");
        } else {
            requestUrl = requestUrl.concat("?mid=");
        }
        requestUrl = requestUrl.concat(this.moduleId);
        if (this.eventId != null) {
            requestUrl = requestUrl.concat("&eid=").concat(URLEncoder.encode(this.eventId));
        }
        // A URL starting with either fixed-version URL from ConfigManager gets ver=101 whatever
        // the encryption setting; otherwise ver is 3 when encrypted and 2 when not.
        if (requestUrl.startsWith(ConfigManager.getFixedVersionUrl())
                || requestUrl.startsWith(ConfigManager.getSecondFixedVersionUrl())) {
            requestUrl = requestUrl.concat("&ver=").concat("101");
        } else if (this.config.isEncrypted()) {
            requestUrl = requestUrl.concat("&ver=3");
        } else {
            requestUrl = requestUrl.concat("&ver=2");
        }
        return requestUrl;
    }

    /**
     * Only URLs beginning with https get the verifier from HostnameVerifierProvider; the cast
     * relies on such URLs opening an HttpsURLConnection.
     */
    private void configureHostnameVerifier(String requestUrl, HttpURLConnection connection) {
        if (!TextUtils.isEmpty(requestUrl) && requestUrl.startsWith("https")) {
            ((HttpsURLConnection) connection).setHostnameVerifier(HostnameVerifierProvider.getHostnameVerifier());
        }
    }

    private void configureConnection(HttpURLConnection connection) {
        connection.setConnectTimeout(this.connectTimeout);
        connection.setReadTimeout(this.readTimeout);
        // The API name from UrlConfig is sent as the Content-Type header.
        connection.setRequestProperty("Content-Type", this.config.getApiName());
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setUseCaches(false);
        // The body is written to the connection; URLConnection requires this for any output.
        connection.setDoOutput(true);
    }

    /**
     * Reads the whole body as text, unwrapping it with GZIPInputStream when Content-Encoding is
     * gzip in any letter case. Lines are joined without separators, so newlines in the body are
     * lost. The content length is only logged, and HttpURLConnection reports -1 when no length is
     * sent.
     */
    private String readResponse(HttpURLConnection connection) throws IOException {
        InputStream is = null;
        GZIPInputStream gzipInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        int responseSize = connection.getContentLength();
        LogUtil.i(this.TAG, "getResponseData, size = " + responseSize);
        try {
            is = connection.getInputStream();
            String encoding = connection.getContentEncoding();
            if (encoding == null || !encoding.toLowerCase().equals("gzip")) {
                inputStreamReader = new InputStreamReader(is);
            } else {
                gzipInputStream = new GZIPInputStream(is);
                inputStreamReader = new InputStreamReader(gzipInputStream);
            }
            reader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            LogUtil.i(this.TAG, "getResponseData, read size = " + sb.length());
            return sb.toString();
        } finally {
            IoUtil.closeQuietly(reader);
            IoUtil.closeQuietly(inputStreamReader);
            IoUtil.closeQuietly(gzipInputStream);
            IoUtil.closeQuietly(is);
        }
    }
}
