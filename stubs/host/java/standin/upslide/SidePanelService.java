package standin.upslide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.vivo.upslide.sidepanel.SidePanelListener;
import com.vivo.upslide.sidepanel.UpSlideSidePanelService;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the system's side-panel service (com.vivo.upslide/.UpSlideService, bound with
 * vivo.intent.action.SIDE_PANEL_REQUEST_BINDING) that the app binds while the side-music gesture
 * is on: it keeps each panel an app asks it to show, with the listener it reports touches to, and
 * whether the panel is enabled (the app enables "music_panel" while its card is up).
 */
public class SidePanelService extends UpSlideSidePanelService.UpSlideServiceStub {
    public static final ComponentName COMPONENT =
            new ComponentName("com.vivo.upslide", "com.vivo.upslide.UpSlideService");

    private final Map<String, SidePanelListener> shown = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();

    /** The system has the service: a bind to it connects to this binder. */
    public static SidePanelService install(Application app) {
        SidePanelService service = new SidePanelService();
        Intent intent = new Intent("vivo.intent.action.SIDE_PANEL_REQUEST_BINDING").setComponent(COMPONENT);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, COMPONENT, service);
        return service;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public synchronized void showSidePanel(String className, SidePanelListener listener, int startX, int startY) {
        shown.put(className, listener);
    }

    @Override
    public synchronized void setPanelEnabled(String className, boolean enable) {
        enabled.put(className, enable);
    }

    public synchronized boolean isShown(String className) {
        return shown.containsKey(className);
    }

    public synchronized boolean isEnabled(String className) {
        return Boolean.TRUE.equals(enabled.get(className));
    }
}
