package standin.keyguard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.vivo.musicwidgetmix.remote.IKeyguardMusicCallback;
import com.vivo.musicwidgetmix.remote.KeyguardMusicRemoteManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the phone's keyguard (the lock screen of the system UI): it loads the music app's
 * KeyguardMusicRemoteManager as a plugin, from the app's package context and with its own context
 * and IKeyguardMusicCallback, asks it for the lock-screen music view of the type the intent names
 * ("type": 1 the V1 swipe card, 2 the V2 card, 3 the flip float view), places it at the size the
 * plugin gives (default 2: the V1 card shows only for the lock screen's partner apps), and tells it
 * when the lock screen and the screen show. The plugin's reports decide what the lock screen does:
 * the card shows only while the plugin calls it active, a dismiss request unlocks, a start request
 * opens the music app.
 */
public class KeyguardHost extends Activity implements IKeyguardMusicCallback {
    public static final String EXTRA_TYPE = "type";
    private static final String PLUGIN_PACKAGE = "com.vivo.musicwidgetmix";
    private static final String PLUGIN_CLASS = "com.vivo.musicwidgetmix.remote.KeyguardMusicRemoteManager";

    private KeyguardMusicRemoteManager plugin;
    private FrameLayout cardSlot;
    private View card;
    private boolean showing;

    /** What the plugin last reported. */
    public boolean widgetActive;
    public boolean musicPlaying;
    public final List<String> startedPackages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout lockScreen = new FrameLayout(this);
        lockScreen.setBackgroundColor(Color.parseColor("#FF263238"));
        cardSlot = new FrameLayout(this);
        lockScreen.addView(cardSlot, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        setContentView(lockScreen);
        try {
            Context pluginContext = createPackageContext(PLUGIN_PACKAGE,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            plugin = (KeyguardMusicRemoteManager) pluginContext.getClassLoader().loadClass(PLUGIN_CLASS)
                    .getConstructor(Context.class, Context.class, IKeyguardMusicCallback.class)
                    .newInstance(pluginContext, this, this);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("cannot load the music plugin", e);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("the music app is not installed", e);
        }
        plugin.initVersion(2);
        card = plugin.getLockScreenMusicWidgetWithType(getIntent().getIntExtra(EXTRA_TYPE, 2));
        Map<String, Integer> dimens = plugin.getWidgetLayoutDimens();
        // a card wider than the screen is narrowed to it
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                Math.min(dimens.get("lockscreen_music_widget_width"), getResources().getDisplayMetrics().widthPixels),
                dimens.get("lockscreen_music_widget_height"));
        params.bottomMargin = dimens.get("lockscreen_music_widget_button_margin_bottom");
        cardSlot.addView(card, params);
        cardSlot.setVisibility(View.GONE);
        setShowing(true);
        plugin.onScreenStateChange(true);
    }

    /** The view the plugin built (for V1, its swipe container). */
    public View card() {
        return card;
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isCardShown() {
        return cardSlot.getVisibility() == View.VISIBLE;
    }

    /** The lock screen comes up (true) or goes away (false). */
    public void setShowing(boolean showing) {
        this.showing = showing;
        plugin.onKeyguardShowingStateChange(showing);
        plugin.onKeyguardShowingStateChangeForFlipFloat(showing);
        if (!showing) {
            cardSlot.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        plugin.releaseAllLock();
        super.onDestroy();
    }

    @Override
    public void onMusicPlayStateChange(boolean isPlaying) {
        musicPlaying = isPlaying;
    }

    @Override
    public void onWidgetStateChange(boolean isActive, boolean isPlaying) {
        widgetActive = isActive;
        musicPlaying = isPlaying;
        cardSlot.setVisibility(showing && isActive ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFloatWidgetStateChange(boolean isActive, boolean isPlaying) {
        musicPlaying = isPlaying;
        cardSlot.setVisibility(showing && isActive ? View.VISIBLE : View.GONE);
    }

    /** This lock screen lists no partner apps. */
    @Override
    public void onMusicExtraStateChange(Bundle data) {
    }

    /** The lock screen opens the music app and unlocks. */
    @Override
    public void onStartMusic(String packageName) {
        startedPackages.add(packageName);
        Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        requestDismissKeyguard();
    }

    @Override
    public void requestDismissKeyguard() {
        if (showing) {
            setShowing(false);
        }
    }

    /** Nothing on this lock screen depends on the card's panel covering it. */
    @Override
    public void onPanelOccluded(boolean occluded) {
    }

    /** The lock screen's own swipes (unlocking, pages) are not modelled, so there is none to hold. */
    @Override
    public void onSlideRequestChanged(int direction) {
    }
}
