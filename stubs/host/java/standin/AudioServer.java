package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFeatures;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the system's audio server as an app meets another app's playback: when a stand-in
 * music app's player starts a track, the system knows the app by a uid and a running
 * process (the package manager's uid table, ActivityManager's process list), lists a started
 * player for it among AudioManager's active playback configurations, and the vendor audio server
 * reports the track to the "TrackState:" callbacks of android.media.AudioFeatures as
 * "TrackState:pid=P;type=T;state=S;uid=U" (state 1 playing, 0 stopped; type is the stream type).
 */
public final class AudioServer {
    private static final int FIRST_UID = 10_200;
    private static final int FIRST_PID = 4_000;
    private static final int STREAM_MUSIC = 3;

    /** One app the server has seen playing. */
    private static final class App {
        final String packageName;
        final int uid;
        final int pid;

        App(String packageName, int uid, int pid) {
            this.packageName = packageName;
            this.uid = uid;
            this.pid = pid;
        }
    }

    private final Context context;
    private final Map<String, App> apps = new LinkedHashMap<>();

    public AudioServer(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The app's player starts a track. */
    public void trackStarted(String packageName) {
        App app = app(packageName);
        publish();
        AudioFeatures.dispatch(report(app, 1));
    }

    private App app(String packageName) {
        App app = apps.get(packageName);
        if (app == null) {
            app = new App(packageName, FIRST_UID + apps.size(), FIRST_PID + apps.size());
            apps.put(packageName, app);
            shadowOf(context.getPackageManager()).setPackagesForUid(app.uid, packageName);
        }
        return app;
    }

    private static String report(App app, int state) {
        return "TrackState:pid=" + app.pid + ";type=" + STREAM_MUSIC + ";state=" + state + ";uid=" + app.uid;
    }

    /** The process list and the active playback configurations as the system now has them. */
    private void publish() {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        List<AudioPlaybackConfiguration> configurations = new ArrayList<>();
        for (App app : apps.values()) {
            ActivityManager.RunningAppProcessInfo info =
                    new ActivityManager.RunningAppProcessInfo(app.packageName, app.pid, new String[] {app.packageName});
            info.uid = app.uid;
            processes.add(info);
            configurations.add(startedPlayer(app));
        }
        ActivityManager activityManager = context.getSystemService(ActivityManager.class);
        shadowOf(activityManager).setProcesses(processes);
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        ReflectionHelpers.setField(shadowOf(audioManager), "activePlaybackConfigurations", configurations);
    }

    private static AudioPlaybackConfiguration startedPlayer(App app) {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        Object idCard = ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(AudioServer.class.getClassLoader(), "android.media.PlayerBase$PlayerIdCard"),
                ClassParameter.from(int.class, 2 /* AudioTrack */),
                ClassParameter.from(AudioAttributes.class, attributes),
                ClassParameter.from(ReflectionHelpers.loadClass(AudioServer.class.getClassLoader(), "android.media.IPlayer"), null),
                ClassParameter.from(int.class, 0));
        AudioPlaybackConfiguration configuration = ReflectionHelpers.callConstructor(AudioPlaybackConfiguration.class,
                ClassParameter.from(idCard.getClass(), idCard),
                ClassParameter.from(int.class, app.pid),
                ClassParameter.from(int.class, app.uid),
                ClassParameter.from(int.class, app.pid));
        configuration.handleStateEvent(AudioPlaybackConfiguration.PLAYER_STATE_STARTED, 0);
        return configuration;
    }
}
