/*
 * Stores analytics events as rows of one SQLite table, opened once per process through a lazily
 * created singleton with write-ahead logging. Callers insert a batch in one transaction, read rows
 * back in id order after a given id, delete rows by id, count rows, and prune rows older than ten
 * days. Every operation locks the instance, so calls from different threads run one at a time.
 * Each method returns a fallback value (-1, an empty batch or false) when the handle is null or
 * closed, which is the state after closeDatabase.
 */
package com.ss.union.game.sdk.core.base.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ss.union.game.sdk.common.util.GlobalApplicationUtils;

/**
 * 描述:埋点数据库
 */
class EventDatabase {
    /**
     * Changing the file name makes the helper open a new, empty database.
     */
    private static final String DB_NAME = "lg_light_game_log.db";
    /**
     * Raising this runs onUpgrade, which only logs, so the table keeps the schema it was created
     * with.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_NAME = "lg_event";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_SESSION_ID = "session_id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_TIMESTAMP = "e_timestamp";
    private static final String COLUMN_EXT_JSON = "ext_json";

    private static final String[] PROJECTION = new String[]{
        COLUMN_ID,
        COLUMN_NAME,
        COLUMN_TIMESTAMP,
        COLUMN_EXT_JSON
    };

    /**
     * Shared by every method under the instance lock; closeDatabase sets it to null and nothing in
     * this class reopens it.
     */
    private SQLiteDatabase database;
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a half-built instance.
     */
    private static volatile EventDatabase instance;

    /**
     * Write-ahead logging is switched on before getWritableDatabase so the connection opens in
     * that mode; opening here runs onCreate the first time the file is made.
     */
    private EventDatabase(Context context) {
        EventDbHelper helper = new EventDbHelper(context);
        helper.setWriteAheadLoggingEnabled(true);
        database = helper.getWritableDatabase();
    }

