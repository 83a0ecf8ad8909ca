/*
 * handle and onEvent share toJson for the record shape and post for the HTTP request. handle runs
 * synchronously on the caller's thread and works through the event database. onEvent skips the
 * database: it wraps one event in a one-element array and sends it on the TeaSafeThread.
 */
package com.ss.union.game.sdk.core.base.event;

import com.ss.union.game.sdk.common.util.MainThreadExecutor;
import com.ss.union.game.sdk.common.util.ResourceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Uploads events that carry no device id to the log server at lg_log_url, as JSON arrays of
 * {"name", "timestamp", "ext"} objects.
 */
public class NoneDidUploadStrategy implements INetUploadStrategy {
    /**
     * Events per request; a page smaller than this is still sent, and only an empty page ends the
     * loop.
     */
    private static final int PAGE_SIZE = 20;
    private static final int TIMEOUT_MS = 10000;
    private static final NoneDidUploadStrategy instance = new NoneDidUploadStrategy();

    public interface SendLogCallback {
        void onSuccess();

        void onFailure();
    }

    public static NoneDidUploadStrategy getInstance() {
        return instance;
    }

    /**
     * Sends the stored events oldest first, a page at a time, deleting each page once the server
     * takes it. Returns the number sent, -201 when there was nothing to send, -1 when a send
     * fails.
     */
    @Override
    public int handle() {
        EventDatabase database = EventDatabase.getInstance();
        database.deleteExpiredEvents();
        int sent = 0;
        // Id of the last event sent, passed to each query so that the next page continues from
        // there; it is 0 before any page is sent.
        long lastId = 0;
        while (true) {
            List<EventRecord> events = database.queryEvents(PAGE_SIZE, lastId).getEvents();
            if (events.isEmpty()) {
                break;
            }
            JSONArray array = new JSONArray();
            long[] ids = new long[events.size()];
            for (int i = 0; i < ids.length; i++) {
                EventRecord event = events.get(i);
                ids[i] = event.getId();
                array.put(toJson(event.getName(), event.getTimestamp(), event.getExtJson()));
            }
            // A failed post returns -1 at once: that page stays stored, earlier pages stay
            // deleted, and the count already sent is not reported.
            if (!post(array)) {
                return -1;
            }
            database.deleteEvents(ids, true);
            sent += ids.length;
            lastId = ids[ids.length - 1];
        }
        // Example: 45 stored events go out as pages of 20, 20 and 5, then an empty page ends the
        // loop and 45 is returned; with none stored the result is -201.
        return sent == 0 ? -201 : sent;
    }

    public void onEvent(String event, String key) {
        onEvent(event, key, null);
    }

    /**
     * Sends this one event at once on the TeaSafeThread and tells the callback on the main
     * thread.
     */
    public void onEvent(String event, String key, final SendLogCallback callback) {
        // The event is stamped with the current time and turned into JSON on the calling thread;
        // only the network call moves off it.
        final JSONArray array = new JSONArray().put(toJson(event, System.currentTimeMillis(),
                PageStater.extJson(key, null).toString()));
        TeaSafeThread.getInst().ensureTeaThreadLite(new Runnable() {
            @Override
            public void run() {
                final boolean success = post(array);
                // Without a callback the result is dropped; with one, the result is posted to the
                // main thread, so the callback may touch views.
                if (callback != null) {
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        }
                    });
                }
            }
        });
    }

    private static JSONObject toJson(String name, long timestamp, String extJson) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("timestamp", timestamp);
            // A null ext becomes an empty object; ext that is not valid JSON throws here, leaving
            // the object with only name and timestamp.
            json.put("ext", extJson == null ? new JSONObject() : new JSONObject(extJson));
        } catch (JSONException e) {
            EventLogger.logError("event to json fail:", e);
        }
        return json;
    }

    /**
     * POSTs the array to the log server; true when it answers 2xx.
     */
    private static boolean post(JSONArray array) {
        HttpURLConnection connection = null;
        try {
            // The URL is read from the string resource on every send, which needs
            // GlobalApplicationUtils' context to be set.
            connection = (HttpURLConnection) new URL(ResourceUtils.getString("lg_log_url")).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(array.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            EventLogger.log("upload " + array.length() + " events: " + code);
            // Only statuses from 200 to 299 count as taken; redirects and errors count as failure,
            // like an IOException.
            return code >= 200 && code < 300;
        } catch (IOException e) {
            EventLogger.logError("upload fail:", e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
