package com.vivo.musicwidgetmix.thirdparty.qqmusic.contract;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.vivo.musicwidgetmix.utils.LogUtils;

import org.json.JSONObject;

/**
 * Commands sent to QQ Music by deep link rather than through IQQMusicApi.
 */
public class CommonCmd {

    private static final String TAG = "CommonCmd";

    /**
     * Opens QQ Music to verify this app: QQ Music checks the encrypted, signed nonce against the app
     * registered under appId, asks the user, and answers by opening callbackUrl with
     * "cmd=verify&ret=0" (ret other than 0 on refusal).
     */
    public static void verifyCallerIdentity(Context context, String appId, String packageName, String encryptString, String callbackUrl) {
        try {
            JSONObject params = new JSONObject();
            params.put("cmd", "verify");
            params.put("appId", appId);
            params.put("packageName", packageName);
            params.put("encryptString", encryptString);
            params.put("callbackUrl", callbackUrl);
            // All parameters travel as one JSON string in the p query parameter;
            // appendQueryParameter URL-encodes it.
            Uri uri = Uri.parse("qqmusic://qq.com/other/openid").buildUpon()
                    .appendQueryParameter("p", params.toString()).build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Limits the link to the player's package, so the player opens directly and no chooser
            // shows.
            intent.setPackage("com.tencent.qqmusic");
            // NEW_TASK is needed because the context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // When the player is not installed, startActivity throws; the error is logged and
            // swallowed, and no callback ever comes.
            LogUtils.e(TAG, "verifyCallerIdentity error:", e);
        }
    }
}
