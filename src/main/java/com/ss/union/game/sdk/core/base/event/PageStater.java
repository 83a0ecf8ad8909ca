/*
 * Records page events off the caller's thread. V1.onEvent stamps the event with the current
 * wall-clock time and builds its ext JSON from the key and the optional value. It then posts the
 * record to the TeaSafeThread, where EventUploader.addEvent takes it, so the caller returns at
 * once. getUploadStrategy hands out the NoneDidUploadStrategy singleton, and recordInsertResult
 * logs whether a stored event was kept.
 */
package com.ss.union.game.sdk.core.base.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point for page events: they are stored and uploaded on the TeaSafeThread.
 */
public class PageStater {

    public static class V1 {

        public static void onEvent(String event, String key) {
            onEvent(event, key, null);
        }

        public static void onEvent(String event, String key, String value) {
            // The record is built here, on the caller's thread, so its timestamp is the moment of
            // the call and not when the event thread gets to it.
            final EventRecord record = new EventRecord(0, System.currentTimeMillis(), event,
                    extJson(key, value).toString());
            TeaSafeThread.getInst().ensureTeaThreadLite(new Runnable() {
                @Override
                public void run() {
                    EventUploader.addEvent(record);
                }
            });
        }
    }

    static INetUploadStrategy getUploadStrategy() {
        return NoneDidUploadStrategy.getInstance();
    }

    static void recordInsertResult(boolean success, String name, long id) {
        EventLogger.log("insert event " + name + (success ? " stored" : " failed") + ", id " + id);
    }

    /**
     * The event's extra JSON: its key and, where given, its value.
     */
    static JSONObject extJson(String key, String value) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("key", key);
            // A null value leaves out the value field entirely; EventUploadTest checks that the
            // ext has no value key.
            if (value != null) {
                ext.put("value", value);
            }
        } catch (JSONException e) {
            EventLogger.logError("extJson fail:", e);
        }
        return ext;
    }
}
