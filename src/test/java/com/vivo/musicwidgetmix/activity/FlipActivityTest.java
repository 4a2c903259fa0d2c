package com.vivo.musicwidgetmix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.musicwidgetmix.AppRunner;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.view.steep.MusicAnimTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.audio.AudioManagerStandIn;
import standin.audio.VisualizerStandIn;
import standin.builtin.BuiltInMusicService;
import standin.display.WindowManagerStandIn;

@RunWith(AppRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(shadows = {WindowManagerStandIn.class, VisualizerStandIn.class, AudioManagerStandIn.class})
public class FlipActivityTest {

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    public void showsTheSongPicksFromTheListAndSwitchesOutput() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        com.vivo.musicwidgetmix.utils.StatementUtils.setStatementAgreed(app, true);
        com.vivo.musicwidgetmix.MainApplication.getInstance().setShouldShowStatement(false);
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.android.bbkmusic";
        info.versionName = "10.3.1.0";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + info.packageName)));
        BuiltInMusicService player = BuiltInMusicService.install(app);
        settle();
        MusicWidgetManager.getInstance().play(app, "test");
        settle();
        FlipActivity activity = Robolectric.buildActivity(FlipActivity.class).setup().get();
        settle();
        print(activity.getWindow().getDecorView(), "");
        MusicAnimTextView track = activity.findViewById(R.id.tv_trackname);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(280, 28, android.graphics.Bitmap.Config.ARGB_8888);
        track.draw(new android.graphics.Canvas(b));
        int dark = 0; for (int x = 0; x < 280; x++) for (int y = 0; y < 28; y++) if (b.getPixel(x, y) != 0) dark++;
        System.out.println("painted " + dark + " tf=" + ((TextView) track.findViewById(R.id.old_text)).getTypeface());
        ((TextView) track.findViewById(R.id.old_text)).setTypeface(android.graphics.Typeface.DEFAULT);
        b.eraseColor(0); track.draw(new android.graphics.Canvas(b));
        dark = 0; for (int x = 0; x < 280; x++) for (int y = 0; y < 28; y++) if (b.getPixel(x, y) != 0) dark++;
        System.out.println("painted default " + dark);
        View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap rb = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(rb));
        dark = 0; for (int x = 20; x < 300; x++) for (int y = 28; y < 56; y++) if (rb.getPixel(x, y) != 0xffffffff) dark++;
        System.out.println("painted root " + dark);
        View panel = activity.findViewById(R.id.view_music_playpanel);
        rb.eraseColor(0); panel.draw(new android.graphics.Canvas(rb));
        dark = 0; for (int x = 20; x < 300; x++) for (int y = 28; y < 56; y++) if (rb.getPixel(x, y) != 0xffffffff && rb.getPixel(x, y) != 0) dark++;
        System.out.println("painted panel " + dark);
        System.out.println("player " + player.player().state() + " " + player.player().current().title);
        activity.findViewById(R.id.iv_list_current).performClick();
        settle();
        android.app.AlertDialog list = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("list dialog " + list + " " + (list != null && list.isShowing()));
        print(list.getWindow().getDecorView(), "");
        androidx.recyclerview.widget.RecyclerView rv = list.findViewById(R.id.rv_song);
        rv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(260, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 300, 260);
        System.out.println("rows " + rv.getChildCount());
        rv.getChildAt(1).performClick();
        settle();
        System.out.println("player " + player.player().state() + " " + player.player().current().title);
        android.media.AudioManager am = app.getSystemService(android.media.AudioManager.class);
        shadowOf(am).setOutputDevices(java.util.Arrays.asList(
                org.robolectric.shadows.AudioDeviceInfoBuilder.newBuilder().setType(android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build(),
                org.robolectric.shadows.AudioDeviceInfoBuilder.newBuilder().setType(android.media.AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        activity.findViewById(R.id.iv_output).performClick();
        settle();
        android.app.AlertDialog out = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("out dialog " + out + " " + (out != null && out.isShowing()) + " " + (out == list));
        print(out.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try { line.append(" #").append(view.getResources().getResourceEntryName(view.getId())); } catch (RuntimeException e) { }
        }
        line.append(" v=").append(view.getVisibility()).append(" a=").append(view.getAlpha()).append(" ").append(view.getLeft()).append(",").append(view.getTop()).append(" ").append(view.getWidth()).append("x").append(view.getHeight()).append(" tx=").append(view.getTranslationX()).append(" ty=").append(view.getTranslationY());
        if (view instanceof TextView) line.append(" \"").append(((TextView) view).getText()).append("\" c=").append(Integer.toHexString(((TextView) view).getCurrentTextColor())).append(" s=").append(((TextView) view).getTextSize());
        System.out.println("V " + line);
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
