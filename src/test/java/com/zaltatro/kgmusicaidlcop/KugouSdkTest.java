/*
 * Each test builds its own KugouRig at the music-app version it needs, so the SDK singletons, the
 * backend and the open-API server start fresh. tearDown stops that server afterwards. The
 * signature test uses RetrofitUtils alone and sends each form through post. The version tests call
 * askAuthority through KGCommonSdk and read its outcome from the one int that connection records.
 */
package com.zaltatro.kgmusicaidlcop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.zaltatro.kgmusicaidlcop.callback.Connection;
import com.zaltatro.kgmusicaidlcop.interfaces.KgMapSdk;
import com.zaltatro.kgmusicaidlcop.utils.Target;
import com.zaltatro.standin.KugouBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The client SDK's gates: the open API refuses a request whose signature does not match (or an
 * unknown partner), and the SDK refuses a music app below versionCode 10540 without binding it.
 */
@RunWith(RobolectricTestRunner.class)
public class KugouSdkTest {
    private KugouRig rig;

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void theServerRefusesABadSignatureAndUnknownPartner() throws Exception {
        rig = new KugouRig(10540);
        RetrofitUtils.init(KugouRig.APP_ID, "", KugouRig.SECRET);
        String business = "{\"data\":[{\"entity_id\":0,\"hash\":\"" + KugouBackend.get().catalogue().get(0).hash + "\"}]}";
        Map<String, Object> signed = RetrofitUtils.getFiledMap(rig.app, "-", new Target("mediainfo.v2kmr_audio", 2), business);
        assertEquals(1, post(signed).getInt("status"));

        // The form keeps the fields getFiledMap built from the original business data, so putting
        // in an edited copy (entity_id 1) makes them disagree; the server then answers status 0
        // with error code 20003.
        signed.put("business_data", business.replace("\"entity_id\":0", "\"entity_id\":1"));
        JSONObject refused = post(signed);
        assertEquals(0, refused.getInt("status"));
        assertEquals(20003, refused.getInt("error_code"));

        // The form is signed afresh under an app id the backend never registered, so only the
        // partner check can fail, and 20001 comes back although the secret is right.
        RetrofitUtils.init("another-app", "", KugouRig.SECRET);
        assertEquals(20001, post(RetrofitUtils.getFiledMap(rig.app, "-", new Target("mediainfo.v2kmr_audio", 2), business))
                .getInt("error_code"));
    }

    @Test
    public void musicAppBelowVersion10540IsRefused() throws Exception {
        // One below 10540, so the SDK must refuse the app.
        rig = new KugouRig(10539);
        KgMapSdk sdk = KGCommonSdk.getInstance(rig.app);
        AtomicInteger result = new AtomicInteger(-100);
        // the app's own start has bound its service already; the SDK must bind nothing more
        List<?> bound = new ArrayList<>(shadowOf(rig.app).getBoundServiceConnections());
        // The result is read straight after the call, so the refusal must reach the connection
        // before askAuthority returns; -100 would mean no callback came.
        sdk.getAccountApi().askAuthority(KugouRig.APP_ID, KugouRig.SECRET, connection(result), true);
        assertEquals(1000, result.get());
        // Equality with the earlier snapshot shows the SDK added no binding, and the null next
        // activity shows it opened no screen.
        assertEquals(bound, shadowOf(rig.app).getBoundServiceConnections());
        assertNull(shadowOf(rig.app).peekNextStartedActivity());
    }

    @Test
    public void releaseAfterARefusalDoesNotThrow() throws Exception {
        rig = new KugouRig(10539);
        KgMapSdk sdk = KGCommonSdk.getInstance(rig.app);
        AtomicInteger result = new AtomicInteger(-100);
        sdk.getAccountApi().askAuthority(KugouRig.APP_ID, KugouRig.SECRET, connection(result), true);
        assertEquals(1000, result.get());
        // as on a device: unbinding a connection that was never bound throws IllegalArgumentException
        shadowOf(rig.app).setUnbindServiceShouldThrowIllegalArgument(true);
        // Any exception from release fails the test.
        sdk.release();
    }

    /**
     * Runs the request synchronously on the test thread and parses the raw reply body as one JSON
     * object.
     */
    private static JSONObject post(Map<String, Object> form) throws Exception {
        Response<ResponseBody> response = RetrofitUtils.get().create(RetrofitUtils.HttpService.class)
                .getWith256(form, 1).execute();
        return new JSONObject(response.body().string());
    }

    /**
     * Folds every callback into one int: 0 for a repeated init, -2 for a lost connection,
     * otherwise the code given, so onSuccess and onFail cannot be told apart.
     */
    private static Connection connection(AtomicInteger result) {
        return new Connection() {
            @Override
            public void onRepeatInit() {
                result.set(0);
            }

            @Override
            public void onSuccess(int code) {
                result.set(code);
            }

            @Override
            public void onLostConn() {
                result.set(-2);
            }

            @Override
            public void onFail(int code) {
                result.set(code);
            }
        };
    }
}
