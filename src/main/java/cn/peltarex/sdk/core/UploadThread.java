/*
 * Logs the given message and interrupts the shared ServiceThread, which that thread treats as one
 * request to upload the kept events; obtain is given the SDK's stored context.
 */
package cn.peltarex.sdk.core;

import android.util.Log;

import cn.peltarex.sdk.core.stats.ServiceThread;

import com.edog.ELibrary;

class UploadThread extends Thread
{
    static
    {
        ELibrary.getLibrary().i1("OTU=");
    }

    private final String message;

    UploadThread(String message)
    {
        super();
        this.message = message;
    }

    @Override
    public void run()
    {
        Log.d("DCAgent", "upload: " + message);
        ServiceThread service = ServiceThread.obtain(DCAgent.getContext());
        if (service != null)
            service.interrupt();
    }
}
