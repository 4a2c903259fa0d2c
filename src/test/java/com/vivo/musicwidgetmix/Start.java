package com.vivo.musicwidgetmix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.session.MediaController;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.vcode.host.StandInCollector;
import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import standin.AudioServer;
import standin.audio.AudioManagerStandIn;
import standin.audio.AudioRoutingStandIn;
import standin.audio.VisualizerStandIn;
import standin.builtin.BuiltInMusicService;
import standin.display.WindowManagerStandIn;
import standin.session.SessionControllerShadow;
import standin.session.SessionMusicApp;
import standin.widget.AppWidgetManagerStandIn;

/**
 * The start command (see README): boots the app in Robolectric as Android would, from the
 * Application the manifest names, then opens the activity, service or widget provider named by
 * -Dstart=..., prints what it shows and writes target/start-NAME.png. Before that the app's own
 * start has bound its service, and a stand-in music app plays: the app hears the track start
 * from the audio server and switches its source to it. With -Dtrack=true tracking is on (plan
 * joined, statement agreed) and the events reach a stand-in collector; -Doversea=true makes the
 * device an overseas one, whose uploads are encrypted (ver=3). With
 * -Dflip=true the phone is a flip phone (AppRunner).
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {SessionControllerShadow.class, VisualizerStandIn.class, AudioManagerStandIn.class,
        AppWidgetManagerStandIn.class, WindowManagerStandIn.class, AudioRoutingStandIn.class})
public class Start {

    @Test
    public void start() throws Exception {
        // With no -Dstart the main activity opens. See find for the forms a name may take.
        String name = System.getProperty("start", "MainActivity");
        Class<?> cls = find(name);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // These are set before tracking starts and before the music app plays, so the SDK and
        // FtBuild read them from the beginning.
        if (Boolean.getBoolean("oversea")) {
            // an overseas build: its locale (FtBuild) and the vendor flag the tracking SDK reads
            ShadowSystemProperties.override("ro.product.locale", "en-US");
            ShadowSystemProperties.override("ro.vivo.product.overseas", "yes");
        }
        StandInCollector collector = Boolean.getBoolean("track") ? track(app) : null;
        // A widget is in place before the music app plays, so what it shows came from the app's updates.
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The widget id is 0 for anything but a widget provider and is not used then. Without
        // -Dlayout, layout 0 is passed.
        int widget = AppWidgetProvider.class.isAssignableFrom(cls) ? shadowOf(widgets).createWidget(
                cls.asSubclass(AppWidgetProvider.class), Integer.getInteger("layout", 0)) : 0;
        // The music apps around it: the built-in player and a media-session app, which plays.
        BuiltInMusicService.install(app);
        SessionMusicApp player = new SessionMusicApp(app, "cn.kuwo.player", "10.0", false).start();
        idle();
        // -Dplay=paused: paused through its media session once it plays; -Dplay=none: it never plays
        String play = System.getProperty("play", "playing");
        // Any value other than "none" plays, and only "paused" pauses afterwards.
        if (!play.equals("none")) {
            player.player().play();
            new AudioServer(app).trackStarted(player.packageName());
            // idleFor moves the main clock by 2 s, so delayed work comes due. Unlike
            // TestApp.settle, it does not wait for the pool threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        if (play.equals("paused")) {
            new MediaController(app, player.token()).getTransportControls().pause();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        System.out.println("service bound: " + MainApplication.isServiceBound + ", playing app: "
                + AppUtils.getLastPlayControlPkg(app));
        if (collector != null) {
            // The ver values are listed once each, whatever the number of uploads.
            System.out.println("tracked: " + collected(collector) + " events at the stand-in collector, in"
                    + " uploads of ver=" + collector.received().stream().map(r -> r.query.get("ver")).distinct().collect(Collectors.toList()));
            // The collector stops before the screen opens, so the count covers only the start and
            // the playback.
            collector.stop();
        }
        View root = null;
        if (Activity.class.isAssignableFrom(cls)) {
            Intent intent = new Intent(app, cls);
            // Integer.getInteger reads the system property -Dlayout and returns null when it is
            // absent or not a number.
            if (Integer.getInteger("layout") != null) {
                // the layout a widget window shows (FullScreenActivity's "resId")
                intent.putExtra("resId", Integer.getInteger("layout").intValue());
            }
            if (Integer.getInteger("type") != null) {
                // the card the keyguard host loads (KeyguardHost's "type": 1 V1, 2 V2, 3 flip float)
                intent.putExtra("type", Integer.getInteger("type").intValue());
            }
            // setup() takes the activity through create, start, postCreate, resume and visible, as
            // a launch would.
            Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
            idle();
            root = activity.getWindow().getDecorView();
        } else if (Service.class.isAssignableFrom(cls)) {
            Service service = Robolectric.buildService(cls.asSubclass(Service.class),
                    new Intent(app, cls)).create().get();
            // onBind is called directly. Its result, possibly null, is printed as is.
            System.out.println("service " + cls.getName() + " bound: "
                    + service.onBind(new Intent(app, cls)));
            idle();
        } else if (AppWidgetProvider.class.isAssignableFrom(cls)) {
            root = shadowOf(widgets).getViewFor(widget);
        } else if (cls == com.vivo.musicwidgetmix.view.steep.cardview.blur.MusicCardLandHelper.class) {
            // the landscape card's window, as MainApplication shows it on a landscape screen
            RuntimeEnvironment.setQualifiers("w800dp-h360dp-land");
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString("from", "slide");
            MainApplication.getInstance().showMusicCardLand(bundle);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The card's window is the one that holds the play panel. If several do, the last one
            // found wins.
            for (View window : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                    .extract(app.getSystemService(android.view.WindowManager.class))).getViews()) {
                if (window.findViewById(R.id.view_music_playpanel) != null) {
                    root = window;
                }
            }
        } else {
            // A class found by find that is none of these kinds ends the run here.
            throw new IllegalArgumentException("not an activity, service or widget provider: " + name);
        }
        // root stays null for a service, and for a landscape card whose window was not found. Then
        // nothing is printed or saved.
        if (root != null) {
            print(root, "");
            png(root, cls.getSimpleName());
        }
    }

    /** Tracking as a user who joined the plan and agreed to the statement has it. */
    private static StandInCollector track(Application app) throws Exception {
        StandInCollector collector = new StandInCollector();
        // The upload address and key point at the collector before the settings switch tracking
        // on.
        ShadowSystemProperties.override("vcode.upload.url", collector.url());
        ShadowSystemProperties.override("ro.vcode.upload.key", collector.publicKey());
        Settings.System.putInt(app.getContentResolver(), "musicwidgetmix_service_and_statement_key", 1);
        Settings.System.putInt(app.getContentResolver(), "user_experience_improve_plan", 1);
        // The app hears of both settings only through these notices. Both are sent so it rechecks
        // plan and statement alike.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("user_experience_improve_plan"), null);
        app.getContentResolver().notifyChange(
                Settings.System.getUriFor("musicwidgetmix_service_and_statement_key"), null);
        idle();
        return collector;
    }

    /**
     * Lets the tracker's threads hand the events on, write their batch (60 s) and run the report
     * job (every 30 minutes), then waits for the upload.
     */
    private static int collected(StandInCollector collector) throws Exception {
        // Duration.ZERO runs the tasks already due without moving that thread's clock.
        idle("TrackerCore", Duration.ZERO);
        // 61 s takes the clock past the 60 s batch write.
        idle("OperationManager", Duration.ofSeconds(61));
        // 31 minutes takes the clock past the 30-minute report job.
        idle("VCodeScheduler", Duration.ofMinutes(31));
        // The upload itself is awaited in real time. The wait returns once the first events
        // arrive, or after 10 s with 0.
        long end = System.currentTimeMillis() + 10000;
        while (collector.events().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return collector.events().size();
    }

    // Every looper whose thread has that name is run. If none has it, nothing happens.
    private static void idle(String thread, Duration duration) {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (thread.equals(looper.getThread().getName())) {
                shadowOf(looper).idleFor(duration);
            }
        }
    }

    private static Class<?> find(String name) throws ClassNotFoundException {
        // host:keyguard and host:launcher name the stand-in hosts (standin.keyguard.KeyguardHost,
        // standin.launcher.LauncherHost) that load the app's lock-screen and launcher views
        if (name.startsWith("host:")) {
            // For example, "host:keyguard" becomes "standin.keyguard.KeyguardHost". An empty name
            // after "host:" makes charAt throw.
            String host = name.substring(5);
            name = "standin." + host + "." + Character.toUpperCase(host.charAt(0)) + host.substring(1) + "Host";
        }
        String pkg = "com.vivo.musicwidgetmix";
        // The name is tried as given, then under the app's package, then appended to the package
        // as it stands. "MainActivity" and ".widget.X" both resolve this way.
        for (String candidate : new String[] {name, pkg + "." + name, pkg + name}) {
            try {
                return Class.forName(candidate);
            } catch (ClassNotFoundException ignored) {
                // try the next form
            }
        }
        throw new ClassNotFoundException(name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(View view, String indent) {
        // Views that are gone or invisible are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // Ids with no resource entry, such as generated ones, make getResourceEntryName throw.
            // The raw number is printed instead.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void png(View root, String name) throws Exception {
        // A view that was never laid out is measured 1080 px wide and at most 1920 px high.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // createBitmap rejects a width or height of 0, hence at least 1 px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must exist, or FileOutputStream throws.
        File file = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
