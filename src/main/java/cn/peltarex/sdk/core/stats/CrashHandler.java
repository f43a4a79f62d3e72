/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps whichever
 * handler was there before. On a crash it records a DESelf_Crash event with the stack trace, waits
 * briefly for the database queue to reach a marker task, and then hands the crash to the earlier
 * handler. register creates the single instance once; later calls return at once.
 */
package cn.peltarex.sdk.core.stats;

import android.app.Application;
import android.content.Context;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.edog.ELibrary;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// CrashHandler - handles uncaught exceptions
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    static
    {
        ELibrary.getLibrary().i1("Nzc=");
    }

    private static CrashHandler instance;
    private static Context appContext;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private Thread lastThread;
    private Throwable lastThrowable;

    public CrashHandler(Application application)
    {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized void register(Context context)
    {
        if (instance != null)
            return;
        appContext = context.getApplicationContext();
        // The constructor installs the handler as a side effect, and keeping the instance makes
        // later register calls return early. The cast requires the application context to be an
        // Application.
        instance = new CrashHandler((Application) appContext);
    }

    /**
     * Records the crash as an event and waits (at most two seconds) until the queue has kept it, as
     * the process may end right after.
     */
    private static void logThrowable(Throwable throwable)
    {
        EventTracker.trackEvent("DESelf_Crash", new EventParams().put("error", Log.getStackTraceString(throwable)));
        // The DbQueue worker runs tasks one at a time in posting order. When this callback task
        // runs, the INSERT posted just before it has already run, and the latch lets the crashing
        // thread wait for that. If the queue is full, the task is dropped and the wait ends after
        // two seconds.
        final CountDownLatch kept = new CountDownLatch(1);
        DbQueue.enqueue(new DbQueue.DbResultCallback()
        {
            @Override
            public void onResult(Object result, SQLiteDatabase db)
            {
                kept.countDown();
            }
        });
        try
        {
            kept.await(2, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        lastThread = thread;
        lastThrowable = throwable;
        logThrowable(throwable);
        // Passing the crash on keeps the platform's normal crash handling after the event is kept.
        if (defaultHandler != null)
            defaultHandler.uncaughtException(thread, throwable);
    }
}
