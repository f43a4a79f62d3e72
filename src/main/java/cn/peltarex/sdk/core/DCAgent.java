package cn.peltarex.sdk.core;

import android.content.Context;

/**
 * Starts the analytics SDK and keeps the app's settings: app id, channel, the stats upload address
 * and how often kept events are uploaded (milliseconds).
 */
public class DCAgent
{
    private static Context context;
    private static String appId;
    private static String channel;
    private static String statsUrl;
    private static long uploadInterval;

    public static void init(Context appContext, String id, String appChannel, String url, long interval)
    {
        context = appContext.getApplicationContext();
        appId = id;
        channel = appChannel;
        statsUrl = url;
        uploadInterval = interval;
        new InitThread(context).start();
    }

    /**
     * Uploads the kept events now instead of at the next interval.
     */
    public static void flush()
    {
        new UploadThread("flush").start();
    }

    public static Context getContext()
    {
        return context;
    }

    public static String getAppId()
    {
        return appId;
    }

    public static String getChannel()
    {
        return channel;
    }

    public static String getStatsUrl()
    {
        return statsUrl;
    }

    static long getUploadInterval()
    {
        return uploadInterval;
    }
}
