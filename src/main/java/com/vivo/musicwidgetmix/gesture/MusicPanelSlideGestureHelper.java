/*
 * Owns a single system gesture monitor for the side music-panel swipe and routes matching touches
 * to a CardTouchConsumer. start, when the device setting allows it, creates the monitor through
 * reflection and a batched receiver on the main looper, and every input event then reaches
 * onInputEvent. Each down decides from the screen region and DensityUtils whether the whole
 * gesture is handled, and handled events go to the consumer. dispose releases the receiver and the
 * monitor holder so that start can create them again.
 */
package com.vivo.musicwidgetmix.gesture;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.InputEvent;
import android.view.InputMonitor;
import android.view.MotionEvent;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.upslide.InputMonitorHolder;
import com.vivo.musicwidgetmix.upslide.InputReceivers;
import com.vivo.musicwidgetmix.utils.DensityUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;

import java.lang.reflect.Method;

/**
 * Description : 手势检测初始化对象类
 */
public final class MusicPanelSlideGestureHelper {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile MusicPanelSlideGestureHelper instance;
    private final RectF rightRegion = new RectF();
    private Context context;
    private Resources resources;
    private Choreographer choreographer;
    private InputMonitor inputMonitor;
    private InputMonitorHolder touchHandler;
    private InputReceivers.BatchedInputReceiver inputEventReceiver;
    private int displayId;
    private boolean touchHandled = false;
    private boolean ignoreEvents = false;
    private ScreenReaderUtils touchConsumer;
    private boolean started = false;
    private MusicPanelSlideGestureHelper(Context context) {
        this.context = context;
        this.displayId = 0;
        this.resources = this.context.getResources();
        this.choreographer = Choreographer.getInstance();
    }

    /**
     * The first caller's context is kept; contexts passed later are ignored.
     */
    public static MusicPanelSlideGestureHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (MusicPanelSlideGestureHelper.class) {
                if (instance == null) {
                    instance = new MusicPanelSlideGestureHelper(context);
                }
            }
        }

        return instance;
    }

    public static void init(Context context) {
        if (context != null) {
            getInstance(context);
        }
    }

    public void start() {
        if (!DeviceSettingsUtils.isNavigationGestureSideMusic(context)) {
            return;
        }
        // started keeps repeated start calls from creating a second monitor until dispose clears
        // it.
        if (!started) {
            initInputMonitor();
            started = true;
        }
    }

    public void dispose() {
        LogUtils.i("MusicPanelSlideGestureHelper", "disposeEventHandlers");

        if (inputEventReceiver != null) {
            inputEventReceiver.dispose();
            inputEventReceiver = null;
        }

        if (touchHandler != null) {
            touchHandler.dispose();
            touchHandler = null;
        }
        started = false;
    }

    private void initInputMonitor() {
        LogUtils.d("MusicPanelSlideGestureHelper", "initInputMonitor");
        // Releasing any earlier receiver and holder first keeps only one monitor active.
        dispose();
        try {
            // InputManager.getInstance and monitorGestureInput are looked up by reflection; any
            // failure is logged and the rest of setup still runs.
            final Class<?> inputManagerCls = Class.forName("android.hardware.input.InputManager");
            final InputManager inputManager = (InputManager) inputManagerCls.getMethod
                    ("getInstance").invoke(null);
            final Method monitorInput = inputManagerCls.getMethod("monitorGestureInput",
                    String.class, int.class);
            inputMonitor = (InputMonitor) monitorInput.invoke(inputManager, "music-swipe", displayId);
            touchHandler = InputMonitorHolder.create(inputMonitor);
            inputEventReceiver = touchHandler.createReceiver(Looper.getMainLooper(), choreographer,
                    event -> this.onInputEvent(event));
            LogUtils.i("MusicPanelSlideGestureHelper", "initInputMonitor success");
        } catch (Exception e) {
            LogUtils.logThrowable("MusicPanelSlideGestureHelper", "Unable to create input monitor", e);
        }
        // The region is read and the consumer built after the try block, so both happen whether or
        // not the monitor was created.
        updateRightRegion();
        touchConsumer = new CardTouchConsumer(context,inputMonitor);
    }

    private boolean onInputEvent(InputEvent ev) {
        MotionEvent event = null;
        if (ev instanceof MotionEvent) {
            event = (MotionEvent) ev;
        } else {
            return false;
        }
        // While ignoring, touchHandled is cleared too, so a gesture in progress stays dropped
        // until a fresh down after ignoring ends.
        if (ignoreEvents) {
            touchHandled = false;
            return false;
        }
        // Only the down decides, and later events of the gesture follow its result. It is handled
        // when the raw point lies inside rightRegion and DensityUtils does not ask to skip; in
        // that case MainApplication.preCreateCardView is called before the consumer sees the down.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.d("MusicPanelSlideGestureHelper", "onInputEvent ACTION_DOWN");
            touchHandled = isInRightRegion(event);
            if (touchHandled) {
                touchHandled = !DensityUtils.shouldSkipCardSlide(context);
            }
            if (touchHandled) {
                MainApplication.getInstance().preCreateCardView();
            }
            LogUtils.i("MusicPanelSlideGestureHelper", "HandleTouch = " + touchHandled + " Down X = "
                    + event.getRawX() + " rightRegion = " + rightRegion);
        }
        if (touchHandled) {
            if (touchConsumer != null) {
                touchConsumer.dispatchTouch(event);
            }
            // Handled events report true even when no consumer exists yet.
            return true;
        }
        return false;
    }

    public void setIgnoreEvents(boolean ignore) {
        // Before start has built a consumer, this call is dropped and the flag is not stored.
        if (touchConsumer != null) {
            ignoreEvents = ignore;
            LogUtils.i("MusicPanelSlideGestureHelper", "mIgnoreEvent = " + ignoreEvents);
            touchConsumer.setIgnoreEvents(ignoreEvents);
        }
    }

    public void updateRightRegion() {
        rightRegion.setEmpty();
        // The setting holds left;top;right;bottom in dp, such as 300;100;360;700, each converted
        // to pixels; an empty value leaves an empty rectangle, which RectF.contains never matches.
        String leftRegion = DensityUtils.getNavigationSlideCardRange(context);
        if (!TextUtils.isEmpty(leftRegion)) {
            String[] split = leftRegion.split(";");
            rightRegion.left = DensityUtils.dpToPxWithSystemDensity(Float.valueOf(split[0]));
            rightRegion.top = DensityUtils.dpToPxWithSystemDensity(Float.valueOf(split[1]));
            rightRegion.right = DensityUtils.dpToPxWithSystemDensity(Float.valueOf(split[2]));
            rightRegion.bottom = DensityUtils.dpToPxWithSystemDensity(Float.valueOf(split[3]));
        }
        LogUtils.i("MusicPanelSlideGestureHelper", "rightRegion: " + rightRegion.toString());
    }

    private boolean isInRightRegion(MotionEvent ev) {
        if (ev == null) {
            return false;
        }

        // Raw coordinates are used so the region is tested in screen space.
        return rightRegion.contains(ev.getRawX(), ev.getRawY());
    }

}
