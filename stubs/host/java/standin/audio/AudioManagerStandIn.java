package standin.audio;

import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.List;

/**
 * Stand-in for the device's audio HAL parameters behind AudioManager.getParameters under
 * Robolectric: like the platform it answers "key=value" for each asked key the HAL knows (here:
 * set through setParameters) and an empty string for the rest, where Robolectric's own shadow
 * answers null; and the system's one audio service's list of playing players, the same from every
 * context (below). Everything else stays Robolectric's. Use with
 * {@code @Config(shadows = AudioManagerStandIn.class)}.
 */
@Implements(AudioManager.class)
public class AudioManagerStandIn extends ShadowAudioManager {

    @Implementation
    @Override
    protected String getParameters(String keys) {
        StringBuilder answer = new StringBuilder();
        for (String key : keys.split(";")) {
            String value = getParameter(key);
            if (value != null) {
                if (answer.length() > 0) {
                    answer.append(';');
                }
                answer.append(key).append('=').append(value);
            }
        }
        return answer.toString();
    }

    /**
     * The players playing, as the system's one audio service lists them to every context of the
     * process (the list of the application's manager, where AudioServer puts it), where Robolectric
     * keeps a list per context (a plugin's package context saw none).
     */
    @Implementation
    @Override
    protected List<AudioPlaybackConfiguration> getActivePlaybackConfigurations() {
        AudioManager service = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        return Shadow.extract(service) == this ? super.getActivePlaybackConfigurations()
                : service.getActivePlaybackConfigurations();
    }

    /**
     * The devices a stream plays on, as the audio policy routes it (AudioSystem; see
     * AudioRoutingStandIn), where Robolectric's audio service answers 0.
     */
    @Implementation
    protected int getDevicesForStream(int streamType) {
        return android.media.AudioSystem.getDevicesForStream(streamType);
    }
}
