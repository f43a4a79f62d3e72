/*
 * On create, builds a one-thread DownloadManager and queues a single request for the intent's url.
 * ObbCallback receives progress and the result on the main thread. It moves the bar, reports to
 * Unity, and finishes the activity after success or failure.
 */
package com.fenvira.game;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fenvira.download.DownloadCallback;
import com.fenvira.download.DownloadManager;
import com.fenvira.download.DownloadRequest;
import com.fenvira.download.OkHttpDownloader;
import com.fenvira.download.Priority;
import com.fenvira.util.NLog;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Downloads the "url" extra into the app's OBB file, main.<versionCode>.<package>.obb in
 * getObbDir(), with a progress bar, tells the Unity object "NPlatform" as downloadResource does,
 * then finishes.
 */
public class NDownloaderActivity extends Activity {
    static final String TAG = "NDownloaderActivity";

    ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 matches the percent that ObbCallback sets.
        mProgressBar.setMax(100);
        setContentView(mProgressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // If the package lookup fails, versionCode stays 0 and the file becomes
        // main.0.<package>.obb.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            NLog.e(TAG, e.toString());
        }
        // For example, versionCode 12 in package p gives main.12.p.obb.
        File obb = new File(getObbDir(), "main." + versionCode + "." + getPackageName() + ".obb");
        String url = getIntent().getStringExtra("url");
        NLog.d(TAG, "download " + url + " to " + obb);

        DownloadManager manager = new DownloadManager.Builder().context(this)
                .downloader(OkHttpDownloader.create(new OkHttpClient.Builder().build()))
                .threadPoolSize(1)
                .build();
        // retryTime 3 allows up to four attempts, 3 seconds apart. Progress comes at most once a
        // second, and once more when the last byte of a known length is written.
        manager.add(new DownloadRequest.Builder()
                .url(url)
                .downloadCallback(new ObbCallback())
                .retryTime(3)
                .retryInterval(3, TimeUnit.SECONDS)
                .progressInterval(1, TimeUnit.SECONDS)
                .priority(Priority.NORMAL)
                .destinationFilePath(obb.getPath())
                .build());
    }

    private class ObbCallback extends DownloadCallback {
        @Override
        public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
            // This is the fraction of the total: 25 MB of 100 MB gives 0.25, the bar shows 25 and
            // Unity receives "0.25".
            float progress = bytesWritten * 1.0f / totalBytes;
            mProgressBar.setProgress((int) (progress * 100));
            UnityPlayer.UnitySendMessage("NPlatform", "DownloadResourceProcess", "" + progress);
        }

        @Override
        public void onSuccess(int downloadId, String filePath) {
            NLog.d(TAG, "success : " + filePath);
            // Unity gets "1" on success and "0" on failure; in both cases the activity finishes.
            UnityPlayer.UnitySendMessage("NPlatform", "DownloadResourceOver", "1");
            finish();
        }

        @Override
        public void onFailure(int downloadId, int statusCode, String errMsg) {
            NLog.e(TAG, "fail: " + statusCode + " " + errMsg);
            UnityPlayer.UnitySendMessage("NPlatform", "DownloadResourceOver", "0");
            finish();
        }
    }
}
