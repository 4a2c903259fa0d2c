/*
 * Persists SDK credentials and token bookkeeping in a private SharedPreferences file through one
 * shared instance. Each setter writes a single key with apply, so later reads in this process see
 * the value at once while the disk write happens in the background. Getters return "" for missing
 * strings and -1 for missing numbers, which lets callers tell never-set values apart from stored
 * ones.
 */
package com.zaltatro.kgmusicaidlcop;

import android.content.Context;
import android.content.SharedPreferences;

public class SpHelper {

    /**
     * Key names stored in the preferences file; renaming one makes values saved under the old name
     * unreachable.
     */
    interface Keys {
        String KEY_OPEN_APP_ID = "openAppId";
        String KEY_SECRET_KEY = "secret_key";
        String NO_TOKEN_LAST = "no_token_last";
        String NO_TOKEN_OUT = "no_token_out";
        String OPEN_ID = "openId";
        String TOKEN_LONG = "token_long";
        String TOKEN_SHORT = "token_short";
        String TOKEN_SHORT_OUT_TIME = "token_short_out_time";
        String TOKEN_SHORT_LAST_TIME = "token_short_last_time";

    }

    private static final String SP_NAME = "kg_sp_summery";
    private static SpHelper spHelper;
    private final SharedPreferences sp;

    /**
     * The first context passed creates the instance; later contexts are ignored.
     */
    public static SpHelper getInstance(Context context) {
        if (spHelper == null) {
            synchronized (SpHelper.class) {
                if (spHelper == null) {
                    spHelper = new SpHelper(context);
                }
            }
        }
        return spHelper;
    }


    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private SpHelper(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void setOpenAppId(String openAppId) {
        putString(Keys.KEY_OPEN_APP_ID, openAppId);
    }

    public String getOpenAppId() {
        return getString(Keys.KEY_OPEN_APP_ID);
    }

    public void setSecretKey(String secretKey) {
        putString(Keys.KEY_SECRET_KEY, secretKey);
    }

    public String getSecretKey() {
        return getString(Keys.KEY_SECRET_KEY);
    }

    public void setNoTokenLast(long times) {
        putLong(Keys.NO_TOKEN_LAST, times);
    }

    public long getNoTokenLast() {
        return getLong(Keys.NO_TOKEN_LAST);
    }

    public void setNoTokenOut(long times) {
        putLong(Keys.NO_TOKEN_OUT, times);
    }

    public long getNoTokenOut() {
        return getLong(Keys.NO_TOKEN_OUT);
    }

    public void setOpenId(String openId) {
        putString(Keys.OPEN_ID, openId);
    }

    public String getOpenId() {
        return getString(Keys.OPEN_ID);
    }

    public void setShortToken(String token) {
        putString(Keys.TOKEN_SHORT, token);
    }

    public String getShortToken() {
        return getString(Keys.TOKEN_SHORT);

    }

    public void setShortTokenOutTime(long time) {
        putLong(Keys.TOKEN_SHORT_OUT_TIME, time);
    }

    public long getShortTokenOutTime() {
        return getLong(Keys.TOKEN_SHORT_OUT_TIME);
    }

    public void setShortTokenLastTime(long time) {
        putLong(Keys.TOKEN_SHORT_LAST_TIME, time);

    }

    public long getShortTokenLastTime() {
        return getLong(Keys.TOKEN_SHORT_LAST_TIME);
    }

    private void putLong(String key, long value) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    /**
     * Returns a boxed Long that the long getters unbox; -1 marks a key never written.
     */
    private Long getLong(String key) {
        return sp.getLong(key, -1L);
    }


    private void putString(String key, String value) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * Missing strings read as "", so an unset app id or secret key is passed on as empty rather
     * than null.
     */
    private String getString(String key) {
        return sp.getString(key, "");
    }


    private void putInt(String key, int value) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        edit.apply();


    }

    /**
     * Uses the same -1 default for ints as getLong does for longs.
     */
    private int getInt(String key) {
        return sp.getInt(key, -1);
    }


}
