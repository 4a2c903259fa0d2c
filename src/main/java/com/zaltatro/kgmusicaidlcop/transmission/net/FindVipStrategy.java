/*
 * Handles the FindVIP method. It builds the request field map from the carrier's token, a Target
 * and an empty JSON object, sends it with the Retrofit service's getWith256 call, and passes the
 * raw response text to the caller's CallBack. Every failure path reports the same code 2, so
 * callers cannot tell a network error from a missing or unreadable body.
 */
package com.zaltatro.kgmusicaidlcop.transmission.net;

import android.app.Application;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.zaltatro.kgmusicaidlcop.KGEngine;
import com.zaltatro.kgmusicaidlcop.RetrofitUtils;
import com.zaltatro.kgmusicaidlcop.callback.CallBack;
import com.zaltatro.kgmusicaidlcop.utils.KGLog;
import com.zaltatro.kgmusicaidlcop.utils.Target;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class FindVipStrategy extends NetRouterManager.RouterStrategy {
    private final String targetHandle = "FindVIP";
    private static final String TAG = "FindVipStrategy";

    @Override
    public boolean canHandle(String method) {
        // The match ignores case, so findvip and FINDVIP also route here.
        return "FindVIP".equalsIgnoreCase(method);
    }


    @Override
    public void queryNet(String method, String supportList, KGEngine.Carrier carrier, Application application, final CallBack<Object> callBack) {
        // The JSONObject is empty, so the text passed on is {}.
        JSONObject jsonObject = new JSONObject();
        Map<String, Object> objectMap = RetrofitUtils.getFiledMap(application, carrier.getToken(), new Target("vip.vivo_qcheck", 1), jsonObject.toString());
        // enqueue returns at once; callBack is invoked later, from one of the two Retrofit
        // callback methods.
        RetrofitUtils.get().create(RetrofitUtils.HttpService.class).getWith256(objectMap, 1).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                // Retrofit leaves body null for non-2xx responses, so HTTP errors also end in
                // onFail(2).
                if (body == null) {
                    callBack.onFail(2);
                    return;
                }
                try {
                    // string() reads the whole body and closes it, so the body can be read only
                    // once.
                    String res = body.string();
                    KGLog.d(TAG, res);
                    callBack.onSuccess(res);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFail(2);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                callBack.onFail(2);
                t.printStackTrace();
            }
        });
    }

}
