/*
 * Tests the music-source management screen by seeding the two saved lists, building the activity
 * and driving its RecyclerView rows with clicks and synthesised touch drags. Results are read back
 * through AppListUtils after controller.pause, the point at which the screen's changes must
 * already be saved. setUp seeds three favourites and one other app before every test. open builds
 * the activity and idles the main looper so that layout and animations finish, and rowNamed finds
 * rows by their visible text. The recommendation test points the app at a local RecommendServer
 * through a system property, and tearDown clears that property and stops the server.
 */
package com.vivo.musicwidgetmix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BbkMoveBoolButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.TestApp;
import com.vivo.musicwidgetmix.utils.AppListUtils;
import com.vivo.musicwidgetmix.utils.StatementUtils;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import standin.appstore.RecommendServer;

/**
 * "Manage music sources": the favourites reordered and apps moved between favourites and others
 * are saved as the two lists; the lock-screen music switch is saved; the recommended apps carry the
 * store's data from the recommendation service into the app store's install intent.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetAppEditActivityTest {
    private Application app;
    /**
     * Both this and list are set by open, so a test must call open before using either.
     */
    private ActivityController<WidgetAppEditActivity> controller;
    private RecyclerView list;
    /**
     * Only the recommendation test starts a server, and tearDown skips cleanup while this is null.
     */
    private RecommendServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Favourites are stored as ordered ids, and the saved order is the order the rows appear
        // in.
        AppListUtils.saveList(app, "musicwidget_list_type_key", Arrays.asList("1", "5", "4"));
        AppListUtils.saveList(app, "musicwidget_list_other_type_key", Collections.singletonList("8"));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
            System.clearProperty("musicwidgetmix.recommend");
        }
    }

    private void open() {
        controller = Robolectric.buildActivity(WidgetAppEditActivity.class).setup();
        // 800 ms lets posted layout passes and item animations complete so that the child views
        // and findViewByPosition are populated.
        idle(Duration.ofMillis(800));
        list = controller.get().findViewById(R.id.content_recycler_view);
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private View row(int position) {
        // Looks a row up by adapter position through the layout manager, which returns null for a
        // position that is not laid out.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private View rowNamed(int nameId, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(nameId);
            // A row counts only if its name view and that view's parent are both visible, so rows
            // whose name part is hidden are skipped, and the first match in child order is
            // returned.
            if (text.getVisibility() == View.VISIBLE && text.getParent() instanceof View
                    && ((View) text.getParent()).getVisibility() == View.VISIBLE && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        // Failing here names the missing row instead of letting a later call hit a null view.
        throw new AssertionError("no row " + name);
    }

    private void touch(int action, View handle, float dy) {
        int[] at = new int[2];
        int[] listAt = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        // Subtracting the list's window position from the handle's gives the handle's centre in
        // the list's own coordinates, which dispatchTouchEvent expects. For example, a handle at
        // window y 300 with a list at y 100 and a handle height of 40 gives y 220.
        float x = at[0] - listAt[0] + handle.getWidth() / 2f;
        float y = at[1] - listAt[1] + handle.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y + dy, 0);
        list.dispatchTouchEvent(event);
        // MotionEvent.obtain takes events from a pool, so each one is recycled after dispatch.
        event.recycle();
    }

    @Test
    public void reorderedAndMovedAppsAreSavedAsTheTwoLists() {
        // as on a device, a resource that is no image file decodes to no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        open();
        // rows: 0-2 favourites (QQ, Kugou, Ximalaya), 3 "Other apps", 4 Lazy Audio; QQ's bundled icon decodes
        ImageView qqIcon = rowNamed(R.id.app_name, "QQ Music").findViewById(R.id.app_icon);
        // With invalid image data disallowed, a non-null bitmap shows that the icon came from an
        // image that really decodes.
        assertNotNull(((BitmapDrawable) qqIcon.getDrawable()).getBitmap());
        // Tapping edit on a row in the other list adds that app to favourites, and tapping it on a
        // favourite removes it. Each tap is followed by 400 ms so the move animation can finish.
        rowNamed(R.id.app_name, "Lazy Audio").findViewById(R.id.button_edit).performClick();
        idle(Duration.ofMillis(400));
        rowNamed(R.id.app_name, "QQ Music").findViewById(R.id.button_edit).performClick();
        idle(Duration.ofMillis(400));
        // favourites now Kugou, Ximalaya, Lazy Audio: drag Kugou down past Ximalaya
        View handle = row(0).findViewById(R.id.button_order);
        // The drag distance is measured in row heights, so it does not depend on pixel density.
        int rowHeight = row(0).getHeight();
        touch(MotionEvent.ACTION_DOWN, handle, 0);
        // Six moves reach 1.3 row heights, more than one row and less than two. With a 100 px row,
        // for example, each step is about 21.7 px.
        for (int step = 1; step <= 6; step++) {
            touch(MotionEvent.ACTION_MOVE, handle, rowHeight * 1.3f * step / 6);
        }
        touch(MotionEvent.ACTION_UP, handle, rowHeight * 1.3f);
        idle(Duration.ofMillis(400));

        // The lists are read only after pause, the point at which the screen saves them.
        controller.pause();
        // Traced: favourites start as 1,5,4 and others as 8. Adding 8 gives 1,5,4,8, and removing
        // 1 gives 5,4,8 with 1 moved to others. Dragging the first favourite down one place gives
        // 4,5,8.
        assertEquals(Arrays.asList("4", "5", "8"), AppListUtils.getFavoriteList(app));
        assertEquals(Collections.singletonList("1"), AppListUtils.getOtherList(app));
    }

    @Test
    public void lastFavouriteCannotBeRemoved() {
        // Replaces the favourites seeded in setUp with a single id, so the one favourite row is
        // the row under test.
        AppListUtils.saveList(app, "musicwidget_list_type_key", Collections.singletonList("5"));
        open();
        View remove = rowNamed(R.id.app_name, "Kugou Music").findViewById(R.id.button_edit);
        // Half alpha marks the remove control as disabled, and a delta of 0 requires exactly 0.5.
        assertEquals(0.5f, remove.getAlpha(), 0f);
        remove.performClick();
        idle(Duration.ofMillis(400));
        controller.pause();
        // Still the single id after pause, which shows that the click left the favourite in place.
        assertEquals(Collections.singletonList("5"), AppListUtils.getFavoriteList(app));
    }

    @Test
    public void lockScreenSwitchIsSavedAndReadBackOnResume() {
        open();
        BbkMoveBoolButton lockSwitch = controller.get().findViewById(R.id.lock_screen_switch);
        // An unset key reads as checked, meaning the lock-screen card is on by default.
        assertTrue(lockSwitch.isChecked());
        lockSwitch.performClick();
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "vivo_keyguard_widget_music", -1));
        // The switch state is announced through the subtitle's content description, which ends in
        // ", off" when the card is off.
        assertTrue(controller.get().findViewById(R.id.manage_sub_title).getContentDescription().toString()
                .endsWith(", off"));
        lockSwitch.performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "vivo_keyguard_widget_music", -1));

        Settings.System.putInt(app.getContentResolver(), "vivo_keyguard_widget_music", 0);
        // The same switch instance flips without any click, so pause followed by resume must
        // re-read the setting.
        controller.pause().resume();
        assertFalse(lockSwitch.isChecked());
    }

    @Test
    public void recommendedAppInstallsThroughTheAppStoreWithTheServiceData() throws Exception {
        Map<String, String> catalogue = new HashMap<>();
        // The server answers with this package-to-id catalogue, and the id must reach the install
        // intent unchanged.
        catalogue.put("com.netease.cloudmusic", "1006");
        server = RecommendServer.start(catalogue);
        // The app takes its recommendation base URL from this property, so the property must be
        // set before open.
        System.setProperty("musicwidgetmix.recommend", server.baseUrl());
        // Set before open so that the screen starts with the statement already agreed.
        StatementUtils.setStatementAgreed(app, true);
        open();
        // Polls every 50 ms until the store data is cached in preferences, because the fetch
        // completes asynchronously.
        TestApp.waitFor("the recommended apps", Duration.ofMillis(50),
                () -> app.getSharedPreferences("data_from_store", 0).contains("effective_data"));
        // A further main-looper idle lets the posted list update bind the recommended rows.
        idle(Duration.ofMillis(50));

        // the apps not installed are listed to install, NetEase among them
        View netease = rowNamed(R.id.more_app_name, "NetEase Cloud Music");
        netease.findViewById(R.id.button_install).performClick();

        // getNextStartedActivity removes and returns the intent the click started, and it returns
        // null if nothing was launched.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals("com.evmerel.appstore", install.getPackage());
        assertEquals("market://details?id=com.netease.cloudmusic", install.getDataString());
        @SuppressWarnings("unchecked")
        Map<String, String> param = (Map<String, String>) install.getSerializableExtra("param");
        assertEquals("1006", param.get("id"));
        assertEquals("com.vivo.musicwidgetmix", param.get("th_name"));
        // Only the start of third_param is fixed by this check.
        assertTrue(param.get("third_param").startsWith("{\"encrypt_param\":{\"time_start\":"));
        // The click also records in preferences that an install was sent to the store.
        assertTrue(app.getSharedPreferences("enter_store", 0).getBoolean("install_app", false));
    }
}
