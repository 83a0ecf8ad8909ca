/*
 * Robolectric tests of the event pipeline: the event database, the uploader fed by PageStater, the
 * strategy's direct send and the guarded event thread. setUp resets the SDK's static state and
 * gives EventUploader a fresh empty pending batch. It then starts a local HttpServer on the port
 * of the lg_log_url resource, which records each request body and answers with the current status.
 * awaitTea waits for the event thread to run what was queued before it.
 */
package com.ss.union.game.sdk.core.base.event;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.ss.union.game.sdk.TestSupport;
import com.ss.union.game.sdk.common.util.ResourceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {
    /**
     * Bodies arrive on the server's threads, so a blocking queue is used and nextBody polls it
     * with a ten-second timeout.
     */
    private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    /**
     * volatile because the server's handler thread reads it while the test thread changes it
     * between phases.
     */
    private volatile int status = 200;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        // A fresh pending batch keeps events held from an earlier test out of this test's uploads.
        TestSupport.setStatic(EventUploader.class, "pendingBatch", new EventBatch());
        int port = new URL(ResourceUtils.getString("lg_log_url")).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // The \A delimiter makes Scanner return the whole body as one token; an empty body
            // would throw here.
            bodies.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // null when a test has already stopped the server itself.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void databaseStoresPagesDeletesAndExpiresEvents() {
        EventDatabase db = EventDatabase.getInstance();
        // An empty batch stores nothing, and insertEvents reports false.
        assertFalse(db.insertEvents(new EventBatch()));
        long now = System.currentTimeMillis();
        // 10 × 24 × 3600 × 1000 = 864,000,000 ms, ten days.
        long tenDays = 10 * 24 * 3600 * 1000L;
        EventBatch batch = new EventBatch();
        for (int i = 0; i < 4; i++) {
            batch.add(new EventRecord(0, now, "e" + i, "{}"));
        }
        // One record is exactly ten days old and the next is 60,000 ms younger; the cleanup below
        // must drop the first and keep the second.
        batch.add(new EventRecord(0, now - tenDays, "old", "{}"));
        batch.add(new EventRecord(0, now - tenDays + 60000, "recent", "{}"));
        assertTrue(db.insertEvents(batch));
        assertEquals(6, db.countEvents());

        List<EventRecord> first = db.queryEvents(2, 0).getEvents();
        // The second argument is the id to continue after: passing e1's id yields e2 and e3, which
        // is how pages chain.
        List<EventRecord> second = db.queryEvents(2, first.get(1).getId()).getEvents();
        assertEquals(Arrays.asList("e0", "e1"), names(first));
        assertEquals(Arrays.asList("e2", "e3"), names(second));

        // Deleting e0 and e2 returns 2, the rows removed; an empty id array returns -1 rather than
        // 0.
        assertEquals(2, db.deleteEvents(new long[]{first.get(0).getId(), second.get(0).getId()}, true));
        assertEquals(-1, db.deleteEvents(new long[0], true));
        db.deleteExpiredEvents();
        // Left are e1, e3 and recent; old was removed by age.
        assertEquals(Arrays.asList("e1", "e3", "recent"), names(db.queryEvents(10, 0).getEvents()));
    }

    @Test
    public void twentyEventsAreUploadedAtOnceAndDeleted() throws Exception {
        // Twenty events go out in a single request without advancing any clock, while the two
        // events in the next test wait.
        for (int i = 0; i < 20; i++) {
            PageStater.V1.onEvent("page", "k" + i, "v");
        }
        JSONArray sent = new JSONArray(nextBody());
        assertEquals(20, sent.length());
        JSONObject last = sent.getJSONObject(19);
        assertEquals("page", last.getString("name"));
        assertTrue(last.getLong("timestamp") > 0);
        assertEquals("k19", last.getJSONObject("ext").getString("key"));
        assertEquals("v", last.getJSONObject("ext").getString("value"));
        // Waiting on the event thread lets the deletion after the upload finish before counting.
        awaitTea();
        assertEquals(0, EventDatabase.getInstance().countEvents());
    }

    @Test
    public void fewEventsWaitForFallbackStayWhileServerFailsAndTimerStopsWhenAllSent() throws Exception {
        EventDatabase db = EventDatabase.getInstance();
        status = 500;
        PageStater.V1.onEvent("page", "a");
        PageStater.V1.onEvent("page", "b");
        awaitTea();
        assertEquals(0, db.countEvents());
        // Two events are neither sent nor stored yet; they are held in memory.
        assertTrue(bodies.isEmpty());

        // Advancing the main looper 6 s fires the fallback upload. The 500 reply leaves both
        // events stored in the database.
        ShadowLooper.idleMainLooper(6, SECONDS);
        awaitTea();
        assertEquals(2, new JSONArray(nextBody()).length());
        assertEquals(2, db.countEvents());
        // handle returns -1 while the server fails, and the stored events stay.
        assertEquals(-1, NoneDidUploadStrategy.getInstance().handle());
        assertEquals(2, db.countEvents());
        bodies.clear();

        status = 200;
        // A minute later the timer retries with status 200. The stored events go out, are deleted,
        // and the timer stays scheduled.
        ShadowLooper.idleMainLooper(60, SECONDS);
        awaitTea();
        JSONObject ext = new JSONArray(nextBody()).getJSONObject(1).getJSONObject("ext");
        assertEquals("b", ext.getString("key"));
        // Event b had no value, so its ext carries no value key.
        assertFalse(ext.has("value"));
        assertEquals(0, db.countEvents());
        assertTrue(timerScheduled());

        // Another minute with nothing stored: the timer is not scheduled again, and handle now
        // returns -201.
        ShadowLooper.idleMainLooper(60, SECONDS);
        awaitTea();
        assertFalse(timerScheduled());
        assertEquals(-201, NoneDidUploadStrategy.getInstance().handle());
    }

    @Test
    public void directEventReportsSuccessOrFailureOnMainThread() throws Exception {
        assertEquals("success", send());
        JSONObject event = new JSONArray(nextBody()).getJSONObject(0);
        assertEquals("dialog", event.getString("name"));
        assertEquals("shown", event.getJSONObject("ext").getString("key"));

        // With the server stopped, the send fails and onFailure is reported; setting server to
        // null stops tearDown from stopping it twice.
        server.stop(0);
        server = null;
        assertEquals("failure", send());
    }

    @Test
    public void guardedTeaThreadHandsFailuresToHandlerAndKeepsRunning() throws Exception {
        // Without this, tasks that throw would fail the test through the shadow looper before the
        // installed handler could be checked.
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
        try {
            final List<Throwable> caught = new ArrayList<>();
            final RuntimeException boom = new RuntimeException("boom");
            TeaSafeThread.getInst().install((thread, throwable) -> caught.add(throwable));
            // Two throwing tasks: both reach the handler, which shows the thread survived the
            // first.
            for (int i = 0; i < 2; i++) {
                TeaSafeThread.getInst().ensureTeaThreadLite(() -> {
                    throw boom;
                });
            }
            awaitTea();
            assertEquals(Arrays.asList(boom, boom), caught);

            TeaSafeThread thread = TeaSafeThread.getInst();
            // Quitting from inside a task ends the thread; join then checks that it stopped.
            thread.ensureTeaThreadLite(thread::quit);
            thread.join(10_000);
            assertFalse(thread.isAlive());
        } finally {
            // Clears the quit singleton, so later tests get a new running thread.
            TestSupport.setStatic(TeaSafeThread.class, "instance", null);
            ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
        }
    }

    private String send() throws Exception {
        final String[] result = new String[1];
        NoneDidUploadStrategy.getInstance().onEvent("dialog", "shown",
                new NoneDidUploadStrategy.SendLogCallback() {
                    @Override
                    public void onSuccess() {
                        result[0] = "success";
                    }

                    @Override
                    public void onFailure() {
                        result[0] = "failure";
                    }
                });
        awaitTea();
        // The callback has not run even after the event thread finished; it fires only when the
        // main looper runs, so results reach the caller on the main thread.
        assertNull(result[0]);
        ShadowLooper.idleMainLooper();
        return result[0];
    }

    private String nextBody() throws InterruptedException {
        String body = bodies.poll(10, SECONDS);
        assertNotNull(body);
        return body;
    }

    private static void awaitTea() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // This relies on the event thread running tasks in posting order: when the latch counts
        // down, everything posted earlier has run.
        TeaSafeThread.getInst().ensureTeaThreadLite(done::countDown);
        assertTrue(done.await(10, SECONDS));
    }

    private static boolean timerScheduled() throws Exception {
        // Reads EventUploader's private static flag by reflection.
        java.lang.reflect.Field field = EventUploader.class.getDeclaredField("timerScheduled");
        field.setAccessible(true);
        return field.getBoolean(null);
    }

    private static List<String> names(List<EventRecord> events) {
        List<String> names = new ArrayList<>();
        for (EventRecord event : events) {
            names.add(event.getName());
        }
        return names;
    }
}
