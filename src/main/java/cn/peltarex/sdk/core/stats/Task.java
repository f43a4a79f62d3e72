package cn.peltarex.sdk.core.stats;

import com.edog.ELibrary;

// Task - runnable task for background execution
class Task implements Runnable
{
    /**
     * Runs once on class initialization, before any Task can be built or run.
     */
    static
    {
        ELibrary.getLibrary().i1("ODA=");
    }

    @Override
    public void run()
    {
    }
}
