package cn.peltarex.sdk.core;

import android.content.Context;

import com.edog.ELibrary;

/**
 * Thread subclass that keeps the given Context for use once the thread is started.
 */
class InitThread extends Thread
{
    /**
     * Runs once, on first use of this class and before any instance exists; if it throws, every
     * later use of the class fails with NoClassDefFoundError.
     */
    static
    {
        ELibrary.getLibrary().i1("OTQ=");
    }

    private final Context appContext;

    InitThread(Context context)
    {
        super();
        appContext = context;
    }

    @Override
    public void run()
    {
    }
}
