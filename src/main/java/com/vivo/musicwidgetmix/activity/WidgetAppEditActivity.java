/*
 * Screen for arranging the widget's app list and turning the lock-screen music widget on or off.
 * AppEditAdapter loads the list into a non-scrolling RecyclerView, and the adapter's touch helper
 * handles reordering. On each pause the adapter saves the order, keyed by the source parsed from
 * the launch intent. In onResume the same source and expType feed the exposure reports. A one-shot
 * "install_app" flag in the "enter_store" preferences decides whether the open animation plays.
 * openTime, set at creation and reset on a new intent, makes back and finish do nothing during the
 * first 750 ms. A finishing pause with a key_context broadcasts a refresh to a fixed launcher
 * package, and adds a change flag when the device's pad state differs from the value the previous
 * instance saved in onDestroy.
 */
package com.vivo.musicwidgetmix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;
import android.widget.BbkMoveBoolButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.adapter.AppEditAdapter;
import com.vivo.musicwidgetmix.adapter.EditItemAnimator;
import com.vivo.musicwidgetmix.event.BaseEvent;
import com.vivo.musicwidgetmix.event.PackageChangeEvent;
import com.vivo.musicwidgetmix.utils.AppListUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.DeviceInfoUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.TextViewUtils;
import com.vivo.springkit.nestedScroll.NestedScrollLayout3;
import com.vivo.springkit.nestedScroll.ScrollListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetAppEditActivity extends Activity implements View.OnClickListener {
    private static double unitSpacing = 12;
    /**
     * Window in milliseconds after openTime during which onBackPressed and finish are swallowed.
     */
    private static int minBackInterval = 750;
    private AppEditAdapter adapter;
    private RecyclerView contentRecyclerView;
    /**
     * Launch context echoed back in the refresh broadcast; when null, finishing sends no
     * broadcast.
     */
    private String keyContext = null;
    /**
     * elapsedRealtime counts from boot, so wall-clock changes cannot shift the back/finish guard;
     * onNewIntent resets it.
     */
    private long openTime = SystemClock.elapsedRealtime();
    private SharedPreferences enterStorePrefs;
    /**
     * Pad state that the previous instance wrote in onDestroy, reread in onPause for comparison.
     */
    private boolean nexState = false;
    private SharedPreferences nexPrefs;
    private RelativeLayout titleTextLayout;
    private RelativeLayout manageSubTitle;
    private RelativeLayout cancelLayout;
    private RelativeLayout dividerLayout;
    private TextView dividingLine;
    private ImageView dividerLine;
    /**
     * Read in attachBaseContext, which runs before onCreate, so it is ready when onCreate picks
     * the icons and line colors.
     */
    private boolean darkMode = false;
    private BbkMoveBoolButton lockScreenSwitch;
    private ColorStateList bgBeginColor;
    private ColorStateList ringBeginColor;
    private ColorStateList thumbEndColor;
    private ColorStateList bgEndColor;
    /**
     * source and expType start empty but become null if the intent lacks those extras; onResume
     * reports them and onPause saves under source.
     */
    private String source = "";
    private String expType = "";
    private NestedScrollLayout3 scrollLayout;
    /**
     * Remembers whether the divider is shown, so visibility changes only on transitions and not on
     * every offset callback.
     */
    private boolean scrolled = false;

    @Override
    protected void attachBaseContext(Context context) {
        // The density-adjusted context is passed to super so this activity's resources use it,
        // while night mode is read from the original context.
        super.attachBaseContext(DisplayUtils.createDensityContext(context));
        darkMode = DeviceSettingsUtils.isNightModeUsed(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterStorePrefs = getSharedPreferences("enter_store", 0);
        // Clearing the flag here means the onResume that follows this create finds it false and
        // plays the open animation.
        if (enterStorePrefs.getBoolean("install_app", false)) {
            SharedPreferences.Editor editor = getSharedPreferences("enter_store", 0).edit();
            editor.putBoolean("install_app", false);
            editor.apply();
        } else {
            LogUtils.log("WidgetAppEditActivity", "set anim");
        }
        // Flags are OR-ed into the current visibility so bits already set stay set.
        int vis = this.getWindow().getDecorView().getSystemUiVisibility();
        vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        vis |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(vis);
        getWindow().setStatusBarColor(Color.WHITE);
        nexPrefs = getSharedPreferences("com.vivo.musicwidgetmix.nexspace", 0);
        LogUtils.log("WidgetAppEditActivity", "==onCreate==");
        if (getIntent() != null) {
            try {
                keyContext = getIntent().getStringExtra("key_context");
                String value = getIntent().getStringExtra("value");
                // A non-empty "value" extra holds JSON and takes precedence over plain extras;
                // getString throws when a key is missing, e.g. {"source":"a"} sets source to "a",
                // then throws, so expType keeps its earlier value.
                if (value != null && !value.equals("")) {
                    LogUtils.log("WidgetAppEditActivity", "value == " + value);
                    JSONObject jsonObject = new JSONObject(value);
                    source = jsonObject.getString("source");
                    expType = jsonObject.getString("expType");
                } else {
                    // getStringExtra returns null for absent extras, so both fields can end up
                    // null here.
                    source = getIntent().getStringExtra("source");
                    expType = getIntent().getStringExtra("expType");
                }
            } catch (Exception e) {
                LogUtils.d("WidgetAppEditActivity", "getParams, error=", e);
            }
        }
        setContentView(R.layout.activity_widget_app_edit);
        manageSubTitle = findViewById(R.id.manage_sub_title);
        dividerLayout = findViewById(R.id.divider_layout);
        dividingLine = findViewById(R.id.dividing_line);
        dividerLine = findViewById(R.id.divider_line);
        if (darkMode) {
            dividingLine.setBackgroundColor(0x3E000000);
            dividerLine.setBackgroundColor(0x3E000000);
        }
        thumbEndColor = getResources().getColorStateList(R.color.thumb_end_color, null);
        bgBeginColor = getResources().getColorStateList(R.color.bg_begin_color, null);
        bgEndColor = getResources().getColorStateList(R.color.bg_end_color, null);
        ringBeginColor = getResources().getColorStateList(R.color.ring_begin_color, null);

        ImageView btnLeft = this.findViewById(R.id.button_cancel);
        // Auto-mirroring flips the back arrow in right-to-left layouts.
        Drawable leftDrawable = ResourcesCompat.getDrawable(getResources(), darkMode ? R.drawable.ic_edit_back_dark_mode : R.drawable.ic_edit_back, null);
        if (leftDrawable != null) {
            leftDrawable.setAutoMirrored(true);
        }
        btnLeft.setImageDrawable(leftDrawable);

        // Routes taps to onClick, which finishes through the same 750 ms guard.
        this.findViewById(R.id.layout_cancel).setOnClickListener(this);
        cancelLayout = findViewById(R.id.layout_cancel);
        // TalkBack sees the cancel area as not clickable but still gets a labelled click action
        // and a button role description.
        cancelLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(false);
                info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", getResources().getString(R.string.text_description_button));
                info.addAction(new AccessibilityAction(AccessibilityAction.ACTION_CLICK.getId(), getResources().getString(R.string.text_description_click)));
            }
        });

        TextView firstTitle = this.findViewById(R.id.first_title);
        TextViewUtils.setHanyiVarTypeface(firstTitle, 75);
        TextViewUtils.setHanyiVarTypeface(this.findViewById(R.id.sub_title), 65);
        // 设置工作室页title背景块除边距外，其他均与文本大小一致
        firstTitle.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int firstTitleWidth = firstTitle.getMeasuredWidth();
        updateTitleMargin();
        View backgroundView = this.findViewById(R.id.background_view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
        layoutParams.width = firstTitleWidth;
        backgroundView.setLayoutParams(layoutParams);

        TextViewUtils.setHanyiVarTypeface(this.findViewById(R.id.manage_title), 55);
        TextViewUtils.setHanyiVarTypeface(this.findViewById(R.id.second_title), 55);

        lockScreenSwitch = findViewById(R.id.lock_screen_switch);
        // Writes 1 or 0 to the keyguard music setting and rebuilds the spoken description so it
        // announces the new on/off state.
        lockScreenSwitch.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(BbkMoveBoolButton button, boolean isChecked) {
                AppUtils.setKeyguardWidgetMusic(getApplicationContext(), isChecked ? 1 : 0);
                manageSubTitle.setContentDescription(new StringBuilder().append(getResources().getString(R.string.edit_lock_screen_tip))
                        .append(getResources().getString(R.string.edit_lock_screen_second_tip))
                        .append(lockScreenSwitch.isChecked() ? getResources().getString(R.string.text_description_open) : getResources().getString(R.string.text_description_close))
                        .toString());
            }
        });
        lockScreenSwitch.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(true);
                info.addAction(new AccessibilityAction(AccessibilityAction.ACTION_CLICK.getId(), getResources().getString(R.string.text_description_click)));
            }
        });
        // Posting 100 ms later lets the title attach first, then a hover-enter event draws
        // accessibility focus to it; heading marking needs API 28.
        findViewById(R.id.title_layout).postDelayed(() -> {
            findViewById(R.id.title_layout).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                findViewById(R.id.title_layout).setAccessibilityHeading(true);
            }
        }, 100);

        scrollLayout = findViewById(R.id.scroll_layout);
        // A negative offset means the content has moved up under the title, so the divider
        // appears; only an offset of exactly 0 hides it again, and positive offsets change
        // nothing.
        scrollLayout.setNestedListener(new ScrollListener() {
            @Override
            public void onOffsetChanged(float offset) {
                if (offset < 0 && !scrolled) {
                    scrolled = true;
                    dividerLine.setVisibility(View.VISIBLE);
                } else if (offset == 0 && scrolled) {
                    scrolled = false;
                    dividerLine.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollChanged(View child, int l, int t, int oldl, int oldt) {

            }
        });
        // Initial description from the switch's current state; onResume later sets the switch from
        // the stored setting.
        manageSubTitle.setContentDescription(new StringBuilder().append(getResources().getString(R.string.edit_lock_screen_tip))
                .append(getResources().getString(R.string.edit_lock_screen_second_tip))
                .append(lockScreenSwitch.isChecked() ? getResources().getString(R.string.text_description_open) : getResources().getString(R.string.text_description_close))
                .toString());
        contentRecyclerView = this.findViewById(R.id.content_recycler_view);
        adapter = new AppEditAdapter(DisplayUtils.createDensityContext(getApplicationContext()));
        // Attaches the adapter's drag helper; onDestroy detaches it with null before dropping the
        // adapter.
        adapter.getItemTouchHelper().attachToRecyclerView(contentRecyclerView);
        EditItemAnimator animator = new EditItemAnimator();
        contentRecyclerView.setItemAnimator(animator);

        // The list never scrolls itself; vertical movement is left to the enclosing nested scroll
        // layout.
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        contentRecyclerView.setAdapter(adapter);

        // Must be paired with the unregister in onDestroy, or the bus keeps delivering to a
        // destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.log("WidgetAppEditActivity", "==onNewIntent==");
        // Same one-shot flag clear as onCreate, but without the log in the else case.
        enterStorePrefs = getSharedPreferences("enter_store", 0);
        if (enterStorePrefs.getBoolean("install_app", false)) {
            SharedPreferences.Editor editor = getSharedPreferences("enter_store", 0).edit();
            editor.putBoolean("install_app", false);
            editor.apply();
        }
        // Only JSONException is caught here; because openTime and keyContext are set after
        // parsing, a parse failure leaves both at their old values.
        if (intent != null) {
            try {
                String value = intent.getStringExtra("value");
                if (value != null && !value.equals("")) {
                    LogUtils.log("WidgetAppEditActivity", "value == " + value);
                    JSONObject jsonObject = new JSONObject(value);
                    source = jsonObject.getString("source");
                    expType = jsonObject.getString("expType");
                } else {
                    source = intent.getStringExtra("source");
                    expType = intent.getStringExtra("expType");
                }

                openTime = SystemClock.elapsedRealtime();
                keyContext = intent.getStringExtra("key_context");
            } catch (JSONException e) {
                LogUtils.d("WidgetAppEditActivity", "onNewIntent, parse params error=", e);
            }
        }
    }

    @Override
    protected void onResume() {
        // Announces the edit screen on every resume, before the flag check and list reload.
        sendBroadcast(new Intent("vivo.intent.action.MUSIC_OPEN_APP_EDIT_ACTIVITY"));
        enterStorePrefs = getSharedPreferences("enter_store", 0);
        // A set flag is consumed and the transition left as is; otherwise the custom open-enter
        // animation replaces the default.
        if (enterStorePrefs.getBoolean("install_app", false)) {
            SharedPreferences.Editor editor = getSharedPreferences("enter_store", 0).edit();
            editor.putBoolean("install_app", false);
            editor.apply();
        } else {
            LogUtils.log("WidgetAppEditActivity", "set anim");
            this.overridePendingTransition(R.anim.anim_edit_open_enter, 0);
        }
        super.onResume();
        LogUtils.log("WidgetAppEditActivity", "==onResume==");
        LogUtils.log("WidgetAppEditActivity", "source== " + source + " expType == " + expType);
        String pkgName = AppUtils.getActivePlayControlPkg(getApplicationContext());
        // The package type id combines the active playback package with whether playback is local.
        DataCollectUtils.reportSourceManageExposureEvent(source, AppUtils.getPkgTypeId(pkgName, AppUtils.isPlayLocal(getApplicationContext())), expType);
        // Reloads on every resume so changes made while the screen was hidden appear.
        adapter.loadData();
        int lockScreenThemeId = DeviceSettingsUtils.getSettingsInt(getApplicationContext(), "lock_screen_theme_id", 0);
        LogUtils.log("WidgetAppEditActivity", "lockMode== " + lockScreenThemeId);
        // Theme id 21 hides the lock-screen switch section and its divider; any other id shows
        // them.
        if (lockScreenThemeId == 21) {
            manageSubTitle.setVisibility(View.GONE);
            dividerLayout.setVisibility(View.GONE);
        } else {
            manageSubTitle.setVisibility(View.VISIBLE);
            dividerLayout.setVisibility(View.VISIBLE);
        }
        List<String> fixedAppList = AppListUtils.getAvailableAppIds(getApplicationContext());
        if (!fixedAppList.isEmpty()) {
            for (String packageName : fixedAppList) {
                // One exposure report per available app, with each id mapped back to its package
                // name.
                DataCollectUtils.reportRecommendListExposureEvent(AppListUtils.idToPackageName(packageName));
            }
        }
        if (lockScreenSwitch != null) {
            // Re-syncs the switch from the stored setting on each resume, so changes made
            // elsewhere are picked up.
            lockScreenSwitch.setChecked(!AppUtils.isKeyguardWidgetMusicOff(getApplicationContext()));
        }
    }

    @Override
    public void onClick(View v) {
        LogUtils.log("WidgetAppEditActivity", "==onClick== v = " + v);
        if (v != null) {
            switch (v.getId()) {
                // Only the cancel area is handled; other view ids are ignored.
                case R.id.layout_cancel:
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The comparison is inclusive: with openTime 10000, a press at 10750 gives 750 and is
        // ignored, while 10751 proceeds.
        if (SystemClock.elapsedRealtime() - openTime <= minBackInterval) {
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        LogUtils.log("WidgetAppEditActivity", "finish");
        // Strict comparison, so exactly 750 ms after openTime finish proceeds even though back
        // would be ignored.
        if (SystemClock.elapsedRealtime() - openTime < minBackInterval) {
        } else {
            super.finish();
            // Called after super.finish to swap in the custom exit animation for the closing
            // transition.
            this.overridePendingTransition(0, R.anim.anim_edit_close_exit);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != adapter) {
            // Order is saved on every pause, not just on finish, keyed by the current source.
            adapter.saveListOrder(source);
        }
        LogUtils.log("WidgetAppEditActivity", "==onPause==");
        // nex state stored in onDestroy of the previous session
        try {
            nexState = nexPrefs.getBoolean("nex_state", false);
        } catch (Exception e) {
            LogUtils.log("WidgetAppEditActivity", "get nex state error");
        }
        // The refresh broadcast goes out only when the activity is actually closing and a launch
        // context exists.
        if (isFinishing() && keyContext != null) {
            Intent refreshIntent = new Intent("vivo.intent.action.MUSIC_WIDGET_APP_LIST_REFRESH");
            // setPackage limits delivery to that single receiver package.
            refreshIntent.setPackage("com.evmerel.launcher2");
            refreshIntent.putExtra("key_context", keyContext);
            // Example: previous session saved false and the device now reports true, so the extra
            // is set to true; equal values leave it out.
            if (nexState != DeviceInfoUtils.isAsPad(this)) { //nex开关发生变化
                refreshIntent.putExtra("key_nex_change", true);
            }
            sendBroadcast(refreshIntent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.log("WidgetAppEditActivity", "==onStop==");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nexPrefs != null) {
            SharedPreferences.Editor editor = nexPrefs.edit();
            // Saves the current pad state for the next instance's onPause to compare against.
            editor.putBoolean("nex_state", DeviceInfoUtils.isAsPad(this));
            editor.apply();
        }
        // Detaches the touch helper from the list before the references are nulled.
        adapter.getItemTouchHelper().attachToRecyclerView(null);
        adapter = null;
        contentRecyclerView.setAdapter(null);
        contentRecyclerView = null;
        EventBus.getDefault().unregister(this);
        LogUtils.log("WidgetAppEditActivity", "==onDestroy==");
    }

    @Subscribe
    public void onEvent(BaseEvent baseEvent) {
        // Only package changes trigger a reload; the null check covers events that arrive after
        // onDestroy cleared the adapter.
        if (baseEvent instanceof PackageChangeEvent) {
            LogUtils.log("WidgetAppEditActivity", "==onEvent== PackageChangeEvent");
            if (null != adapter) {
                adapter.loadData();
            }
        }
    }


    private void updateTitleMargin() {
        // The font size level comes from the application; only the top margin changes, and larger
        // levels get smaller gaps, from 34 dp down to 20.5 dp.
        int level = MainApplication.getInstance().getFontSizeLevel();
        titleTextLayout = findViewById(R.id.title_text_layout);
        RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) titleTextLayout.getLayoutParams();

        switch (level) {
            case 1:
                marginParams.setMargins(0, DisplayUtils.dp2px(34), 0, 0);
                titleTextLayout.setLayoutParams(marginParams);
                break;
            case 2:
                // Level 2 example: 30.75 dp is converted to pixels by dp2px and set as the top
                // margin.
                marginParams.setMargins(0, DisplayUtils.dp2px((float) (30.75)), 0, 0);
                titleTextLayout.setLayoutParams(marginParams);
                break;
            case 4:
                marginParams.setMargins(0, DisplayUtils.dp2px((float) (28.5)), 0, 0);
                titleTextLayout.setLayoutParams(marginParams);
                break;
            case 5:
                marginParams.setMargins(0, DisplayUtils.dp2px(27), 0, 0);
                titleTextLayout.setLayoutParams(marginParams);
                break;
            case 6:
                marginParams.setMargins(0, DisplayUtils.dp2px(24), 0, 0);
                titleTextLayout.setLayoutParams(marginParams);
                break;
            case 7:
                marginParams.setMargins(0, DisplayUtils.dp2px((float) (20.5)), 0, 0);
                titleTextLayout.setLayoutParams(marginParams);
                break;
            // Level 3 and any unlisted level keep the margin from the layout file.
            default:
                break;
        }
    }
}
