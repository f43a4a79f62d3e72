/*
 * Posts a DbResultHandler read to DbQueue. run only enqueues, so the query and the upload happen
 * later on the DC_Queue worker.
 */
package cn.peltarex.sdk.core.stats;

import android.content.Context;

import com.edog.ELibrary;

// Task - runnable task for background execution
class Task implements Runnable
{
    static
    {
        ELibrary.getLibrary().i1("ODA=");
    }

    private final Context context;

    Task(Context context)
    {
        this.context = context;
    }

    @Override
    public void run()
    {
        DbQueue.enqueue(new DbResultHandler(context));
    }
}
