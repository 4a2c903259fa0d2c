/*
 * Stand-in for the vendor's identifier client (com.vivo.identifier.IdentifierIdClient), which
 * asks the vendor ROM's identifier service for the device's OAID, VAID, AAID, UDID and GUID. That
 * service is part of the ROM and is not on this machine, so there is no client: getInstance and
 * getInstanceCore return null and isSupported is false, as on a device without the service.
 */
package com.vivo.identifier;

import android.content.Context;

public final class IdentifierIdClient {

    private IdentifierIdClient() {
    }

    /**
     * The client of the identifier service, or null when the device has no such service.
     */
    public static IdentifierIdClient getInstance(Context context) {
        return null;
    }

    /**
     * The client of the core identifier service (GUID), or null when the device has none.
     */
    public static IdentifierIdClient getInstanceCore(Context context) {
        return null;
    }

    public static boolean isSupported() {
        return false;
    }

    public String getOAID() {
        return null;
    }

    public String getVAID() {
        return null;
    }

    public String getAAID() {
        return null;
    }

    public String getUDID() {
        return null;
    }

    public String getOAIDSTATUS() {
        return null;
    }

    public String getGUID() {
        return null;
    }
}