    /**
     * The first caller opens the database on its own thread, using the application context from
     * GlobalApplicationUtils.
     */
    public static EventDatabase getInstance() {
        if (instance == null) {
            synchronized (EventDatabase.class) {
                if (instance == null) {
                    instance = new EventDatabase(GlobalApplicationUtils.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Close errors are swallowed so they never replace the result or the exception of the query
     * that used the cursor.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes one row per id inside one transaction and returns the summed row count; for ids {3,
     * 4, 9} where row 9 is already gone the result is 2. A closed database, a null or empty array,
     * or any thrown error gives -1, and in the error case the missing setTransactionSuccessful
     * makes endTransaction roll back all deletes.
     */
    int deleteEvents(long[] ids, boolean bradge) {
        synchronized (this) {
            if (database == null || !database.isOpen()) {
                EventLogger.logError("db not establish and open", null);
                return -1;
            }
            if (ids == null || ids.length == 0) {
                return -1;
            }
            int delete = 0;
            try {
                database.beginTransaction();
                for (long id : ids) {
                    delete = delete + database.delete(TABLE_NAME, COLUMN_ID + " = ?",
                        new String[]{String.valueOf(id)});
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                EventLogger.logError("onLogSent :", e);
                delete = -1;
            } finally {
                try {
                    // Commits or rolls back; its own errors are swallowed so the method still
                    // returns its count.
                    database.endTransaction();
                } catch (Throwable e) {
                }
            }
            return delete;
        }
    }

    /**
     * Returns at most limit rows whose id is greater than afterId, oldest first; with afterId 40
     * and limit 20 the next call can pass the last returned id to page forward. If reading fails
     * partway, the rows added before the failure are still returned.
     */
    EventBatch queryEvents(int limit, long afterId) {
        synchronized (this) {
            if (database == null || !database.isOpen()) {
                EventLogger.logError("db not establish and open", null);
                return new EventBatch();
            }
            EventBatch eventBatch = new EventBatch();
            Cursor cursor = null;
            try {
                // Ascending order makes the last record in the batch the highest id, which is what
                // the next afterId needs.
                cursor = database.query(TABLE_NAME, PROJECTION, COLUMN_ID + " > ?",
                        new String[]{String.valueOf(afterId)},
                        null, null, "_id ASC ", String.valueOf(limit));
                while (cursor.moveToNext()) {

                    int idIndex = cursor.getColumnIndex(COLUMN_ID);

                    int nameIndex = cursor.getColumnIndex(COLUMN_NAME);

                    int extraIndex = cursor.getColumnIndex(COLUMN_EXT_JSON);

                    int createAtIndex = cursor.getColumnIndex(COLUMN_TIMESTAMP);

                    long id = cursor.getLong(idIndex);

                    long createAt = cursor.getLong(createAtIndex);
                    //事件名
                    String name = cursor.getString(nameIndex);
                    //扩展字段
                    String extraEvent = cursor.getString(extraIndex);

                    eventBatch.add(new EventRecord(id, createAt, name, extraEvent));
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventLogger.logError("queryEvents fail:", e);
            } finally {
                closeCursor(cursor);
            }
            return eventBatch;
        }
    }

    boolean checkEventSent(long eventId, boolean isDelete) {
        synchronized (this) {
            return false;
        }
    }


    /**
     * Inserts every record in one transaction and returns true only when the loop ends and the
     * transaction is marked successful; an empty batch or a closed database returns false without
     * touching the table. SQLiteDatabase.insert reports a failed row as -1 instead of throwing, so
     * PageStater gets false for that row and the loop continues.
     */
    boolean insertEvents(EventBatch eventBatch) {
        synchronized (this) {
            boolean isSuccess = false;
            int size = eventBatch.size();
            if (size <= 0) {
                //如事件列表为空，直接返回false
                EventLogger.logError("appEvent less than 0,skip", null);
            } else if (database == null || !database.isOpen()) {
                EventLogger.logError("db not establish and open", null);
            } else {
                // A throw from any insert skips setTransactionSuccessful, so endTransaction rolls
                // back the whole batch.
                database.beginTransaction();
                try {
                    for (EventRecord event : eventBatch.getEvents()) {
                        ContentValues values = new ContentValues();
                        //事件名
                        values.put(COLUMN_NAME, event.getName());
                        //事件时间
                        values.put(COLUMN_TIMESTAMP, event.getTimestamp());
                        //扩展字段
                        values.put(COLUMN_EXT_JSON, event.getExtJson());
                        long insert = database.insert(TABLE_NAME, null, values);
                        PageStater.recordInsertResult(insert > 0,event.getName(),-1L);
                    }
                    EventLogger.log("\u63d2\u5165\u4e8b\u4ef6\u6570\u76ee\u603b\u548c: " + eventBatch.size());
                    database.setTransactionSuccessful();
                    isSuccess = true;
                } catch (Throwable th) {
                    th.printStackTrace();
                } finally {
                    try {
                        database.endTransaction();
                    } catch (Throwable th) {
                    }
                }
            }
            return isSuccess;
        }
    }

    /**
     * Deletes rows whose e_timestamp is at or before now minus ten days, so timestamps must be
     * epoch milliseconds; at now = 1,000,000,000,000 the cutoff is 1,000,000,000,000 - 864,000,000
     * = 999,136,000,000. Failures are only logged.
     */
    public void deleteExpiredEvents() {
        synchronized (this) {
            if (database == null || !database.isOpen()) {
                EventLogger.logError("db not establish and open", null);
                return;
            }
            long currentTs = System.currentTimeMillis();
            //删除10天前的事件
            long queueTime = currentTs - (10 * 24 * 60 * 60 * 1000L);
            try {
                database.delete(TABLE_NAME, COLUMN_TIMESTAMP + " <= ?",
                    new String[]{String.valueOf(queueTime)});
            } catch (Exception e) {
                EventLogger.log("\u6e05\u9664\u8fc7\u671f\u65e5\u5fd7\u5931\u8d25");
            }
        }
    }

    /**
     * Returns the total row count, or -1 when the database is closed, the cursor is null or the
     * query fails.
     */
    long countEvents() {
        synchronized (this) {
            if (database == null || !database.isOpen()) {
                EventLogger.logError("db not establish and open", null);
                return -1;
            }
            Cursor cursor = null;
            long count = -1;
            try {
                cursor = database.rawQuery("select count(*) from " + TABLE_NAME,
                    null);
                if (cursor == null) {
                    return count;
                }
                // count(*) always yields exactly one row, so moveToFirst lands on it.
                cursor.moveToFirst();
                count = cursor.getLong(0);
            } catch (Exception e) {
                e.printStackTrace();
                EventLogger.logError("queryEventCount fail:", e);
            } finally {
                closeCursor(cursor);
            }
            return count;
        }
    }

    /**
     * The singleton survives this call, so every later getInstance() caller gets the closed
     * instance and hits the not-open branches.
     */
    void closeDatabase() {
        synchronized (this) {
            try {
                if (database != null && database.isOpen()) {
                    database.close();
                    database = null;
                }
            } catch (Throwable th) {
                EventLogger.logThrowable("closeDatabase error: ", th);
            }
        }
    }


    /**
     * Creates the event table on first open; onUpgrade leaves the schema as it is.
     */
    private static class EventDbHelper extends SQLiteOpenHelper {

        // 建表语句
        static final String CREATE_TABLE_SQL =
            "CREATE TABLE " + TABLE_NAME +
                " ( " + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_NAME + " VARCHAR, " +
                COLUMN_TIMESTAMP + " INTEGER, " +
                COLUMN_EXT_JSON + " VARCHAR " +
                " )";

        // 删表语句
        static final String DROP_TABLE_SQL =
            "DROP TABLE IF EXISTS " + TABLE_NAME;


        EventDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * A create failure is logged and swallowed, so the database still opens and later
         * statements on the table go through each method's own error handling.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_TABLE_SQL);
            } catch (Exception e) {
                EventLogger.logThrowable("fail to create event table", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            EventLogger.logError("onUpgrade: oldVersion =" + oldVersion + "  newVersion =" + newVersion, null);
        }
    }
}
