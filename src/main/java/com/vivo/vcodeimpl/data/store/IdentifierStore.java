package com.vivo.vcodeimpl.data.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * What the SDK keeps between runs, in the app's private preferences "vcode_identifier": the
 * wrapped database passphrase and its IV, the key sensitive values are hashed with, the device
 * identifiers last read, and the first-launch and new-user dates of each package.
 */
public final class IdentifierStore {
    private static final String PREFS = "vcode_identifier";

    public static final IdentifierStore instance = new IdentifierStore();

    private IdentifierStore() {
    }

    private static SharedPreferences prefs() {
        Context context = TrackerConfigImpl.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static String get(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? "" : prefs.getString(key, "");
    }

    static void put(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).commit();
        }
    }

    /**
     * The database passphrase, encrypted by the keystore key (Base64); "" when there is none.
     */
    public String getKey() {
        return get("db_key");
    }

    public void setKey(String key) {
        put("db_key", key);
    }

    public String getIv() {
        return get("db_iv");
    }

    public void setIv(String iv) {
        put("db_iv", iv);
    }

    /**
     * The key sensitive parameter values are hashed with (Base64); "" until the first is made.
     */
    public String getDesenKey() {
        return get("desen_key");
    }

    public void setDesenKey(String key) {
        put("desen_key", key);
    }

    /**
     * The identifiers last read; "" when none was.
     */
    public static final class IdentifierPrefs {
        private IdentifierPrefs() {
        }

        public static String getVaid() {
            return get("vaid");
        }

        public static void saveVaid(String vaid) {
            put("vaid", vaid);
        }

        public static String getOaid() {
            return get("oaid");
        }

        public static void saveOaid(String oaid) {
            put("oaid", oaid);
        }

        public static String getAaid() {
            return get("aaid");
        }

        public static void saveAaid(String aaid) {
            put("aaid", aaid);
        }

        public static String getGuid() {
            return get("guid");
        }

        public static void saveGuid(String guid) {
            put("guid", guid);
        }
    }

    /**
     * Per-package dates as yyyyMMdd; "" when none is kept.
     */
    public static final class DateRecord {
        private DateRecord() {
        }

        public static String getFirstLaunchDate(String packageName) {
            return get("first_launch_" + packageName);
        }

        public static void setFirstLaunchDate(String packageName, String date) {
            put("first_launch_" + packageName, date);
        }

        public static String getNewUserDate(String packageName) {
            return get("new_user_" + packageName);
        }

        public static void setNewUserDate(String packageName, String date) {
            put("new_user_" + packageName, date);
        }
    }
}
