/*
 * Shows a full-screen guide page that can be dismissed with the cancel button or the back key, but
 * only after minBackDelayMs have passed since the instance was created. attachBaseContext swaps in
 * a density-adjusted context before onCreate builds the layout. onCreate then sets the typefaces,
 * sizes a background strip to the title's natural width, adapts the title margin to the font size
 * level and schedules an accessibility focus on the title. The open animation is applied in
 * onResume and the close animation in finish.
 */
package com.vivo.musicwidgetmix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.TextViewUtils;
import com.vivo.springkit.nestedScroll.NestedScrollLayout3;
import com.vivo.springkit.nestedScroll.ScrollListener;

public class PlayStartGuideActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "PlayStartGuideActivity";
    /**
     * Minimum age in milliseconds, counted from startTimeMillis, before back presses or finish()
     * take effect; calls made earlier are dropped silently.
     */
    private static int minBackDelayMs = 750;
    /**
     * Read from the monotonic elapsed-realtime clock when the instance is constructed, which is
     * before attachBaseContext and onCreate run, so the delay counts from creation rather than
     * from the first frame.
     */
    private long startTimeMillis = SystemClock.elapsedRealtime();
    private RelativeLayout titleTextLayout;
    private RelativeLayout cancelLayout;
    private NestedScrollLayout3 scrollLayout;
    private boolean isFlagSetFromContext = false;
    /**
     * Set on the first negative offset from the scroll layout and cleared when the offset returns
     * to exactly zero.
     */
    private boolean isOverscrolled = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context is the one passed to super, so resources the activity loads later
        // come from it; the night-mode check below reads the unwrapped newBase instead.
        Context overrideContext = DisplayUtils.createDensityContext(newBase);
        super.attachBaseContext(overrideContext);
        isFlagSetFromContext = DeviceSettingsUtils.isNightModeUsed(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int visibility = getWindow().getDecorView().getSystemUiVisibility();
        // Dark status bar icons keep them visible on the white bar set below; the hide-navigation
        // layout flag lets content extend behind the navigation bar.
        visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(visibility);
        getWindow().setStatusBarColor(Color.WHITE);
        LogUtils.d(TAG, "==onCreate==");
        setContentView(R.layout.activity_play_start_guide);

        ImageView imageView = (ImageView) findViewById(R.id.button_cancel);
        Drawable drawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_edit_back, null);
        if (drawable != null) {
            // Auto-mirroring flips the back arrow in right-to-left layouts; if getDrawable returns
            // null, the ImageView is given no image.
            drawable.setAutoMirrored(true);
        }
        imageView.setImageDrawable(drawable);

        findViewById(R.id.layout_cancel).setOnClickListener(this);
        cancelLayout = (RelativeLayout) findViewById(R.id.layout_cancel);
        // Reported to accessibility services as not clickable, but with a click action labelled by
        // text_description_click and a role description placed in the node's extras under the key
        // shown.
        cancelLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(false);
                info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription",
                        getResources().getString(R.string.text_description_button));
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, getResources().getString(R.string.text_description_click)));
            }
        });

        TextView firstTitle = (TextView) findViewById(R.id.first_title);
        TextViewUtils.setHanyiVarTypeface(firstTitle, 75);
        TextViewUtils.setHanyiVarTypeface((TextView) findViewById(R.id.sub_title), 65);
        // Measuring with UNSPECIFIED on both axes gives the title's natural size with no parent
        // constraint; that width is copied to the background view, e.g. a 240 px wide title gives
        // a 240 px wide background.
        firstTitle.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int nTitleWidth = firstTitle.getMeasuredWidth();
        applyTitleMargin();
        View backgroundView = findViewById(R.id.background_view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
        params.width = nTitleWidth;
        backgroundView.setLayoutParams(params);

        TextViewUtils.setHanyiVarTypeface((TextView) findViewById(R.id.manage_title), 55);
        TextViewUtils.setHanyiVarTypeface((TextView) findViewById(R.id.second_title), 55);
        // Runs 100 ms later on the view's message queue, after onCreate has returned.
        findViewById(R.id.title_layout).postDelayed(this::focusTitleForAccessibility, 100);

        scrollLayout = (NestedScrollLayout3) findViewById(R.id.scroll_layout);
        scrollLayout.setNestedListener(new ScrollListener() {
            @Override
            public void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
            @Override
            public void onOffsetChanged(float translationY) {
                // A negative translation means the content is pulled past its edge; the flag flips
                // once per overscroll rather than on every offset callback.
                if (translationY < 0 && !isOverscrolled) {
                    isOverscrolled = true;
                    return;
                }
                if (translationY == 0 && isOverscrolled) {
                    isOverscrolled = false;
                }
            }
        });
    }

    private void focusTitleForAccessibility() {
        // A hover-enter event on the title layout draws accessibility focus there; the heading
        // flag is set only on API 28 and later, where setAccessibilityHeading exists.
        findViewById(R.id.title_layout).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        if (Build.VERSION.SDK_INT >= 28) {
            findViewById(R.id.title_layout).setAccessibilityHeading(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d(TAG, "==onNewIntent==");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Plays the enter animation with no exit animation for the previous screen on every
        // resume, not only on first launch.
        overridePendingTransition(R.anim.anim_edit_open_enter, 0);
        LogUtils.d(TAG, "==onResume==");
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "==onClick== v = " + v);
        if (v == null) {
            return;
        }
        // Only the cancel layout is handled, and its finish() is still subject to the minimum
        // delay.
        switch (v.getId()) {
            case R.id.layout_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Strictly more than minBackDelayMs must have elapsed: a back press 500 ms after creation
        // is ignored with no feedback, while one at 800 ms proceeds.
        if (SystemClock.elapsedRealtime() - startTimeMillis > minBackDelayMs) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        LogUtils.d(TAG, "finish");
        // Calls within the delay return without finishing and without the close animation, so a
        // tap on cancel at 300 ms does nothing and must be repeated.
        if (SystemClock.elapsedRealtime() - startTimeMillis < minBackDelayMs) {
            return;
        } else {
            super.finish();
        }
        // Runs only after super.finish(), so the close exit animation replaces the default
        // transition for this finish.
        overridePendingTransition(0, R.anim.anim_edit_close_exit);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d(TAG, "==onPause==");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d(TAG, "==onStop==");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "==onDestroy==");
    }

    // The title's top margin depends on the font size level.
    private void applyTitleMargin() {
        // Levels 1 to 7, except 3, get a fixed top margin that shrinks as the level rises. For
        // example, level 2 sets 30.75 dp through DisplayUtils.dp2px. Level 3 and any unknown level
        // keep the margin from the layout XML.
        int level = MainApplication.getInstance().getFontSizeLevel();
        titleTextLayout = (RelativeLayout) findViewById(R.id.title_text_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleTextLayout.getLayoutParams();
        switch (level) {
            case 1:
                layoutParams.setMargins(0, DisplayUtils.dp2px(34.0f), 0, 0);
                titleTextLayout.setLayoutParams(layoutParams);
                break;
            case 2:
                layoutParams.setMargins(0, DisplayUtils.dp2px(30.75f), 0, 0);
                titleTextLayout.setLayoutParams(layoutParams);
                break;
            case 3:
                break;
            case 4:
                layoutParams.setMargins(0, DisplayUtils.dp2px(28.5f), 0, 0);
                titleTextLayout.setLayoutParams(layoutParams);
                break;
            case 5:
                layoutParams.setMargins(0, DisplayUtils.dp2px(27.0f), 0, 0);
                titleTextLayout.setLayoutParams(layoutParams);
                break;
            case 6:
                layoutParams.setMargins(0, DisplayUtils.dp2px(24.0f), 0, 0);
                titleTextLayout.setLayoutParams(layoutParams);
                break;
            case 7:
                layoutParams.setMargins(0, DisplayUtils.dp2px(20.5f), 0, 0);
                titleTextLayout.setLayoutParams(layoutParams);
                break;
            default:
                break;
        }
    }
}
