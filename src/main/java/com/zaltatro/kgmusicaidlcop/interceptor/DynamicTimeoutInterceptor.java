package com.zaltatro.kgmusicaidlcop.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.q;
import okhttp3.u;

/**
 * 描述：根据不同的请求接口设置超时时间
 */
public class DynamicTimeoutInterceptor implements u {

    /**
     * Form "method" values that get the shorter timeout.
     */
    public static final String lyricSearch = "mediainfo.lyrics_search";
    public static final String lyricDownload = "mediainfo.lyrics_download";

    @Override
    public ac intercept(u.a_2 chain) throws IOException {
        aa request = chain.a();
        boolean lowTimeOut = false;
        //从表单参数 method 中获取请求的接口名称
        if (request.d() instanceof q) {
            q formBody = (q) request.d();
            for (int i = 0; i < formBody.a(); i++) {
                if (TextUtils.equals("method", formBody.a(i))) {
                    if (TextUtils.equals(lyricSearch, formBody.b(i))
                            || TextUtils.equals(lyricDownload, formBody.b(i))) {
                        lowTimeOut = true;
                    }
                    // Stops at the first "method" field, so a later duplicate is never checked.
                    break;
                }
            }
        }
        if (lowTimeOut) {
            // Sets three 5-second timeouts for this call only; other requests are unaffected.
            return chain.a(5, TimeUnit.SECONDS)
                    .b(5, TimeUnit.SECONDS)
                    .c(5, TimeUnit.SECONDS).a(request);
        } else {
            return chain.a(request);
        }
    }
}
