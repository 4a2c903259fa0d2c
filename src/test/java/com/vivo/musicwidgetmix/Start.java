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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standin.audio.AudioManagerStandIn;
import standin.audio.VisualizerStandIn;
import standin.builtin.BuiltInMusicService;
import standin.session.SessionControllerShadow;
import standin.session.SessionMusicApp;
import standin.widget.AppWidgetManagerStandIn;

/**
 * The start command (see README): boots the app in Robolectric as Android would, from the
 * Application the manifest names, then opens the activity, service or widget provider named by
 * -Dstart=..., prints what it shows and writes target/start-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {SessionControllerShadow.class, VisualizerStandIn.class, AudioManagerStandIn.class,
        AppWidgetManagerStandIn.class})
public class Start {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start", "MainActivity");
        Class<?> cls = find(name);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        View root = null;
        if (Activity.class.isAssignableFrom(cls)) {
            Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class),
                    new Intent(app, cls)).setup().get();
            idle();
            root = activity.getWindow().getDecorView();
        } else if (Service.class.isAssignableFrom(cls)) {
            // The music apps a service drives: the built-in player and a media-session app.
            BuiltInMusicService.install(app);
            new SessionMusicApp(app, "cn.kuwo.player", "10.0", false).start();
            Service service = Robolectric.buildService(cls.asSubclass(Service.class),
                    new Intent(app, cls)).create().get();
            System.out.println("service " + cls.getName() + " bound: "
                    + service.onBind(new Intent(app, cls)));
            idle();
        } else if (AppWidgetProvider.class.isAssignableFrom(cls)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(app);
            int layout = Integer.getInteger("layout", 0);
            int id = shadowOf(manager).createWidget(cls.asSubclass(AppWidgetProvider.class), layout);
            idle();
            root = shadowOf(manager).getViewFor(id);
        } else {
            throw new IllegalArgumentException("not an activity, service or widget provider: " + name);
        }
        if (root != null) {
            print(root, "");
            png(root, cls.getSimpleName());
        }
    }

    private static Class<?> find(String name) throws ClassNotFoundException {
        String pkg = "com.vivo.musicwidgetmix";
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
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
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
