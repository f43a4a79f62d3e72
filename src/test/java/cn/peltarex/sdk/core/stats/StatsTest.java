/*
 * Robolectric tests of the stats SDK, where tracked events are written to a database through
 * DbQueue, DCAgent uploads them, and CrashHandler records uncaught exceptions. Before each test,
 * the agent is initialised against an unreachable address. The setup then waits until the
 * device-info event is stored, so every test starts from the same stored state. kept() reads the
 * stored rows by putting its own task on the same queue, so it sees every write enqueued before
 * it.
 */
package cn.peltarex.sdk.core.stats;

import static org.junit.Assert.*;

import android.database.Cursor;

import cn.peltarex.sdk.core.DCAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    /** The events kept in the SDK's database, read on the queue after the tasks before it. */
    public static List<String> kept() throws InterruptedException {
        List<String> rows = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // The queue hands the task a Cursor over the stored rows, and column 1 holds the event
        // text that the assertions search.
        DbQueue.enqueue((result, db) -> {
            for (Cursor c = (Cursor) result; c.moveToNext(); )
                rows.add(c.getString(1));
            done.countDown();
        });
        // This fails the test instead of hanging if the queue never reaches the read task within
        // five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return rows;
    }

    private static String keptAfterUpload(String url) throws Exception {
        DCAgent.init(RuntimeEnvironment.getApplication(), "a", "c", url, 60000);
        // Polls up to 50 times at 100 ms, about five seconds, for the device-info event, then
        // waits 300 ms more so the upload attempt has finished.
        for (int i = 0; i < 50 && !String.join("", kept()).contains("DESelf_DeviceInfo"); i++)
            Thread.sleep(100);
        Thread.sleep(300);
        return String.join("", kept());
    }

    @Before
    public void start() throws Exception {
        // Port 1 on loopback refuses the connection, so the upload fails and the stored events
        // stay.
        keptAfterUpload("http://127.0.0.1:1/stats");
    }

    @Test
    public void failedUploadKeepsEvents() throws Exception {
        EventTracker.trackEvent("e1");
        DCAgent.flush();
        Thread.sleep(300);
        assertTrue(String.join("", kept()).contains("\"e1\""));
        assertTrue(keptAfterUpload(StandInServer.shared().url() + "/missing").contains("\"e1\""));
    }

    @Test
    public void fullQueueDropsNewEvents() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        // This task blocks the queue on hold, so the tracked events pile up as pending instead of
        // being written.
        DbQueue.enqueue((result, db) -> {
            try {
                hold.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        });
        int pending = ReflectionHelpers.<AtomicInteger>getStaticField(DbQueue.class, "pendingCount").get();
        // Allows two more pending tasks over the current count, so with one pending the limit
        // becomes 3: q1 and q2 fit and q3 is dropped.
        ReflectionHelpers.setStaticField(DbQueue.class, "maxPending", pending + 2);
        EventTracker.trackEvent("q1");
        EventTracker.trackEvent("q2");
        EventTracker.trackEvent("q3");
        hold.countDown();
        // The limit is restored before kept() enqueues its read, so the read itself is not
        // dropped.
        ReflectionHelpers.setStaticField(DbQueue.class, "maxPending", 500);
        String rows = String.join("", kept());
        assertTrue(rows.contains("\"q1\"") && !rows.contains("\"q3\""));
    }

    @Test
    public void crashIsRecordedThenHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof CrashHandler);
        // Registering again must leave the CrashHandler already installed in place rather than
        // wrap it.
        CrashHandler.register(RuntimeEnvironment.getApplication());
        assertSame(installed, Thread.getDefaultUncaughtExceptionHandler());

        List<Throwable> handedOn = new ArrayList<>();
        // The CrashHandler built below hands the crash on to whatever default handler is installed
        // at that point, so this capturing handler must be set first.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        RuntimeException boom = new RuntimeException("boom");
        new CrashHandler(RuntimeEnvironment.getApplication()).uncaughtException(Thread.currentThread(), boom);
        // The installed handler is put back before asserting, so a failed assertion does not leave
        // the capturing lambda as the default.
        Thread.setDefaultUncaughtExceptionHandler(installed);
        assertEquals(List.of(boom), handedOn);
        assertTrue(String.join("", kept()).contains("boom"));
    }
}
