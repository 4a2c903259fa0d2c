package standin.audio;

import android.media.AudioSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioSystem;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's audio policy as the hidden AudioSystem calls reach it, which
 * Robolectric does not answer: forced routes are kept per usage (setForceUse / getForceUse), and
 * the music stream plays on the device its forced route names (speaker, wired headset, Bluetooth
 * A2DP), or on the speaker when nothing is forced. Everything else stays Robolectric's. Use with
 * {@code @Config(shadows = AudioRoutingStandIn.class)}.
 */
@Implements(value = AudioSystem.class, isInAndroidSdk = false)
public class AudioRoutingStandIn extends ShadowAudioSystem {
    private static final int FOR_MEDIA = 1;
    private static final int FORCE_NONE = 0;
    private static final int FORCE_SPEAKER = 1;
    private static final int FORCE_BT_A2DP = 4;
    private static final int FORCE_HEADPHONES = 10;
    private static final int DEVICE_OUT_SPEAKER = 0x2;
    private static final int DEVICE_OUT_WIRED_HEADSET = 0x4;
    private static final int DEVICE_OUT_BLUETOOTH_A2DP = 0x80;

    private static final Map<Integer, Integer> forced = new HashMap<>();

    @Implementation
    protected static int setForceUse(int usage, int config) {
        synchronized (forced) {
            forced.put(usage, config);
        }
        return 0;
    }

    @Implementation
    protected static int getForceUse(int usage) {
        synchronized (forced) {
            Integer config = forced.get(usage);
            return config == null ? FORCE_NONE : config;
        }
    }

    /**
     * The devices a stream plays on: media streams follow the media route.
     */
    @Implementation
    protected static int getDevicesForStream(int stream) {
        // Every stream, not just music, gets the media route here, while the platform's audio
        // policy routes each stream by its own strategy.
        switch (getForceUse(FOR_MEDIA)) {
            case FORCE_BT_A2DP:
                return DEVICE_OUT_BLUETOOTH_A2DP;
            case FORCE_HEADPHONES:
                return DEVICE_OUT_WIRED_HEADSET;
            case FORCE_SPEAKER:
            default:
                return DEVICE_OUT_SPEAKER;
        }
    }

    @Resetter
    public static void reset() {
        ShadowAudioSystem.reset();
        synchronized (forced) {
            forced.clear();
        }
    }
}
