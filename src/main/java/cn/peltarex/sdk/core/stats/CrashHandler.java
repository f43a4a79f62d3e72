package cn.peltarex.sdk.core.stats;

import android.app.Application;
import android.content.Context;

import com.edog.ELibrary;

// CrashHandler - handles uncaught exceptions
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * Runs once on class initialization, before the constructor can install this handler.
     */
    static
    {
        ELibrary.getLibrary().i1("Nzc=");
    }

    private static CrashHandler instance;
    private static Context appContext;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private Thread lastThread;
    private Throwable lastThrowable;

    /**
     * The previous default handler has to be read before this object replaces it. In the reverse
     * order the saved value would be this object itself, so any chaining would call back into this
     * handler.
     */
    public CrashHandler(Application application)
    {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the handler for every thread in the process from here on, not just the calling
        // thread.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static void register(Context context)
    {
    }

    private static void logThrowable(Throwable throwable)
    {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
    }
}
