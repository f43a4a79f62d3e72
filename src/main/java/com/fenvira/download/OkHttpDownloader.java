/*
 * Wraps an OkHttpClient behind a factory and issues plain GET calls for DownloadManager.
 */
package com.fenvira.download;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a url with the given OkHttpClient.
 */
public class OkHttpDownloader {
    private final OkHttpClient client;

    private OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpDownloader create(OkHttpClient client) {
        return new OkHttpDownloader(client);
    }

    Response get(String url) throws IOException {
        // Blocks the calling thread. A non-2xx status still returns a Response, and the caller
        // must close it.
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }
}
