package cn.peltarex.sdk.core.stats;

import android.content.Context;

import com.edog.ELibrary;

/**
 * The constructor is private, so code outside this class gets instances only through obtain.
 */
public class ServiceThread extends Thread
{
    /**
     * Runs once when the class is first initialized, ahead of obtain or any constructor.
     */
    static
    {
        ELibrary.getLibrary().i1("NzY=");
    }

    private Context appContext;

    private ServiceThread(Context context)
    {
        appContext = context;
    }

    /**
     * Callers must handle a null return.
     */
    public static ServiceThread obtain(Context context)
    {
        return null;
    }

    @Override
    public void run()
    {
    }
}
