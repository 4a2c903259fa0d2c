/*
 * Exercises the record-audio permission flow of PermissionAuthActivity under Robolectric. When the
 * permission is already held, the activity finishes and posts one PmsGrantedEvent without starting
 * another activity. Otherwise PmsAndPmsDialogActivity is started and asks with request code 2001,
 * and the test answers by calling onRequestPermissionsResult directly. The test instance
 * subscribes on the default EventBus to count PmsGrantedEvent posts. A separate test drives
 * PermissionActivity.startRequest and checks that a denial reaches only the callback's onDenied.
 */
package com.vivo.musicwidgetmix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.event.PmsGrantedEvent;
import com.vivo.musicwidgetmix.pms.utils.PermissionActivity;
import com.vivo.musicwidgetmix.pms.utils.PermissionDialogCallback;
import com.vivo.musicwidgetmix.pms.utils.PmsAndPmsDialogActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The record permission asked through the @PermissionRequest aspect: held or granted, the
 * activity's method proceeds and PmsGrantedEvent goes out; denied, the dialog that leads to the
 * app's settings shows instead.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionAuthActivityTest {
    /**
     * Collects every PmsGrantedEvent delivered while registered; an empty list means the method
     * behind the permission did not proceed.
     */
    private final List<PmsGrantedEvent> granted = new ArrayList<>();
    private Application app;

    @Subscribe
    public void onGranted(PmsGrantedEvent event) {
        granted.add(event);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registration comes before any activity is built, so an event posted during setup is not
        // missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this instance from receiving later tests' events on the shared
        // default bus.
        EventBus.getDefault().unregister(this);
    }

    /** Opens PermissionAuthActivity, then the request activity the aspect starts, and answers. */
    private PermissionAuthActivity askAndAnswer(int result) {
        // By the time setup() returns, the request activity must already have been started,
        // because its intent is read next from the shadow application.
        PermissionAuthActivity auth = Robolectric.buildActivity(PermissionAuthActivity.class).setup().get();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PmsAndPmsDialogActivity.class.getName(), request.getComponent().getClassName());
        PmsAndPmsDialogActivity dialogActivity = Robolectric.buildActivity(PmsAndPmsDialogActivity.class, request)
                .setup().get();
        // Checks the code the dialog activity asked with, so the answer below is sent with the
        // same code.
        assertEquals(2001, shadowOf(dialogActivity).getLastRequestedPermission().requestCode);
        dialogActivity.onRequestPermissionsResult(2001, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {result});
        // Idling runs the work posted from the result callback before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogActivity.isFinishing());
        return auth;
    }

    @Test
    public void heldPermissionProceedsAtOnce() {
        // Granting before the activity is built means nothing is requested, so no activity is
        // started and the event is posted at once.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionAuthActivity auth = Robolectric.buildActivity(PermissionAuthActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, granted.size());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void grantedRequestReachesPmsGrantedEvent() {
        PermissionAuthActivity auth = askAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertEquals(1, granted.size());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void interruptedRequestDoesNotProceed() {
        Robolectric.buildActivity(PermissionAuthActivity.class).setup();
        Intent request = shadowOf(app).getNextStartedActivity();
        PmsAndPmsDialogActivity dialogActivity = Robolectric.buildActivity(PmsAndPmsDialogActivity.class, request)
                .setup().get();
        // the system cancelled the request: both arrays come back empty
        dialogActivity.onRequestPermissionsResult(2001, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // Even with empty result arrays the dialog activity finishes, and no event is posted.
        assertTrue(dialogActivity.isFinishing());
        assertEquals(0, granted.size());
    }

    @Test
    public void deniedRequestShowsTheDialog() {
        PermissionAuthActivity auth = askAndAnswer(PackageManager.PERMISSION_DENIED);
        assertEquals(0, granted.size());
        // On denial the latest AlertDialog shows permission_denied_text as its message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.permission_denied_text),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        // The negative button, once the looper idles, finishes PermissionAuthActivity itself, not
        // only the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(auth.isFinishing());
    }

    @Test
    public void permissionActivityReportsTheAnswerToItsCaller() {
        List<String> answers = new ArrayList<>();
        String[] record = {Manifest.permission.RECORD_AUDIO};
        // Request code 7 must reach the system request; the callback records which of its three
        // methods ran, in order.
        PermissionActivity.startRequest(app, record, 7, new PermissionDialogCallback() {
            @Override
            public void onProceed() {
                answers.add("proceed");
            }

            @Override
            public void onCanceled() {
                answers.add("canceled");
            }

            @Override
            public void onDenied() {
                answers.add("denied");
            }
        });
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

        // No idle follows, so the callback must run during onRequestPermissionsResult, with only
        // onDenied recorded.
        activity.onRequestPermissionsResult(7, record, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("denied"), answers);
        assertTrue(activity.isFinishing());
    }
}
