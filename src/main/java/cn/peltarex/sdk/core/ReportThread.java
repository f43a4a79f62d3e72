/*
 * Wakes the shared ServiceThread once at start, then again after each upload interval, so kept
 * events are sent periodically. The loop ends only when this thread is itself interrupted while
 * sleeping.
 */
package cn.peltarex.sdk.core;

import android.content.Context;

import cn.peltarex.sdk.core.stats.ServiceThread;

import com.edog.ELibrary;

class ReportThread extends Thread
{
    static
    {
        ELibrary.getLibrary().i1("OTY=");
    }

    private final Context appContext;

    ReportThread(Context context)
    {
        super();
        appContext = context;
    }

    @Override
    public void run()
    {
        while (true)
        {
            ServiceThread service = ServiceThread.obtain(appContext);
            if (service != null)
                service.interrupt();
            try
            {
                sleep(DCAgent.getUploadInterval());
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }
}
