/*
 * A single long-lived thread per process that sleeps until it is interrupted and, on each
 * interrupt, posts one upload task to DbQueue. obtain creates the instance on the first call with
 * a non-null context and returns that instance afterwards; starting it is up to the caller.
 */
package cn.peltarex.sdk.core.stats;

import android.content.Context;

import com.edog.ELibrary;

public class ServiceThread extends Thread
{
    static
    {
        ELibrary.getLibrary().i1("NzY=");
    }

    private static ServiceThread instance;
    private Context appContext;

    private ServiceThread(Context context)
    {
        appContext = context;
    }

    public static synchronized ServiceThread obtain(Context context)
    {
        // With a null context and no instance yet, this returns null, and each caller in this code
        // checks for that.
        if (instance == null && context != null)
            instance = new ServiceThread(context);
        return instance;
    }

    @Override
    public void run()
    {
        while (true)
        {
            // Each interrupt is one request to upload the kept events.
            try
            {
                sleep(Long.MAX_VALUE);
            }
            catch (InterruptedException e)
            {
                new Task(appContext).run();
            }
        }
    }
}
