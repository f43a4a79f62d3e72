package cn.peltarex.sdk.core;

import android.content.Context;

import cn.peltarex.sdk.core.stats.CrashHandler;
import cn.peltarex.sdk.core.stats.EventParams;
import cn.peltarex.sdk.core.stats.EventTracker;
import cn.peltarex.sdk.core.stats.ServiceThread;
import cn.peltarex.sdk.core.util.DeviceInfoMap;

import com.edog.ELibrary;

class InitThread extends Thread
{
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
        CrashHandler.register(appContext);
        EventTracker.trackEvent("DESelf_DeviceInfo", new EventParams(DeviceInfoMap.collect(appContext)));
        ServiceThread service = ServiceThread.obtain(appContext);
        // getState() is NEW only before the first start(), and starting a Thread twice throws
        // IllegalThreadStateException, so a second InitThread leaves an already running service
        // alone.
        if (service != null && service.getState() == State.NEW)
            service.start();
        new ReportThread(appContext).start();
    }
}
