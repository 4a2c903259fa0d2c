/*
 * Stand-in for the vendor widget host SDK's widget.sdk.host.window.util.ScreenReaderUtils: how a
 * widget window's views are offered to the screen reader.
 */
package widget.sdk.host.window.util;

import android.view.View;

public final class ScreenReaderUtils {
    /** The screen reader decides per view, as for any other window. */
    public static final int DEFAULT_MODE = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO;

    private ScreenReaderUtils() {
    }

    public static void setMode(View view, int mode) {
        view.setImportantForAccessibility(mode);
    }
}
