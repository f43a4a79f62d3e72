/*
 * Hosts the game's main Android activity. On creation it shows a splash overlay above the game
 * view, hides the system bars, and sets up the plug-in wrapper, the Facebook SDK, a Google API
 * client for Games and Plus, and the billing helper. Each lifecycle callback goes to PluginWrapper
 * first and then to the base activity. Sign-in runs through retryConnecting, which
 * mConnectionCount and mIsInResolution limit to one connect and one resolution flow at a time.
 * onConnectionFailed either starts a resolution that returns through onActivityResult or shows a
 * single error dialog.
 */
package com.fenvira.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elravik.framework.PluginWrapper;
import com.elravik.framework.unity.ElraVikActivity;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.fenvira.util.GuestId;
import com.fenvira.util.NLog;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class NKpActivity extends NGameActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    static {
        // Loaded once, when the class is first initialised, so it is in place before any
        // instance's onCreate runs.
        System.loadLibrary("PluginProtocol");
    }
    /**
     * onActivityResult hands every result on to the plug-ins and to NGooglePay (IabHelper's
     * purchase request code), and itself retries connecting only for RC_SIGN_IN, the code that
     * onConnectionFailed starts the resolution flow with.
     */
    private static final int RC_SIGN_IN = 9001;
    protected static final int REQUEST_CODE_RESOLUTION = 1;
    /**
     * Request code sent with the achievements screen; onActivityResult has no branch for it, so
     * its result only reaches the plug-ins and the billing helper.
     */
    protected static final int REQUEST_ACHIEVEMENTS = 1;
    /**
     * Tells the first onResume, which follows onCreate, apart from later ones; only later resumes
     * call retryConnecting, so on first launch the connect is left to InitGooglePlayGames.
     */
    private boolean mIsFirst = true;
    // Client used to interact with Google APIs
    private GoogleApiClient mGoogleApiClient;
    // Are we currently resolving a connection failure?
    private boolean mIsInResolution;
    /**
     * 1 while a connect() that retryConnecting issued is pending or connected; set back to 0 when
     * that connection fails or is suspended, and when onStop disconnects.
     */
    private static int mConnectionCount = 0;
    /**
     * Splash overlays set by ShowSplash and set back to null by HideSplash once they are removed
     * from mUnityPlayer.
     */
    private View bgView = null;
    private ImageView splashImage = null;

    /**
     * One-shot task that HideSplash schedules after the splash is removed, so the storage
     * permission check runs only once the splash has gone.
     */
    TimerTask task = new TimerTask(){
        @Override
        public void run() {
            NLog.d("GameActivity", "TimerTask CheckPermission");
            CheckPermission();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The splash goes on first so it covers the game view while the SDKs below initialise.
        ShowSplash();

        final int sdk_ver = Build.VERSION.SDK_INT;
        // KITKAT (API level 19) is Android 4.4, matching the log message.
        if (sdk_ver < Build.VERSION_CODES.KITKAT) {
            // Below Android 4.4, a separate style resource, looked up by name, is applied.
            setTheme(NThirdLogin.Instance().getIdentifier("nkm_theme_4", "style"));
            NLog.d("GameActivity", "当前android系统版本低于4.4, API level:" + sdk_ver);
        }

        // window and view are cached in fields because closeVirtualBotton reads view, so they must
        // be set before it is first called.
        window = getWindow();
        view = window.getDecorView();
        // Translucent navigation lets the layout extend under the navigation bar;
        // closeVirtualBotton then hides the bars.
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // 让虚拟按钮闭合
        closeVirtualBotton();

        // The wrapper is initialised and native plug-ins are loaded before any later lifecycle
        // callback is forwarded to PluginWrapper.
        PluginWrapper.init(this);
        ElraVikActivity.nativeLoadPlugins();
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        AppEventsLogger.activateApp(this);

        // Create the Google API Client with access to Plus and Games
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        // The client is only built above; connect() is issued later by retryConnecting or
        // OpenAchievementView.
        NGooglePay.Instance().Init(this);
    }

    /**
     * Decodes the splash from the APK assets as ARGB_8888 and fills the screen with it using
     * centre-crop. It then stacks an inflated layout with an indeterminate progress bar on top;
     * the image is added first, so the layout draws above it. Any failure, such as a missing asset
     * or a resource ID of 0, is only logged and leaves the game without a complete splash.
     */
    void ShowSplash(){
        try {
            InputStream ims = getAssets().open("bin/Data/splash.png");
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeStream(ims, null, opt);
            ims.close();
            splashImage = new ImageView(this);
            splashImage.setImageBitmap(bitmap);
            splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutInflater factory = LayoutInflater.from(this);
            // The layout and view IDs are resolved by name at run time through NThirdLogin,
            // against the current activity's package.
            bgView = factory.inflate(NThirdLogin.Instance().getIdentifier("activity_splash", "layout"),null);
            ProgressBar bar = bgView.findViewById(NThirdLogin.Instance().getIdentifier("loadingProgressBar", "id"));
            bar.setIndeterminate(true);
            mUnityPlayer.addView(splashImage);
            mUnityPlayer.addView(bgView);
        }  catch (Exception e){
            NLog.e("GameActivity", "Exception while load splash:" + e.toString());
        }
    }

    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Requests WRITE_EXTERNAL_STORAGE only when it is not yet granted and the system asks for no
     * rationale. When a rationale is wanted, which happens after an earlier refusal, it only logs
     * and shows no prompt. The answer arrives in onRequestPermissionsResult with request code 1.
     */
    public void CheckPermission() {
        NLog.d("GameActivity", "CheckPermission");
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                NLog.d("GameActivity", "CheckPermission: Refused to open WRITE_EXTERNAL_STORAGE permission");
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // An empty grantResults array means the request was interrupted, so it is treated
                // as a refusal; either way only a log line follows.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    NLog.d("GameActivity", "onRequestPermissionsResult: Open WRITE_EXTERNAL_STORAGE permission");
                }
                else {
                    NLog.d("GameActivity", "onRequestPermissionsResult: Refused to open WRITE_EXTERNAL_STORAGE permission");
                }
                break;
        }
    }

    /**
     * May be called from any thread: the removal is posted to the main looper because views may
     * only be changed on the UI thread. Once both overlays are removed, it schedules the
     * permission check 4 * 1000 = 4000 ms later on a new Timer.
     */
    public void HideSplash(){
        NLog.d("GameActivity", "HideSplash");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable(){
            @Override
            public void run() {
                NLog.d("GameActivity", "HideSplash run");
                mUnityPlayer.removeView(splashImage);
                mUnityPlayer.removeView(bgView);
                splashImage = null;
                bgView = null;

                Timer timer = new Timer();
                timer.schedule(task, 4 * 1000);
            }});
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Plug-ins see the new intent before the base activity handles it.
        PluginWrapper.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        PluginWrapper.onPause();
        super.onPause();
        // Pairs with activateApp in onResume, so app-event sessions are logged from resume to
        // pause.
        AppEventsLogger.deactivateApp(this);   // app event
    }

    @Override
    protected void onDestroy() {
        PluginWrapper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        PluginWrapper.onResume();
        super.onResume();
        AppEventsLogger.activateApp(this);     // app event

        if(mIsFirst){
            mIsFirst = false;
        }else {
            retryConnecting();
        }


        // 让虚拟按钮闭合
        closeVirtualBotton();
    }

    @Override
    protected void onStop() {
        PluginWrapper.onStop();
        super.onStop();
        // mConnectionCount is cleared even when the client was not connected, so the next
        // retryConnecting from onRestart or onResume can call connect() again.
        if (isConnected()) {
            mGoogleApiClient.disconnect();
        }
        mConnectionCount = 0;
    }

    @Override
    protected void onRestart() {
        PluginWrapper.onRestart();
        super.onRestart();
        // onResume follows straight after and calls retryConnecting again; that call finds
        // mConnectionCount at 1 and does nothing.
        retryConnecting();   // sign in
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        PluginWrapper.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
        NGooglePay.Instance().handleActivityResult(requestCode, resultCode, intent);

        // Coming back from the resolution activity also triggers onResume, which calls
        // retryConnecting after this; with RESULT_OK that later call is skipped because a connect
        // is already pending.
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                // If the error resolution was successful we should continue
                // processing errors.
                retryConnecting();
            }
        }
    }

    /**
     * Returns false while the client has not been built.
     */
    private Boolean isConnected(){
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    /**
     * Clearing mIsInResolution lets the next onConnectionFailed start a fresh resolution flow.
     * Example: after a suspension, mConnectionCount is 0 and the client is neither connected nor
     * connecting, so the count becomes 1 and connect() runs. A second call made before the result
     * arrives sees 1 and returns.
     */
    private void retryConnecting(){
        mIsInResolution = false;
        // connect() is skipped if a connection already exists or is in progress, or if a connect
        // issued by this method still holds (see mConnectionCount).
        if((mConnectionCount == 0)&& (mGoogleApiClient !=null)&& (!mGoogleApiClient.isConnected())&&(!mGoogleApiClient.isConnecting())){
            mConnectionCount++;
            mGoogleApiClient.connect();
        }
    }

    /* Shows a dialog describing a connection error. */
    void showErrorDialog(final int errorCode) {

        // canOpenExitDialog allows one dialog at a time. It is cleared here before the dialog is
        // posted and set back only when the user confirms or cancels, so errors reported in
        // between are only logged.
        NLog.d("GameActivity", "showErrorDialog call");

        if(!canOpenExitDialog){
            NLog.e("GameActivity", "errorDialog has open");
            return;
        }

        canOpenExitDialog = false;

        try {
            final NKpActivity activity = this;
            // runOnUiThread lets this be called from any thread while the dialog is still built
            // and shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorString = getErrorString(errorCode);
                    // The button text comes from a string resource when one exists; otherwise the
                    // English default is used.
                    String str_positive = NThirdLogin.getStringResources("nkm_exit_positive", "Confirm");    // 确认
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(errorString)
                            .setPositiveButton(str_positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    NLog.d("GameActivity", "sure");
                                    canOpenExitDialog = true;
                                }
                            });

                    DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            canOpenExitDialog = true;
                        }
                    };
                    builder.setOnCancelListener(listener);
                    builder.show();
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps a ConnectionResult code to a fixed English message; any code not listed returns the
     * literal UNKNOWN_ERROR_CODE. onConnectionFailed passes only codes whose result has no
     * resolution.
     */
    public static String getErrorString(int errorCode) {
        String result;
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                result = "Successful!";
                break;
            case ConnectionResult.SERVICE_MISSING:
                result = "Google service invalid, please install the latest version.";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                result = "Google service update required, please visit Google Play for latest version.";
                break;
            case ConnectionResult.SERVICE_DISABLED:
                result = "Google service disabled, please enable it & try again.";
                break;
            case ConnectionResult.SIGN_IN_REQUIRED:
                result = "Sign in required, please sign in your Google account first.";
                break;
            case ConnectionResult.INVALID_ACCOUNT:
                result = "Invalid account. Please check your account status & try again.";
                break;
            case ConnectionResult.RESOLUTION_REQUIRED:
                result = "Resolution required, please contact us via support@studio.example";
                break;
            case ConnectionResult.NETWORK_ERROR:
                result = "Network error, please check your connection & try again.";
                break;
            case ConnectionResult.INTERNAL_ERROR:
                result = "Internal error, please check your connection & try again.";
                break;
            case ConnectionResult.SERVICE_INVALID:
                result = "Invalid service, please check your account status & try again.";
                break;
            case ConnectionResult.DEVELOPER_ERROR:
                result = "Developer error, please contact us via support@studio.example";
                break;
            case ConnectionResult.LICENSE_CHECK_FAILED:
                result = "License check failed, please update to the latest version & try again.";
                break;
            case ConnectionResult.DATE_INVALID:
                result = "Date invalid, please check your device setting & try again.";
                break;
            default:
                result = "UNKNOWN_ERROR_CODE";
        }
        return result;
    }

    /**
     * Called when {@code mGoogleApiClient} is connected.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        NLog.d("GameActivity", "onConnected() called. Sign in successful!");
    }

    /**
     * Called when {@code mGoogleApiClient} connection is suspended.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        NLog.d("GameActivity", "onConnectionSuspended() called. Trying to reconnect.Count:" + cause);
        // Reset first; otherwise retryConnecting would still see the count from the earlier
        // connect and skip reconnecting.
        mConnectionCount = 0;
        retryConnecting();
    }

    /**
     * Called when {@code mGoogleApiClient} is trying to connect but failed.
     * Handle {@code result.getResolution()} if there is a resolution is
     * available.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {

        // Show error dialog if GooglePlayServices encountered a
        // unresolvable error
        NLog.d("GameActivity", "onConnectionFailed() called, result: " + result);
        // Reset so that a later retryConnecting may connect again.
        mConnectionCount = 0;

        // Errors without a resolution go to the dialog. Otherwise at most one resolution activity
        // runs at a time, started with RC_SIGN_IN so its result comes back to onActivityResult.
        if (!result.hasResolution()) {
            showErrorDialog(result.getErrorCode());
        } else if (!mIsInResolution) {
            mIsInResolution = true;
            try {
                result.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                NLog.e("GameActivity", "Exception while starting resolution activity:" + e.toString());
                // If the resolution intent cannot be sent, retryConnecting clears mIsInResolution
                // and tries a plain connect, which may fail and come back here.
                retryConnecting();
            }
        }
    }

    /**
     * When the client is idle, this call only starts connecting, and the achievements screen opens
     * on a later call. When the client is connected or connecting, it requests the screen, and any
     * exception is caught and printed. This connect() leaves mConnectionCount untouched.
     */
    public void OpenAchievementView(){

        if((mGoogleApiClient != null)&& (!mGoogleApiClient.isConnected())&&(!mGoogleApiClient.isConnecting())){
            mGoogleApiClient.connect();
        }else {
            try {
                // 显示成就
                startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    // re set the uuid
    public void setUUId(String uuid) {
        // Clears the guest ID kept under the KPGuestIdPrefsFile name, then writes the new value
        // both to shared preferences and to storage through GuestId.
        GuestId guestId = new GuestId();
        guestId.setContext(this, "KPGuestIdPrefsFile");
        guestId.cleanGuestId();
        guestId.setSharedPreference(uuid);
        guestId.setStorageUUID(uuid);
    }

    /**
     * Uses the same prefs file name as setUUId and clearUUId, so all three act on one guest ID.
     */
    public String getUUId() {
        NLog.d("GameActivity", "call getUUId");
        GuestId mGuestId = new GuestId();
        mGuestId.setContext(this, "KPGuestIdPrefsFile");
        return mGuestId.getGuestId();
    }

    public void clearUUId() {
        GuestId mGuestId = new GuestId();
        mGuestId.setContext(this, "KPGuestIdPrefsFile");
        mGuestId.cleanGuestId();
    }

    public void AddScoreById(String id, int score){
        try {
            // Exceptions thrown by the submit are logged, and the score is dropped.
            Games.Leaderboards.submitScore(mGoogleApiClient, id, score);
        } catch (Exception e) {
            e.printStackTrace();
            NLog.w("GameActivity", "AddScoreById Exception:" + e.toString());
        }
    }

    public void AddAchievementById(String id, double percent){
        // The cast truncates toward zero: 42.9 gives 42 and -0.7 gives 0. NaN gives 0, and values
        // above Integer.MAX_VALUE are clamped to it.
        int steps = (int) percent;
        try {
            // setSteps sets the achievement's total step count instead of adding to it, so the
            // caller passes the current total.
            Games.Achievements.setSteps(mGoogleApiClient, id, steps);
        } catch (Exception e) {
            e.printStackTrace();
            NLog.w("GameActivity", "AddAchievementById Exception:" + e.toString());
        }
    }

    /**
     * Starts the first sign-in; the first onResume skips retryConnecting.
     */
    public void InitGooglePlayGames(){
        retryConnecting();
        NLog.d("GameActivity", "InitGooglePlayGames");
    }



    /**
     * Same GuestId lookup as getUUId, but with a separate prefs file name, KPDeviceIdPrefsFile.
     */
    public String getDeviceId_2(){
        NLog.d("GameActivity", "call getDeviceId");
        GuestId id = new GuestId();
        id.setContext(this, "KPDeviceIdPrefsFile");
        return id.getGuestId();
    }

    /**
     * Delegates to the billing helper singleton.
     */
    public String getProductLocalePrice(String itemCode){
        return NGooglePay.Instance().getProductLocalePrice(itemCode);
    }

    private static String keyHash = "0zrALtJ/E8QOAvaKSa4ZT6zFrTA=\n";      // 密钥信息

    /**
     * Must be set by onCreate before closeVirtualBotton runs.
     */
    private View view;
    private Window window;
    /**
     * IMMERSIVE keeps the bars hidden until the user swipes from an edge. The LAYOUT flags keep
     * the content laid out full-screen, so it does not jump when the bars reappear. Called from
     * onCreate, from onResume and after a swipe.
     */
    private void closeVirtualBotton() {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // hide nav bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    float touchStartY = 0;   // 触屏起始点的Y坐标
    float touchEndY = 0;    // 触屏终点的Y坐标

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                touchEndY = event.getY();
                // A vertical move of more than 50 pixels either way counts as a swipe that may
                // have shown the bars. For example, down at y=400 and up at y=330 gives 70, so the
                // bars are hidden again.
                if (touchStartY - touchEndY > 50 || touchEndY - touchStartY > 50) {

                    // 3秒后让虚拟按钮闭合
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            closeVirtualBotton();
                        }
                    }, 3 * 1000);
                }
                break;
        }
        // The event is still passed on, so the base handling is unchanged.
        return super.onTouchEvent(event);
    }


}
