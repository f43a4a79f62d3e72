/*
 * Serialises all of the SDK's database work onto one HandlerThread named DC_Queue. Callers post
 * either a write (an SQL statement with bound arguments) or a read whose cursor is handed to a
 * callback. Each task opens the events database, runs, closes it and releases its slot.
 * pendingCount counts tasks that are posted but not finished; once it reaches maxPending, new
 * tasks are dropped without any error, so a stalled worker cannot grow the queue without limit.
 */
package cn.peltarex.sdk.core.stats;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import cn.peltarex.sdk.core.DCAgent;

import com.edog.ELibrary;

import java.util.concurrent.atomic.AtomicInteger;

// DbQueue - database operation queue with worker thread
public class DbQueue
{
    public interface DbResultCallback
    {
        void onResult(Object result, SQLiteDatabase db);
    }

    public interface DbAction
    {
        void execute(SQLiteDatabase db);
    }

    /**
     * Created lazily and started on first use, under the class lock taken by getWorkerThread.
     */
    private static HandlerThread workerThread = null;
    private static Handler workerHandler = null;
    /**
     * Incremented in isFull when a task is accepted and decremented in DbTask.run's finally, so
     * each accepted task returns its slot even when it fails.
     */
    private static AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * With 500, a task posted while 500 are still pending is dropped and the caller is not told.
     */
    private static int maxPending = 500;

    /**
     * The SDK's own database of kept events, opened in the app's Context for each task.
     */
    static SQLiteDatabase openDatabase()
    {
        SQLiteDatabase db = DCAgent.getContext().openOrCreateDatabase("dc_events.db", Context.MODE_PRIVATE, null);
        // Running CREATE TABLE IF NOT EXISTS on every open means the first task on a fresh install
        // creates the table and later tasks change nothing.
        db.execSQL("CREATE TABLE IF NOT EXISTS events (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
        return db;
    }

    public static synchronized HandlerThread getWorkerThread()
    {
        HandlerThread result = null;
        try
        {
            if (workerThread == null)
                workerThread = new HandlerThread("DC_Queue");
            // A thread that exists but has not started yet is started here; start is called only
            // while the thread is not alive.
            if (workerThread != null && !workerThread.isAlive())
                workerThread.start();
            result = workerThread;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static void enqueue(String sql, Object[] args)
    {
        if (isFull())
            return;
        getHandler().post(new DbQueryTask(sql, args));
    }

    public static void enqueue(DbResultCallback callback)
    {
        if (isFull())
            return;
        getHandler().post(new DbCallbackTask(callback));
    }

    public static synchronized Handler getHandler()
    {
        // getLooper waits until the started HandlerThread has prepared its looper, so the Handler
        // is bound to the worker's queue.
        if (workerHandler == null)
            workerHandler = new Handler(getWorkerThread().getLooper());
        return workerHandler;
    }

    private static boolean isFull()
    {
        // Returning false also reserves a slot. A caller that gets false must post exactly one
        // task, because only that task's finally gives the slot back.
        if (pendingCount.intValue() >= maxPending)
            return true;
        pendingCount.incrementAndGet();
        return false;
    }

    private static abstract class DbTask implements Runnable
    {
        /**
         * Kept as fields rather than locals so that run's finally can close whatever was opened
         * before a failure.
         */
        protected SQLiteDatabase database;
        protected Cursor cursor;
        /**
         * Set only by DbCallbackTask; write tasks leave it null.
         */
        public DbResultCallback callback;

        static
        {
            ELibrary.getLibrary().i1("ODE=");
        }

        public abstract Object query(SQLiteDatabase db);

        /**
         * Keeps the cursor so that run closes it once the callback has read it.
         */
        public void handleCursor(SQLiteDatabase db, Cursor cursor)
        {
            this.cursor = cursor;
        }

        @Override
        public void run()
        {
            try
            {
                database = openDatabase();
                // A write task returns null, which skips the cursor step; a callback, if there is
                // one, still receives the result as it is.
                Object result = query(database);
                if (result instanceof Cursor)
                    handleCursor(database, (Cursor) result);
                if (callback != null)
                    callback.onResult(result, database);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Closing in finally prevents the cursor and database from leaking when query or
                // the callback throws. For the same reason, the callback must be done with the
                // cursor before it returns.
                if (cursor != null)
                    cursor.close();
                if (database != null)
                    database.close();
                pendingCount.decrementAndGet();
            }
        }
    }

    private static class DbQueryTask extends DbTask
    {
        static
        {
            ELibrary.getLibrary().i1("ODM=");
        }

        private String sql;
        private Object[] args;
        private DbAction action;

        public DbQueryTask(String sql, Object[] args)
        {
            this.sql = sql;
            this.args = args;
        }

        @Override
        public Object query(SQLiteDatabase db)
        {
            // Returning null means run has no cursor to keep or close for writes.
            db.execSQL(sql, args);
            return null;
        }
    }

    private static class DbCallbackTask extends DbTask
    {
        static
        {
            ELibrary.getLibrary().i1("ODI=");
        }

        public DbCallbackTask(DbResultCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public Object query(SQLiteDatabase db)
        {
            // Reads at most 100 kept events, oldest id first; a larger backlog is sent over
            // several upload rounds.
            return db.rawQuery("SELECT id, data FROM events ORDER BY id LIMIT 100", null);
        }
    }
}
