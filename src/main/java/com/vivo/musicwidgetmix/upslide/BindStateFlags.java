/*
 * Two independent process-wide flags: isActive is true while either one is set. They are static
 * and shared by every caller.
 */
package com.vivo.musicwidgetmix.upslide;

public class BindStateFlags {
    private static boolean primary = false;
    private static boolean secondary = false;

    public static void setPrimary(boolean bind) {
        primary = bind;
    }

    public static void setSecondary(boolean bind) {
        secondary = bind;
    }

    public static boolean isActive() {
        return primary || secondary;
    }
}
