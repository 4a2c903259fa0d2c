package com.vivo.musicwidgetmix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.vivo.musicwidgetmix.utils.StatementUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import standin.PlayerApps;
import standin.builtin.BuiltInMusicService;

/**
 * Set-up and waiting shared by the tests that run the app: the phone the app starts on (the
 * statement agreed, the stand-in built-in player installed), and waits that end when the work the
 * app handed to its pool threads is done rather than after a fixed time.
 */
public final class TestApp {
    /**
     * This is the main-looper step settle takes between checks of the pool.
     */
    private static final long STEP_MS = 50;
    /**
     * This is the real-time limit of each waitFor, not looper time.
     */
    private static final long LIMIT_MS = 30_000;

    private TestApp() {
    }

    /** Android installs these packages in the given version and announces each as added. */
    public static void installPackages(Application app, String versionName, String... packageNames) {
        for (String packageName : packageNames) {
            PlayerApps.installPackage(app, packageName, 0, versionName);
        }
    }

    /**
     * The user has agreed to the privacy statement, as its dialog records it, and the stand-in
     * built-in player is installed in the given version with its service answering binds.
     */
    public static BuiltInMusicService withBuiltInPlayer(Application app, String versionName) {
        StatementUtils.setStatementAgreed(app, true);
        // Both the stored agreement and the running app's own flag are set.
        MainApplication.getInstance().setShouldShowStatement(false);
        return BuiltInMusicService.install(app, versionName);
    }

    /** Runs the main looper (without moving its clock) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, Duration.ZERO, condition);
    }

    /**
     * Runs the main looper, its clock moving on by the step each round, until the condition holds:
     * for work that the app's other threads schedule on the main looper with a delay.
     */
    public static void waitFor(String what, Duration clockStep, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + LIMIT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(clockStep);
            // The condition is checked after each run of the looper, so one that already holds
            // costs a single pass.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // A real sleep between rounds gives the app's other threads time to post.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the main looper through the given time in 50 ms steps; before each step the app's pool
     * threads finish what they were handed, and at the end neither has work left that is due.
     * Needs the test run by AppRunner, which counts the pool's tasks.
     */
    public static void settle(Duration time) {
        CountingPool pool = pool();
        // For example, 120 ms runs steps of 50, 50 and 20 ms. A zero time runs no steps, but the
        // closing loop still runs.
        for (long done = 0; done < time.toMillis(); done += STEP_MS) {
            waitFor("the app's pool threads", pool::isIdle);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(STEP_MS, time.toMillis() - done)));
        }
        // Main-looper work can hand the pool new tasks, and pool tasks can post to the looper. So
        // this repeats until a pass hands nothing new and the pool is idle.
        long handed;
        do {
            waitFor("the app's pool threads", pool::isIdle);
            handed = pool.handed.get();
            shadowOf(Looper.getMainLooper()).idle();
        } while (pool.handed.get() != handed || !pool.isIdle());
    }

    /** Android grants the normal permissions the manifest asks for at install; AppRunner calls it as the app starts. */
    static void grantInstallPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Gives ThreadPoolManager a pool that counts its unfinished tasks; AppRunner calls it before the app starts. */
    static void countPoolTasks() {
        ThreadPoolManager manager = ThreadPoolManager.getInstance();
        ThreadPoolExecutor old = ReflectionHelpers.getField(manager, "executor");
        // Calling this again does not wrap the pool twice.
        if (!(old instanceof CountingPool)) {
            ReflectionHelpers.setField(manager, "executor", new CountingPool(old));
            // The old pool still runs the tasks already queued on it, but they are not counted.
            old.shutdown();
        }
    }

    private static CountingPool pool() {
        Object executor = ReflectionHelpers.getField(ThreadPoolManager.getInstance(), "executor");
        if (!(executor instanceof CountingPool)) {
            throw new IllegalStateException("settle needs the test run by AppRunner");
        }
        return (CountingPool) executor;
    }

    /** ThreadPoolManager's pool as it is, counting each task from its hand-over to its end. */
    private static final class CountingPool extends ThreadPoolExecutor {
        private final AtomicInteger unfinished = new AtomicInteger();
        private final AtomicLong handed = new AtomicLong();

        CountingPool(ThreadPoolExecutor like) {
            // Sizes, keep-alive, factory and handler are copied. The queue is a new unbounded
            // LinkedBlockingQueue, so no threads beyond the core size are started.
            super(like.getCorePoolSize(), like.getMaximumPoolSize(), like.getKeepAliveTime(TimeUnit.MILLISECONDS),
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), like.getThreadFactory(),
                    like.getRejectedExecutionHandler());
        }

        boolean isIdle() {
            return unfinished.get() == 0;
        }

        @Override
        public void execute(Runnable task) {
            // This count only ever rises. A task handed over and finished between two looks still
            // changes it, which unfinished alone would not show.
            handed.incrementAndGet();
            unfinished.incrementAndGet();
            try {
                super.execute(task);
            } catch (RuntimeException e) {
                // A rejected task never reaches afterExecute, so its count is taken back here.
                unfinished.decrementAndGet();
                throw e;
            }
        }

        @Override
        protected void afterExecute(Runnable task, Throwable thrown) {
            // afterExecute runs whether the task returned or threw. Tasks given through submit
            // reach execute too.
            unfinished.decrementAndGet();
        }
    }
}
