/*
 * Exercises the animation settings screen against the system setting musicwidget_play_anim_key.
 * The switch starts checked while the key is unset, and each click writes 0 or 1 and updates the
 * accessibility description. A new activity reads a stored 0 back as unchecked. The test then
 * takes the raw entries from the class's search index provider and resolves the entry's intent
 * action with the package manager, checking that it lands on the named activity.
 */
package com.vivo.musicwidgetmix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.widget.BbkMoveBoolButton;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.settingsearch.SearchResultItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The play animation setting: the switch shows and saves the setting the card reads, and Settings
 * search finds the screen under an intent that opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetAnimSettingsActivityTest {

    @Test
    public void switchSavesTheSettingAndSearchFindsTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WidgetAnimSettingsActivity activity = Robolectric.buildActivity(WidgetAnimSettingsActivity.class)
                .setup().get();
        BbkMoveBoolButton animSwitch = activity.findViewById(R.id.button_settings_operation);
        // No value has been stored yet, so a checked switch here means the screen treats a missing
        // key as on.
        assertTrue(animSwitch.isChecked());

        animSwitch.performClick();
        // The default of -1 makes a missing write fail this check instead of matching either 0 or
        // 1.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "musicwidget_play_anim_key", -1));
        assertEquals("Play animation, off", animSwitch.getContentDescription().toString());
        animSwitch.performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "musicwidget_play_anim_key", -1));

        // Written directly, bypassing the switch, so the reopened screen proves that it loads its
        // state from the setting and not from the earlier instance.
        Settings.System.putInt(app.getContentResolver(), "musicwidget_play_anim_key", 0);
        BbkMoveBoolButton reopened = Robolectric.buildActivity(WidgetAnimSettingsActivity.class).setup().get()
                .findViewById(R.id.button_settings_operation);
        assertFalse(reopened.isChecked());

        List<SearchResultItem> items = WidgetAnimSettingsActivity.SEARCH_INDEX_DATA_PROVIDER.getRawDataToIndex(app, true);
        assertEquals(1, items.size());
        SearchResultItem item = items.get(0);
        assertEquals("Play animation", item.title);
        assertEquals("Music card animation", item.screenTitle);
        // Resolves against the app's declared activities, and a null result would mean that no
        // activity in the target package handles the action.
        ResolveInfo target = app.getPackageManager().resolveActivity(
                new Intent(item.intentAction).setPackage(item.intentTargetPackage), 0);
        assertNotNull(target);
        assertEquals(item.className, target.activityInfo.name);
    }
}
