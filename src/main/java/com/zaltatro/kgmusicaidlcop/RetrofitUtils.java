/*
 * Holds the process-wide HTTP setup for the open API: credentials set through init, one lazily
 * built OkHttpClient, and two Retrofit instances for the base URL and its v2/ path. Request fields
 * come from getFiledMap or getFiledMapForGW, which add a timestamp, random nonce, method, version
 * and business data, then sign the map with the secret key. The Retrofit instances are rebuilt
 * whenever baseUrl() changes, while the client is reused.
 */
package com.zaltatro.kgmusicaidlcop;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.kgmusicaidlcop.encrypt.EncryptUtil;
import com.zaltatro.kgmusicaidlcop.interceptor.DynamicTimeoutInterceptor;
import com.zaltatro.kgmusicaidlcop.utils.Target;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * <pre>
 *     desc   : 封装
 * </pre>
 */

public class RetrofitUtils {
    private static Gson sGson;
    private static boolean sAllowCatchHttps;
    private static String sOpenAppID = "";
    private static String sOpenId = "";
    private static String sSecretKey = "";
    private static Retrofit sRetrofit;
    private static OkHttpClient okHttpClient;

    private static Retrofit sRetrofitV2;

    /**
     * Only stores the values and always returns true. The secret key is read at each signing, so a
     * later call changes the signatures of later requests.
     */
    public static boolean init(String openApiId, String openId, String secretKey) {
        sOpenAppID = openApiId;
        sOpenId = openId;
        sSecretKey = secretKey;
        return true;
    }

    public static void setAllowCatchHttps(boolean allowCatchHttps) {
        sAllowCatchHttps = allowCatchHttps;
    }

    /**
     * Replaces the open id alone; the next getFiledMap call adds or omits user_openid based on it.
     */
    public static void setsOpenId(String openId) {
        sOpenId = openId;
    }

    /**
     * Example: with an empty open id and token "-", the map holds only openappid, timestamp,
     * nonce, method, v and business_data before the signature is added. The context argument is
     * not read.
     */
    public static Map<String, Object> getFiledMap(Context context, String token, Target target, String businessData) {
        Map<String, Object> map = new HashMap<>();
        String openAppId = sOpenAppID;
        String openId = sOpenId;
        map.put("openappid", openAppId);
        map.put("timestamp", System.currentTimeMillis());
        map.put("nonce", UUID.randomUUID().toString().replaceAll("-", ""));
        map.put("method", target.getMethod());
        map.put("v", target.getVersion());
        // An empty open id, or an empty or "-" token, leaves the key out entirely instead of
        // sending a blank value.
        if (!TextUtils.isEmpty(openId)) {
            map.put("user_openid", openId);
        }
        if (!TextUtils.isEmpty(token) && !"-".equals(token)) {
            map.put("access_token", token);
        }
        map.put("business_data", businessData);
        // Signing must come last: the signature covers the entries put so far, so a field added
        // after this line would not be covered.
        map.put("signature", EncryptUtil.sign(map, sSecretKey));
        return map;
    }



    /**
     * Gateway variant: always sends "-" for user_openid and access_token and ignores the stored
     * open id.
     */
    public static Map<String, Object> getFiledMapForGW(Context context, Target target, String businessData) {
        Map<String, Object> map = new HashMap<>();
        map.put("openappid", sOpenAppID);
        map.put("timestamp", System.currentTimeMillis());
        map.put("nonce", UUID.randomUUID().toString().replaceAll("-", ""));
        map.put("method", target.getMethod());
        map.put("v", target.getVersion());
        map.put("user_openid", "-");
        map.put("access_token", "-");
        map.put("business_data", businessData);
        map.put("signature", EncryptUtil.sign(map, sSecretKey));
        return map;
    }


    public static Retrofit get() {
        // Rebuilds when the system property changes the base URL, so a switched host takes effect
        // on the next call.
        if (sRetrofit == null || !sRetrofit.baseUrl().toString().equals(baseUrl())) {
            Retrofit.Builder builder = new Retrofit
                    .Builder()
                    .baseUrl(baseUrl());

            builder.addConverterFactory(GsonConverterFactory.create());

            builder.client(getOkHttpClient());
            sRetrofit = builder.build();
        }
        return sRetrofit;
    }


    public static Retrofit getV2() {
        // Same check against baseUrl() + "v2/". For example, a base of X/ gives X/v2/, so
        // HttpService paths resolve under v2.
        if (sRetrofitV2 == null || !sRetrofitV2.baseUrl().toString().equals(baseUrl() + "v2/")) {
            Retrofit.Builder builder = new Retrofit
                    .Builder()
                    .baseUrl(baseUrl() + "v2/");
            builder.client(getOkHttpClient());
            builder.addConverterFactory(GsonConverterFactory.create());
            sRetrofitV2 = builder.build();
        }
        return sRetrofitV2;
    }



    /**
     * The open API base address: BuildConfig.OPEN_API_HOST unless the system property
     * BuildConfig.OPEN_API_PROPERTY names another one (ending in "/"). The Retrofit instances are
     * rebuilt when it changes.
     */
    private static String baseUrl() {
        return System.getProperty(BuildConfig.OPEN_API_PROPERTY, BuildConfig.OPEN_API_HOST);
    }

    private static OkHttpClient getOkHttpClient() {
        // Built once and shared by both Retrofit instances, so a base URL change keeps the same
        // client. It uses 10-second connect, read and write timeouts, with
        // DynamicTimeoutInterceptor added as an application interceptor.
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .addInterceptor(new DynamicTimeoutInterceptor());
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

    /**
     * Created lazily on first use and then reused.
     */
    public static Gson getGson() {
        if (sGson == null) {
            sGson = new Gson();
        }
        return sGson;
    }

    /**
     * Paths are relative, so the same service resolves under the plain or v2 base depending on
     * which Retrofit instance creates it. Every call posts the field map form-encoded with the
     * KG-TID header.
     */
    public interface HttpService {
        @FormUrlEncoded
        @Headers({"KG-TID:180"})
        @POST("gw")
        Call<ResponseBody> getWithoutAcc(@FieldMap Map<String, Object> filedMap);

        @FormUrlEncoded
        @Headers({"KG-TID:180"})
        @POST("kggw")
        Call<ResponseBody> getWithAcc(@FieldMap Map<String, Object> filedMap);

        @FormUrlEncoded
        @Headers({"KG-TID:180"})
        @POST("kggw")
        Call<String> getWithAcc1(@FieldMap Map<String, Object> filedMap);


        /**
         * encryp_type travels as a URL query parameter, while the signed fields stay in the form
         * body.
         */
        @FormUrlEncoded
        @Headers({"KG-TID:180"})
        @POST("kggw")
        Call<ResponseBody> getWith256(@FieldMap Map<String, Object> map, @Query("encryp_type") int encryptType);


    }
}
