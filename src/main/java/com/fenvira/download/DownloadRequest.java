/*
 * Holds one download's settings, filled in through Builder and read by DownloadManager. The fields
 * are package-private, so code outside this package sets them only through Builder.
 */
package com.fenvira.download;

import java.util.concurrent.TimeUnit;

/**
 * One file to fetch: retryTime retries after the first try, retryInterval apart; progress at most
 * once per progressInterval (and once at the end).
 */
public class DownloadRequest {
    /**
     * Set by DownloadManager.add, not by the builder.
     */
    int downloadId;
    String url;
    DownloadCallback downloadCallback;
    /**
     * The default of 0 gives one attempt and no retry.
     */
    int retryTime;
    long retryInterval;
    /**
     * A value of 0 reports progress after every chunk read, because the elapsed time is always at
     * least 0.
     */
    long progressInterval;
    Priority priority = Priority.NORMAL;
    String destinationFilePath;

    public static class Builder {
        /**
         * build returns this same instance without copying, so setters called after build still
         * change it.
         */
        private final DownloadRequest request = new DownloadRequest();

        public Builder url(String url) {
            request.url = url;
            return this;
        }

        public Builder downloadCallback(DownloadCallback callback) {
            request.downloadCallback = callback;
            return this;
        }

        public Builder retryTime(int retryTime) {
            request.retryTime = retryTime;
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            request.retryInterval = unit.toMillis(interval);
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            request.progressInterval = unit.toMillis(interval);
            return this;
        }

        public Builder priority(Priority priority) {
            request.priority = priority;
            return this;
        }

        public Builder destinationFilePath(String path) {
            request.destinationFilePath = path;
            return this;
        }

        public DownloadRequest build() {
            return request;
        }
    }
}
