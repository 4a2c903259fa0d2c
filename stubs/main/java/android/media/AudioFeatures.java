/*
 * Stand-in for the vendor framework's android.media.AudioFeatures: a process registers callbacks
 * for a feature key (such as "TrackState:") with the vendor audio server, and the server reports
 * each change of that feature to them as a "KEY..." text. Here the server side is dispatch(), which
 * the stand-in audio server on the test and start path (stubs/host/java/standin/AudioServer) calls
 * when a player's track starts.
 */
package android.media;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioFeatures {
    private static final List<Registration> REGISTRATIONS = new CopyOnWriteArrayList<>();

    public AudioFeatures(Context context, String key, Object cookie) {
    }

    public void registerAudioFeatureCallback(AudioFeatureCallback callback, String key, Object cookie) {
        if (callback == null || key == null) {
            return;
        }
        unregisterAudioFeatureCallback(callback, key, cookie);
        REGISTRATIONS.add(new Registration(callback, key, cookie));
    }

    public void unregisterAudioFeatureCallback(AudioFeatureCallback callback, String key, Object cookie) {
        for (Registration registration : REGISTRATIONS) {
            if (registration.callback == callback && registration.key.equals(key)) {
                REGISTRATIONS.remove(registration);
            }
        }
    }

    /**
     * The audio server's side: hands a report to every callback registered for a key the report
     * starts with, on the caller's thread as the server's binder thread would.
     */
    public static void dispatch(String report) {
        if (report == null) {
            return;
        }
        for (Registration registration : REGISTRATIONS) {
            if (report.startsWith(registration.key)) {
                registration.callback.onCallback(report, registration.cookie);
            }
        }
    }

    private static final class Registration {
        final AudioFeatureCallback callback;
        final String key;
        final Object cookie;

        Registration(AudioFeatureCallback callback, String key, Object cookie) {
            this.callback = callback;
            this.key = key;
            this.cookie = cookie;
        }
    }

    public static abstract class AudioFeatureCallback {
        public AudioFeatureCallback(Context context, String key, Object cookie) {
        }

        /** One report of the feature; the answer goes back to the server (null for none). */
        public String onCallback(String report, Object cookie) {
            return null;
        }
    }
}
