/*
 * Stand-in for the vendor widget host SDK's widget.sdk.host.window.WindowController: it keeps the
 * full-screen activities that show a widget's window, so the host can reach and close them.
 */
package widget.sdk.host.window;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class WindowController {
    private static final WindowController INSTANCE = new WindowController();

    /** The activities showing a widget window, oldest first. */
    public final List<Activity> activities = new ArrayList<>();

    private WindowController() {
    }

    public static WindowController getInstance() {
        return INSTANCE;
    }

    /** Records activity as the window the extras name, its content going into root. */
    public void attach(Activity activity, ViewGroup root, Bundle extras) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }
}
