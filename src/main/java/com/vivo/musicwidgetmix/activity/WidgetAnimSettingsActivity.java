/*
 * Hosts a settings screen with one switch that reads and writes the play-animation setting through
 * DeviceSettingsUtils, and each toggle is saved immediately. A static search index provider
 * describes this screen as a single entry, carrying the intent action and package used to open it.
 * While the scroll view scrolls, a flag makes the title divider show only when leaving the top and
 * hide only when returning to it. The divider call itself goes through reflection.
 */
package com.vivo.musicwidgetmix.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BbkMoveBoolButton;
import android.widget.ScrollView;

import com.vivo.app.VivoBaseActivity;
import com.vivo.common.BbkTitleView;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.settingsearch.BaseSearchIndexProvider;
import com.vivo.musicwidgetmix.settingsearch.Indexable;
import com.vivo.musicwidgetmix.settingsearch.SearchResultItem;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.ReflectUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WidgetAnimSettingsActivity extends VivoBaseActivity {

    private static final String TAG = "WidgetAnimSettingsActivity";

    /**
     * Each call builds a fresh one-item list from the given context's resources, so the title
     * strings follow that context's locale; the enabled argument does not change the result.
     */
    public static final Indexable.SearchIndexProvider SEARCH_INDEX_DATA_PROVIDER =
            new BaseSearchIndexProvider() {
            @Override
            public List<SearchResultItem> getRawDataToIndex(Context context, boolean enabled) {
                LogUtils.d(TAG, "==getRawDataToIndex==");
                List<SearchResultItem> result = new ArrayList<SearchResultItem>();
                Resources res = context.getResources();
                SearchResultItem item = new SearchResultItem(context);
                item.title = res.getString(R.string.anim_settings_operation_title);
                item.screenTitle = res.getString(R.string.anim_settings_title);
                // Written as literals, so they have to be updated by hand if the class, its action
                // or the package is renamed.
                item.className = "com.vivo.musicwidgetmix.activity.WidgetAnimSettingsActivity";
                item.intentAction = "vivo.settings.MUSIC_WIDGET_ANIM_SETTINGS";
                item.intentTargetPackage = "com.vivo.musicwidgetmix";
                result.add(item);
                return result;
            }
        };

    private BbkMoveBoolButton animSwitch;
    private ScrollView scrollView;
    /**
     * Remembers whether the divider was last shown, so the reflective call runs only when that
     * state changes, not on every scroll event.
     */
    private boolean isScrolledPastTop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "==onCreate==" + getResources().getConfiguration().getLayoutDirection());
        setContentView(R.layout.activity_widget_anim_settings);
        // Copies the configuration's layout direction onto the root view so that right-to-left
        // locales lay out mirrored.
        findViewById(R.id.activity_layout).setLayoutDirection(getResources().getConfiguration().getLayoutDirection());

        setTitleCenterText(getString(R.string.anim_settings_title));
        showTitleLeftButton();
        setTitleLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        setTitleLeftButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // E.g. scrolling from 0 to 12 shows the divider once, further scrolling to
                        // 40 does nothing, and only a return to exactly 0 hides it.
                        if (scrollY > 0 && !isScrolledPastTop) {
                            isScrolledPastTop = true;
                            setDividerVisible(true);
                        } else if (scrollY == 0 && isScrolledPastTop) {
                            isScrolledPastTop = false;
                            setDividerVisible(false);
                        }
                    }
                });

        animSwitch = (BbkMoveBoolButton) findViewById(R.id.button_settings_operation);
        // The switch starts from the stored value; setChecked runs before the listener is
        // attached, so this initial state is not written back.
        boolean enabled = DeviceSettingsUtils.isPlayAnimEnabled(getApplicationContext());
        animSwitch.setChecked(enabled);
        animSwitch.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(BbkMoveBoolButton buttonView, boolean isChecked) {
                        DeviceSettingsUtils.setPlayAnimEnabled(getApplicationContext(), isChecked);
                        // The content description is rebuilt on each change as the operation title
                        // followed by the open or close word for the new state.
                        buttonView.setContentDescription(getResources().getString(R.string.anim_settings_operation_title)
                                                         + (buttonView.isChecked() ? getResources().getString(R.string.text_description_open) : getResources().getString(R.string.text_description_close)));
                    }
                });
        animSwitch.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Marked clickable and given a click action labelled by text_description_click,
                // unlike the guide screen's cancel layout, which reports itself as not clickable.
                info.setClickable(true);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, getResources().getString(R.string.text_description_click)));
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, "==onResume==");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d(TAG, "==onPause==");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "==onDestroy==");
    }

    // Shows or hides the title divider through VivoBaseActivity.showDivider, called by reflection.
    private void setDividerVisible(boolean visible) {
        try {
            // The class and method are looked up on every call, and any exception thrown while
            // finding or invoking them is caught and only logged.
            Class<?> clazz = ReflectUtils.findClass("com.vivo.app.VivoBaseActivity");
            Method method = ReflectUtils.findMethod(clazz, "showDivider", new Class[]{boolean.class});
            ReflectUtils.invokeMethod(this, method, Boolean.valueOf(visible));
        } catch (Exception e) {
            LogUtils.d(TAG, "showDivider exception e = " + e.toString());
        }
    }
}
