/*
 * OkHttp interceptor that gives form-encoded lyric search and download calls 5-second connect,
 * read and write timeouts, and leaves every other request on the client's defaults.
 */
package com.zaltatro.kgmusicaidlcop.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 描述：根据不同的请求接口设置超时时间
 */
public class DynamicTimeoutInterceptor implements Interceptor {

    public static final String lyricSearch = "mediainfo.lyrics_search";
    public static final String lyricDownload = "mediainfo.lyrics_download";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        boolean lowTimeOut = false;
        //从表单参数 method 中获取请求的接口名称
        if (request.body() instanceof FormBody) {
            FormBody formBody = (FormBody) request.body();
            for (int i = 0; i < formBody.size(); i++) {
                if (TextUtils.equals("method", formBody.name(i))) {
                    if (TextUtils.equals(lyricSearch, formBody.value(i))
                            || TextUtils.equals(lyricDownload, formBody.value(i))) {
                        lowTimeOut = true;
                    }
                    // Only the first field named method is checked; a later duplicate is ignored.
                    break;
                }
            }
        }
        if (lowTimeOut) {
            // The with...Timeout calls return a chain whose timeouts apply only to this call.
            return chain.withConnectTimeout(5, TimeUnit.SECONDS)
                    .withReadTimeout(5, TimeUnit.SECONDS)
                    .withWriteTimeout(5, TimeUnit.SECONDS).proceed(request);
        } else {
            return chain.proceed(request);
        }
    }
}
