/*
 * Hosts the Unity game as an Android activity and exposes native calls for the game: opening and
 * closing web views, launching the OBB download screen, downloading resource files, reading the
 * app's key hash and confirming exit. Resource downloads go through a DownloadManager built in
 * onCreate, so downloadResource needs onCreate to have run first. Their callbacks report back to
 * the Unity object NPlatform through UnitySendMessage. The exit dialog is guarded by
 * canOpenExitDialog, which the dialog's own cancel button and cancel listener reset.
 */
package com.fenvira.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;

import com.fenvira.android.WebPageActivity;
import com.fenvira.download.DownloadCallback;
import com.fenvira.download.DownloadManager;
import com.fenvira.download.DownloadRequest;
import com.fenvira.download.OkHttpDownloader;
import com.fenvira.download.Priority;
import com.fenvira.util.NLog;
import com.fenvira.util.NPlatform;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class NGameActivity extends UnityPlayerNativeActivity {
    static final String TAG = "GameActivity";

    /**
     * Set false while the exit dialog is pending or showing, and cleared by the negative button or
     * by cancelling. After confirming it stays false, since the activity then finishes.
     */
    boolean canOpenExitDialog = true;

    /**
     * Hashes the first signing certificate with SHA (SHA-1) and returns the digest Base64 encoded.
     * Because the return sits inside the loop, later signatures are never read. Base64.DEFAULT
     * wraps lines and ends the text with a newline. A missing package, a missing algorithm or an
     * empty signature array all give an empty string.
     */
    public static String getKeyHash() {
        try {
            PackageInfo info = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(
                    UnityPlayer.currentActivity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        return "";
    }

    /**
     * Launches WebPageActivity with the address under the "url" extra. The lowercase openWebView
     * below instead hands a position and size to NPlatform.
     */
    void OpenWebView(String url)
    {
        NLog.d(TAG, "openWebView,url:" + url);

        Intent intent = new Intent(UnityPlayer.currentActivity, WebPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    void closeWebView() {
        NLog.d(TAG, "closeWebView ...");
        NPlatform.CloseWebView();
    }

    public void downloadOBB(String cdnUrl)
    {
        NLog.d(TAG, "downloadResource : "+ cdnUrl);

        // Starts NDownloaderActivity with the CDN address under the "url" extra, and NO_ANIMATION
        // skips the transition animation.
        Intent intent = new Intent(this,NDownloaderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Bundle bundle = new Bundle();
        bundle.putString("url", cdnUrl);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void downloadResource(String cdnUrl,String dstFilePath)
    {
        NLog.d(TAG, "downloadResource : "+ cdnUrl +";filepath : "+dstFilePath);
        // Queues one file: up to three retries, three seconds apart, progress every second, at
        // normal priority. mDownloadManager stays null until onCreate builds it.
        DownloadRequest request = new DownloadRequest.Builder()
                .url(cdnUrl)
                .downloadCallback(new DownloadResourceCallback())
                .retryTime(3)
                .retryInterval(3, TimeUnit.SECONDS)
                .progressInterval(1, TimeUnit.SECONDS)
                .priority(Priority.NORMAL)
                .destinationFilePath(dstFilePath)
                .build();

        mDownloadManager.add(request);
    }

    /**
     * Turns download events into Unity messages on NPlatform. DownloadResourceOver carries "1" on
     * success and "0" on failure, and DownloadResourceProcess carries the fraction done. Retry and
     * start events are only logged.
     */
    private class  DownloadResourceCallback extends DownloadCallback
    {
        @Override
        public void onFailure(int downloadId, int statusCode, String errMsg) {
            NLog.e(TAG,"fail: " + downloadId + " " + statusCode+ " " + errMsg);
            UnityPlayer.UnitySendMessage("NPlatform", "DownloadResourceOver", "0");
        }

        @Override
        public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
            // Fraction written so far: for example, 512 of 2048 bytes gives 0.25, which is sent to
            // Unity as the string "0.25".
            float progress = bytesWritten*1.0f/totalBytes;
            NLog.d(TAG,"progress: " + progress);
            UnityPlayer.UnitySendMessage("NPlatform", "DownloadResourceProcess", "" + progress);
        }

        @Override
        public void onRetry(int downloadId) {
            NLog.d(TAG, "retry downloadId: " + downloadId);
        }

        @Override
        public void onStart(int downloadId, long totalBytes) {
            NLog.d(TAG, "start download: " + downloadId);
            NLog.d(TAG, "totalBytes: " + totalBytes);
        }

        @Override
        public void onSuccess(int downloadId, String filePath) {
            NLog.d(TAG, "success : "+downloadId +";filePath : "+filePath);
            UnityPlayer.UnitySendMessage("NPlatform", "DownloadResourceOver", "1");
        }
    }

    DownloadManager mDownloadManager = null;

    /**
     * Looks up a string resource by name at run time. getIdentifier returns 0 when no such
     * resource exists, so a missing nkm_exit_title yields the fallback "title".
     */
    String getStringResources(String name,  String defValue) {
        String packageName = getPackageName();
        int id = getResources().getIdentifier(name, "string", packageName);
        if (id > 0)
            return getResources().getString(id);

        return defValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NLog.setLevel(NLog.ALL);

        NLog.d(TAG, "onCreate start ...");
        // currentActivity is cleared before super.onCreate. super.onCreate sits in a try, so an
        // exception there is logged and the download manager below is still built.
        UnityPlayer.currentActivity = null;

        try {
            super.onCreate(savedInstanceState);
        }catch (Exception e) {
            NLog.e(TAG, "onCreate Error : " + e.getMessage());
        }
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        // One OkHttp client behind a thread pool of size one; every downloadResource request is
        // added to this manager.
        mDownloadManager = new DownloadManager.Builder().context(this)
                .downloader(OkHttpDownloader.create(okHttpClient))
                .threadPoolSize(1)
                .build();
    }

    void openWebView(String url, int x, int y, int w, int h, int leftMargin, int topMargin)
    {
        NLog.d(TAG, "openWebView ...");
        NPlatform.OpenWebView(url, x,y,w,h,leftMargin,topMargin);
    }

    void showExitDialog(){
        NLog.d(TAG, "ShowExitDialog call");
        if (!canOpenExitDialog) {
            NLog.e(TAG, "exitDialog has open");
            return;
        }
        canOpenExitDialog = false;	// prevent open twice
        try {
            final Activity activity = this;

            // The dialog is built on the UI thread, but the flag was already set on the calling
            // thread, so a second call arriving before the dialog appears still returns early.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each text falls back to a placeholder such as "title" when its nkm_exit_
                    // resource is absent.
                    String title =  getStringResources("nkm_exit_title", "title");
                    String text =   getStringResources("nkm_exit_message", "message");
                    String btn1 =   getStringResources("nkm_exit_positive", "button1");
                    String btn2 =   getStringResources("nkm_exit_negative", "button2");

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setTitle(title)
                            .setMessage(text)
                            .setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    NLog.d(TAG, "exit sure");
                                    // Confirming finishes the activity without resetting
                                    // canOpenExitDialog.
                                    activity.finish();
                                }
                            })
                            .setNegativeButton(btn2, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    NLog.d(TAG, "exit cancel");
                                    canOpenExitDialog = true;
                                }
                            });
                    // Cancelling, for example with the back key, resets the flag so the dialog can
                    // be opened again.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            canOpenExitDialog = true;
                        }
                    });
                    // A failed icon lookup only prints the trace; the dialog still shows, without
                    // an icon.
                    try {
                        String packageName = getPackageName();
                        Drawable icon = getPackageManager().getApplicationIcon(packageName);
                        if (icon != null)
                            builder.setIcon(icon);
                        else
                            NLog.d(TAG, "app_icon not find!");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    builder.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
