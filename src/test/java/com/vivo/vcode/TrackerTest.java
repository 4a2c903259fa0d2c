/*
 * Sets the tracking SDK up as the app does and checks what reaches the collector that listens on
 * the overridden upload address. An event passes through the SDK's threads in order: TrackerCore
 * hands it on, OperationManager's batch timer writes it to the trace table or the single-event
 * store, and VCodeScheduler's report job uploads the stored rows and deletes them once the
 * collector accepts them. The helpers advance each thread's looper by the delay it waits on and
 * then poll in real time until the tables and the collector show the expected result. The tests
 * also cover switching tracking off, failed and encrypted uploads, and pruning of the tables.
 */
package com.vivo.vcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.host.AndroidKeyStoreStandIn;
import com.vivo.vcode.host.StandInCollector;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.db.trace.store.TraceDbHelper;
import com.vivo.vcodeimpl.security.SecUtils;
import com.vivo.vcodeimpl.upload.SingleEventStore;
import com.vivo.vcodeimpl.upload.TraceEventStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The tracking SDK as the app drives it: TrackerConfig set up as MainApplication does, events
 * made as DataCollectUtils makes them, uploads going to the stand-in collector.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    /**
     * A new collector for each test; each test sets it failing or working as it needs.
     */
    private StandInCollector collector;

    @Before
    public void setUp() throws Exception {
        // The key store is installed before init, which runs after it in the same setUp.
        AndroidKeyStoreStandIn.install();
        collector = new StandInCollector();
        // The upload address points at the collector before init, so uploads go there from the
        // first one.
        ShadowSystemProperties.override(ConfigManager.PROP_UPLOAD_URL, collector.url());
        Application app = RuntimeEnvironment.getApplication();
        // Enable, identifier, then init: the same order in which the app sets these up.
        TrackerConfig.setTrackerEnable(true);
        TrackerConfig.setIdentifier("YOUR_TRACKER_ID", 251);
        TrackerConfig.init(app, false);
    }

    @After
    public void tearDown() {
        // Off before the collector goes: no upload may go on after the test to the SDK's own address.
        TrackerConfig.setTrackerEnable(false);
        collector.stop();
    }

    /**
     * Takes key and value in turn; an odd count throws on the last pairs[i + 1], and a repeated
     * key keeps its last value.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Runs the named SDK thread's due work after moving the clock on by the given time.
     */
    private static void idle(String threadName, Duration duration) {
        // Loopers are found by thread name, so the SDK thread must have started before this is
        // called.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (threadName.equals(looper.getThread().getName())) {
                // idleFor moves that looper's clock on by the duration and runs whatever has
                // become due.
                shadowOf(looper).idleFor(duration);
                return;
            }
        }
        throw new AssertionError("no thread " + threadName);
    }

    /** Hands the events on and lets the batch timer (60 s) write them. */
    private static void flush() {
        // Zero time runs only what is already queued on TrackerCore.
        idle("TrackerCore", Duration.ZERO);
        // 61 s is just past the 60 s batch timer.
        idle("OperationManager", Duration.ofSeconds(61));
    }

    /** Lets the report job (every 30 minutes) run. */
    private static void reportJob() {
        // 31 minutes is just past the 30-minute report period.
        idle("VCodeScheduler", Duration.ofMinutes(31));
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Measured in wall-clock time, not on the shadow clock, with a 15 s limit.
        long end = System.currentTimeMillis() + 15000;
        // An exception thrown by the condition ends the wait and fails the test.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    private List<JSONObject> eventsOf(String moduleId) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject event : collector.events()) {
            // optString gives an empty string when "mid" is missing, so events without it never
            // match a real module id.
            if (moduleId.equals(event.optString("mid"))) {
                events.add(event);
            }
        }
        return events;
    }

    private List<StandInCollector.Received> uploadsOf(String moduleId) {
        List<StandInCollector.Received> uploads = new ArrayList<>();
        for (StandInCollector.Received upload : collector.received()) {
            // Uploads are matched by the "mid" query parameter of the request.
            if (moduleId.equals(upload.query.get("mid"))) {
                uploads.add(upload);
            }
        }
        return uploads;
    }

    private static int traces(String moduleId) {
        // Rows in the trace table for the module.
        return TraceDbHelper.getInstance().getCount(moduleId);
    }

    private static int singles(String moduleId) {
        // Stored single events for the module.
        return SingleEventStore.getInstance().count(moduleId);
    }

    @Test
    public void traceAndSingleEventAreStoredAndReachTheCollector() throws Exception {
        // Taken before the event is made, so that the single event's "st" can be compared with it.
        long start = System.currentTimeMillis();
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|1|1|10", params("button", "panel_corner", "status", "play")));
        Tracker.onSingleEvent(new SingleEvent("A520", "A520|10002", start, 1000L, params("apk_name", "com.x.music")));
        flush();
        // Both rows must be stored before the report job runs, or there would be nothing to send.
        waitFor("both stored", () -> traces("A520") == 1 && singles("A520") == 1);

        reportJob();
        waitFor("both sent and removed",
                () -> eventsOf("A520").size() == 2 && traces("A520") == 0 && singles("A520") == 0);
        JSONObject trace = null;
        JSONObject single = null;
        for (JSONObject event : eventsOf("A520")) {
            if ("A520|1|1|10".equals(event.getString("eid"))) {
                trace = event;
            } else if ("A520|10002".equals(event.getString("eid"))) {
                single = event;
            }
        }
        JSONObject traceParams = new JSONObject(trace.getString("params"));
        assertEquals("panel_corner", traceParams.getString("button"));
        assertEquals("play", traceParams.getString("status"));
        // Each trace event gets a 32-character rid.
        assertEquals(32, trace.getString("rid").length());
        JSONObject singleParams = new JSONObject(single.getString("params"));
        assertEquals("com.x.music", singleParams.getString("apk_name"));
        assertEquals(1000L, single.getLong("duration"));
        // "st" is sent as a string, equal to the start time that was passed in.
        assertEquals(String.valueOf(start), single.getString("st"));
        for (StandInCollector.Received upload : uploadsOf("A520")) {
            // Uploads that are not encrypted carry "ver" 2; the overseas test expects 3.
            assertEquals("2", upload.query.get("ver"));
            JSONObject body = new JSONObject(upload.text());
            assertEquals(RuntimeEnvironment.getApplication().getPackageName(), body.getString("pkg"));
            // flags 251 stop every identifier but the VAID
            assertFalse(body.has("imei") || body.has("emmcid") || body.has("oaid") || body.has("sn"));
        }
    }

    @Test
    public void traceEventReachesTheCollectorWithItsStartTime() throws Exception {
        long before = System.currentTimeMillis();
        Tracker.onTraceEvent(new TraceEvent("F520", "F520|1|1|10", params("button", "panel_corner")));
        flush();
        waitFor("stored", () -> traces("F520") == 1);

        reportJob();
        waitFor("sent", () -> eventsOf("F520").size() == 1);
        assertTrue(eventsOf("F520").get(0).getLong("st") >= before);
    }

    @Test
    public void withTrackingOffNothingIsStoredOrSent() throws Exception {
        Tracker.onTraceEvent(new TraceEvent("B520", "B520|1|2|10", params("change_type", "1")));
        flush();
        // The first event is stored while tracking is still on.
        waitFor("stored while on", () -> traces("B520") == 1);

        // Once tracking is off, new events are neither stored nor sent, and the row already stored
        // stays where it is.
        TrackerConfig.setTrackerEnable(false);
        assertFalse(TrackerConfig.isTrackerEnabled());
        Tracker.onTraceEvent(new TraceEvent("B520", "B520|2|1|7", params("k", "v")));
        Tracker.onSingleEvent(new SingleEvent("B520", "B520|10002", System.currentTimeMillis(), 1000L, params("k", "v")));
        flush();
        reportJob();
        // A fixed wait, since the test is showing that something does not happen.
        Thread.sleep(500);
        assertEquals(1, traces("B520"));
        assertEquals(0, singles("B520"));
        assertTrue(eventsOf("B520").isEmpty());
        assertTrue(uploadsOf("B520").isEmpty());

        // After tracking is turned back on, the next report job sends the row that was kept.
        TrackerConfig.setTrackerEnable(true);
        reportJob();
        waitFor("the event kept from before sent", () -> eventsOf("B520").size() == 1 && traces("B520") == 0);
        assertEquals("B520|1|2|10", eventsOf("B520").get(0).getString("eid"));
    }

    @Test
    public void failedUploadKeepsTheRowsForTheNextTry() throws Exception {
        Tracker.onTraceEvent(new TraceEvent("C520", "C520|3|1|7", params("n", "1")));
        Tracker.onSingleEvent(new SingleEvent("C520", "C520|10002", System.currentTimeMillis(), 1000L, params("n", "2")));
        flush();
        waitFor("stored", () -> traces("C520") == 1 && singles("C520") == 1);

        collector.setFailing(true);
        reportJob();
        // The collector refuses both uploads; the rows must stay in the table and the store.
        waitFor("two refused attempts", () -> uploadsOf("C520").size() == 2);
        // A short wait lets any deletion that would follow a refusal show up before the counts are
        // read.
        Thread.sleep(300);
        assertTrue(eventsOf("C520").isEmpty());
        assertEquals(1, traces("C520"));
        assertEquals(1, singles("C520"));

        collector.setFailing(false);
        // The report job runs on every poll, so each poll is a fresh try until one gets through.
        waitFor("sent on the next try", () -> {
            reportJob();
            return eventsOf("C520").size() == 2 && traces("C520") == 0 && singles("C520") == 0;
        });
    }

    @Test
    public void overseasUploadsGoEncryptedOnlyWithTheCollectorKey() throws Exception {
        // This property switches the SDK to its overseas upload path.
        ShadowSystemProperties.override("ro.vivo.product.overseas", "yes");
        Tracker.onTraceEvent(new TraceEvent("E520", "E520|5|1|7", params("n", "1")));
        flush();
        waitFor("stored", () -> traces("E520") == 1);

        // without the key nothing goes out, not even in plain text
        reportJob();
        Thread.sleep(500);
        assertTrue(uploadsOf("E520").isEmpty());
        assertEquals(1, traces("E520"));

        // With the collector's public key set as the upload key, encrypted uploads can go out and
        // the collector can open them.
        ShadowSystemProperties.override(SecUtils.PROP_UPLOAD_KEY, collector.publicKey());
        reportJob();
        waitFor("sent and opened by the collector", () -> eventsOf("E520").size() == 1 && traces("E520") == 0);
        assertEquals("3", uploadsOf("E520").get(0).query.get("ver"));
    }

    @Test
    public void tablesArePrunedByCountAndByAge() throws Exception {
        // with no network nothing is uploaded and each insert prunes the table
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network nothing uploads, so the counts show only storing and pruning.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int batch = 1; batch <= 5; batch++) {
            for (int i = 0; i < 100; i++) {
                Tracker.onTraceEvent(new TraceEvent("D520", "D520|4|1|7", params("i", String.valueOf(i))));
            }
            // Only TrackerCore is idled; the test relies on each 100th event to write its batch
            // without the batch timer.
            idle("TrackerCore", Duration.ZERO);
            // Batches 1 to 4 leave 100, 200, 300 and 400 rows; the fifth reaches the 500 cap and
            // is pruned.
            final int expected = batch == 5 ? 450 : batch * 100;
            // the 100th event of a batch writes it; at 500 rows (maxCount) the table loses 20 + 50
            waitFor("batch " + batch, () -> traces("D520") == expected);
        }

        TraceEventStore store = TraceEventStore.getInstance();
        List<TraceDbEntity> old = new ArrayList<>();
        // Sixteen days back is past the 15-day age limit.
        long sixteenDaysAgo = System.currentTimeMillis() - 16L * 24 * 60 * 60 * 1000;
        for (int i = 0; i < 60; i++) {
            TraceDbEntity entity = store.createEntity(new TraceEvent("D520", "D520|4|1|7", params("old", "1")));
            // The event time is set back before storing, so these rows count as old.
            entity.setEventTime(sixteenDaysAgo);
            old.add(entity);
        }
        // 450 + 60 = 510 rows, which sets off pruning on bulk storage.
        store.bulkStorage(old);
        // 510 rows reach maxCount: the 60 older than 15 days go, which is enough
        assertEquals(450, traces("D520"));
    }
}
