/*
 * Wraps IdentifierIdClient behind static calls that each take a Context, fetch a client and
 * forward one query to it. Every getter returns null when no client comes back, so callers must
 * check for null rather than expect an exception. isSupported reports false in that case. getGUID
 * alone gets its client through getInstanceCore instead of getInstance.
 */
package com.vivo.identifier;

import android.content.Context;

public class IdentifierManager {
    /**
     * The instance is fetched only as a gate. The answer itself comes from the static
     * IdentifierIdClient.isSupported(), and a null instance short-circuits to false.
     */
    public static boolean isSupported(Context context) {
        IdentifierIdClient instance = IdentifierIdClient.getInstance(context);
        if (instance == null) {
            return false;
        }
        return IdentifierIdClient.isSupported();
    }

    public static String getOAID(Context context) {
        IdentifierIdClient instance = IdentifierIdClient.getInstance(context);
        if (instance == null) {
            return null;
        }
        return instance.getOAID();
    }

    public static String getVAID(Context context) {
        IdentifierIdClient instance = IdentifierIdClient.getInstance(context);
        if (instance == null) {
            return null;
        }
        return instance.getVAID();
    }

    public static String getAAID(Context context) {
        IdentifierIdClient instance = IdentifierIdClient.getInstance(context);
        if (instance == null) {
            return null;
        }
        return instance.getAAID();
    }

    public static String getUDID(Context context) {
        IdentifierIdClient instance = IdentifierIdClient.getInstance(context);
        if (instance == null) {
            return null;
        }
        return instance.getUDID();
    }

    public static String getOAIDStatus(Context context) {
        IdentifierIdClient instance = IdentifierIdClient.getInstance(context);
        if (instance == null) {
            return null;
        }
        return instance.getOAIDSTATUS();
    }

    public static String getGUID(Context context) {
        IdentifierIdClient instanceCore = IdentifierIdClient.getInstanceCore(context);
        if (instanceCore == null) {
            return null;
        }
        return instanceCore.getGUID();
    }
}
