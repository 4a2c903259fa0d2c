package standin.input;

import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.RemoteException;
import android.view.BatchedInputEventReceiver;
import android.view.Choreographer;
import android.view.IInputMonitorHost;
import android.view.InputChannel;
import android.view.InputEvent;
import android.view.InputEventReceiver;
import android.view.InputMonitor;
import android.view.MotionEvent;
import android.view.SurfaceControl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputEventReceiver;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the system's gesture input monitor under Robolectric: InputManager.monitorGestureInput
 * hands out a monitor on a channel of its own (the system's input dispatcher, absent here), and
 * touch() delivers a touch on the screen to every receiver listening on such a channel, as the
 * dispatcher sends each event to the gesture monitors before the windows. A monitor that pilfers
 * the pointers is counted. Use with
 * {@code @Config(shadows = {GestureMonitorStandIn.class, GestureMonitorStandIn.Receiver.class})}.
 */
@Implements(InputManager.class)
public class GestureMonitorStandIn extends ShadowInputManager {
    private static final List<InputChannel> channels = new ArrayList<>();
    private static final List<InputEventReceiver> receivers = new ArrayList<>();
    private static int pilfered = 0;
    private static int sequence = 0;

    @Implementation
    protected InputMonitor monitorGestureInput(String name, int displayId) {
        // The name and displayId are ignored, and the channel is connected to nothing. So a
        // monitor here gets touches for any display, while the system's monitor gets only the one
        // display it was asked for.
        InputChannel channel = new InputChannel();
        channels.add(channel);
        IInputMonitorHost host = new IInputMonitorHost.Stub() {
            @Override
            public void pilferPointers() throws RemoteException {
                // This only counts the call. In the system, pilfering also cancels the touch for
                // the windows, but touch() never delivers to windows anyway.
                pilfered++;
            }

            @Override
            public void dispose() throws RemoteException {
                channels.remove(channel);
            }
        };
        return new InputMonitor(channel, host, new SurfaceControl());
    }

    /** The system delivers one touch event to the gesture monitors. */
    public static void touch(MotionEvent event) {
        for (InputEventReceiver receiver : new ArrayList<>(receivers)) {
            InputChannel channel = ReflectionHelpers.getField(receiver, "mInputChannel");
            if (channel != null && channels.contains(channel)) {
                ReflectionHelpers.callInstanceMethod(receiver, "dispatchInputEvent",
                        ClassParameter.from(int.class, ++sequence),
                        ClassParameter.from(InputEvent.class, MotionEvent.obtain(event)));
            }
        }
    }

    public static int pilferedCount() {
        return pilfered;
    }

    @Resetter
    public static void resetMonitors() {
        ShadowInputManager.reset();
        channels.clear();
        receivers.clear();
        pilfered = 0;
    }

    /**
     * The receiving end: a batched receiver (the kind gesture monitors read with) is known by the
     * channel it reads; a disposed receiver lets go of its channel.
     */
    @Implements(value = BatchedInputEventReceiver.class, isInAndroidSdk = false)
    public static class Receiver extends ShadowInputEventReceiver {
        @RealObject
        private BatchedInputEventReceiver realReceiver;

        @Implementation
        protected void __constructor__(InputChannel channel, Looper looper, Choreographer choreographer) {
            Shadow.invokeConstructor(BatchedInputEventReceiver.class, realReceiver,
                    ClassParameter.from(InputChannel.class, channel), ClassParameter.from(Looper.class, looper),
                    ClassParameter.from(Choreographer.class, choreographer));
            receivers.add(realReceiver);
        }
    }
}
