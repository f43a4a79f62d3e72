/*
 * Upload callback that runs on the DbQueue worker with a cursor of up to 100 kept events. It
 * parses each row's JSON text, wraps the events with the app id, channel and Android id into one
 * JSON body, and POSTs it to the stats address. Only an exact "ok" reply deletes the rows that
 * were sent; an error or any other reply leaves them for the next upload.
 */
package cn.peltarex.sdk.core.stats;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.peltarex.sdk.core.DCAgent;
import cn.peltarex.sdk.core.util.DeviceIds;

import com.edog.ELibrary;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

// DbResultHandler - processes database query results
class DbResultHandler implements DbQueue.DbResultCallback
{
    static
    {
        ELibrary.getLibrary().i1("ODU=");
    }

    private final Context appContext;

    DbResultHandler(Context context)
    {
        appContext = context;
    }

    /**
     * Called with the result object and the database it was read from.
     * Sends the kept events to the stats address and drops them only when the server answers ok.
     */
    @Override
    public void onResult(Object result, SQLiteDatabase db)
    {
        Cursor cursor = (Cursor) result;
        JSONArray events = new JSONArray();
        // Holds the id of the last row read. Because the query orders by id, deleting id <= last
        // removes exactly the rows sent; for rows 7, 8 and 9, last is "9" and rows added later get
        // larger ids.
        String last = null;
        DefaultHttpClient client = new DefaultHttpClient();
        // With retries refused, a failed request fails once, and the events wait for the next
        // upload trigger.
        client.setHttpRequestRetryHandler(new RetryHandler());
        try
        {
            while (cursor.moveToNext())
            {
                last = cursor.getString(0);
                // A row whose text is not valid JSON throws here, which aborts the whole upload
                // and keeps every row.
                events.put(new JSONObject(cursor.getString(1)));
            }
            // With no rows there is nothing to send, so the request is skipped; the finally still
            // shuts the client down.
            if (last == null)
                return;
            JSONObject body = new JSONObject().put("appId", DCAgent.getAppId()).put("channel", DCAgent.getChannel())
                    .put("uid", DeviceIds.getAndroidId(appContext)).put("events", events);
            HttpPost post = new HttpPost(DCAgent.getStatsUrl());
            post.setEntity(new StringEntity(body.toString(), "UTF-8"));
            if ("ok".equals(EntityUtils.toString(client.execute(post).getEntity())))
                db.delete("events", "id <= ?", new String[] {last});
        }
        catch (Exception e)
        {
            Log.w("DCAgent", "upload failed, events kept: " + e);
        }
        finally
        {
            client.getConnectionManager().shutdown();
        }
    }
}
