/*
 * Each add gives the request the next id, wraps it in a Task and hands it to a fixed-size pool
 * whose waiting queue orders Tasks by compareTo. A Task makes up to retryTime + 1 attempts through
 * the downloader and streams a successful body to destinationFilePath. Every callback is posted to
 * a Handler on the main looper. Builder creates instances and sets the handler, the downloader and
 * the pool.
 */
package com.fenvira.download;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

/**
 * Runs DownloadRequests on a pool of threadPoolSize threads; waiting requests are taken by
 * priority, then in the order they were added. Callbacks go to the main thread.
 */
public class DownloadManager {
    private final AtomicInteger mSequence = new AtomicInteger();
    private Handler mHandler;
    private OkHttpDownloader mDownloader;
    private ThreadPoolExecutor mExecutor;

    public int add(DownloadRequest request) {
        // The id is set before execute because compareTo reads it to order waiting tasks; ids
        // start at 1.
        request.downloadId = mSequence.incrementAndGet();
        mExecutor.execute(new Task(request));
        return request.downloadId;
    }

    private class Task implements Runnable, Comparable<Task> {
        final DownloadRequest r;

        Task(DownloadRequest request) {
            r = request;
        }

        @Override
        public int compareTo(Task o) {
            // The operands are reversed so that a higher Priority sorts first. For r HIGH and o
            // NORMAL, NORMAL.compareTo(HIGH) is -1, so r goes ahead. Equal priorities fall back to
            // the lower id, which is the one added first.
            int c = o.r.priority.compareTo(r.priority);
            return c != 0 ? c : r.downloadId - o.r.downloadId;
        }

        @Override
        public void run() {
            final int id = r.downloadId;
            // status ends as the last HTTP code seen, or -1 if no attempt got a response. err ends
            // as that response's message or the last exception text.
            int status = -1;
            String err = null;
            // i runs from 0 to retryTime inclusive, so retryTime 3 means 4 attempts.
            for (int i = 0; i <= r.retryTime; i++) {
                if (i > 0) {
                    post(new Runnable() {
                        public void run() { r.downloadCallback.onRetry(id); }
                    });
                    try {
                        // An interrupt during the wait stops retrying and goes straight to
                        // onFailure.
                        Thread.sleep(r.retryInterval);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                try (Response response = mDownloader.get(r.url)) {
                    status = response.code();
                    if (!response.isSuccessful()) {
                        err = response.message();
                        // A non-2xx response counts as a failed attempt; try-with-resources closes
                        // it before the next attempt.
                        continue;
                    }
                    write(response.body().byteStream(), response.body().contentLength());
                    post(new Runnable() {
                        public void run() { r.downloadCallback.onSuccess(id, r.destinationFilePath); }
                    });
                    return;
                } catch (IOException e) {
                    err = e.toString();
                }
            }
            final int code = status;
            final String msg = err;
            post(new Runnable() {
                public void run() { r.downloadCallback.onFailure(id, code, msg); }
            });
        }

        private void write(InputStream in, final long total) throws IOException {
            final int id = r.downloadId;
            post(new Runnable() {
                public void run() { r.downloadCallback.onStart(id, total); }
            });
            File file = new File(r.destinationFilePath);
            if (file.getParentFile() != null)
                file.getParentFile().mkdirs();
            byte[] buf = new byte[8192];
            long written = 0;
            long last = 0;
            // FileOutputStream truncates the file, so a retry overwrites any partial file.
            try (OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    written += n;
                    long now = System.currentTimeMillis();
                    // last starts at 0, so the first chunk always reports. After that a report
                    // comes at most once per progressInterval, plus when written reaches total. A
                    // total of -1, an unknown length, never equals written.
                    if (now - last >= r.progressInterval || written == total) {
                        last = now;
                        // A final copy is taken because written keeps changing before the posted
                        // Runnable runs on the main thread.
                        final long done = written;
                        post(new Runnable() {
                            public void run() { r.downloadCallback.onProgress(id, done, total); }
                        });
                    }
                }
            }
        }
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public static class Builder {
        private Context context;
        private OkHttpDownloader downloader;
        private int threadPoolSize = 1;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder downloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder threadPoolSize(int size) {
            threadPoolSize = size;
            return this;
        }

        public DownloadManager build() {
            DownloadManager manager = new DownloadManager();
            // context must be set before build; callbacks run on its main looper.
            manager.mHandler = new Handler(context.getMainLooper());
            manager.mDownloader = downloader;
            // Core and maximum sizes are equal, so the pool is fixed. A Task waits in the
            // PriorityBlockingQueue only when all threads are busy, and waiting Tasks are taken in
            // compareTo order.
            manager.mExecutor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0,
                    TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
            return manager;
        }
    }
}
