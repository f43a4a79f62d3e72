package cn.peltarex.sdk.core.stats;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.edog.ELibrary;

// DbResultHandler - processes database query results
class DbResultHandler implements DbQueue.DbResultCallback
{
    /**
     * Runs once on class initialization, before any result is delivered.
     */
    static
    {
        ELibrary.getLibrary().i1("ODU=");
    }

    private final Context appContext;

    /**
     * Keeps the Context for use when onResult is called later on the queue's worker thread.
     */
    DbResultHandler(Context context)
    {
        appContext = context;
    }

    /**
     * Called with the result object and the database it was read from.
     */
    @Override
    public void onResult(Object result, SQLiteDatabase db)
    {
    }
}
