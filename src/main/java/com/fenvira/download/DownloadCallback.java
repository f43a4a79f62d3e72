/*
 * Subclasses override only the events they need; every method here does nothing.
 */
package com.fenvira.download;

/**
 * Download events, delivered on the main thread.
 */
public abstract class DownloadCallback {
    public void onStart(int downloadId, long totalBytes) {
    }

    public void onRetry(int downloadId) {
    }

    public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
    }

    public void onSuccess(int downloadId, String filePath) {
    }

    /**
     * statusCode is -1 when no attempt received an HTTP response.
     */
    public void onFailure(int downloadId, int statusCode, String errMsg) {
    }
}
