/*
 * Robolectric tests of the game activity's jobs: the exit dialog, hiding the splash and asking for
 * storage permission, and Play Games connection, achievements and scores across lifecycle changes.
 * Also covered are guest and device ids, the signature key hash, analytics forwarding, and the
 * third-party login data. The controller is kept so the lifecycle can be driven, and most results
 * are read from dialogs, started intents or log tags.
 */
package com.fenvira.game;

import static org.junit.Assert.*;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    /**
     * The controller is kept so that later steps can pause, stop and restart the same activity.
     */
    ActivityController<NKpActivity> controller = Robolectric.buildActivity(NKpActivity.class).setup();
    NKpActivity game = controller.get();

    static AlertDialog dialog() {
        // Idles first so that a dialog posted to the main looper is shown before the latest one is
        // read.
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            msgs.add(item.msg);
        return msgs;
    }

    @Test
    public void exitDialogOnceUntilAnsweredConfirmFinishes() {
        game.showExitDialog();
        AlertDialog d = dialog();
        assertEquals("Exit", shadowOf(d).getTitle());
        assertEquals("Do you want to quit the game?", shadowOf(d).getMessage());
        game.showExitDialog();
        // While the dialog is open, a second request reuses it.
        assertSame(d, dialog());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        game.showExitDialog();
        // Both answering No and cancelling release the dialog, so the next request builds a new
        // one.
        assertNotSame(d, d = dialog());
        d.cancel();
        ShadowLooper.idleMainLooper();
        game.showExitDialog();
        assertNotSame(d, d = dialog());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Answering Yes finishes the activity.
        assertTrue(game.isFinishing());
    }

    @Test
    public void hideSplashThenStoragePermissionAskedAndAnswered() throws Exception {
        ViewGroup player = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        game.HideSplash();
        ShadowLooper.idleMainLooper();
        // HideSplash removes every child of the player view.
        assertEquals(0, player.getChildCount());
        // The permission request arrives asynchronously, so this polls up to 200 times at 50 ms.
        for (int i = 0; i < 200 && shadowOf(game).getLastRequestedPermission() == null; i++)
            Thread.sleep(50);
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, asked);
        game.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // An empty result array counts as refused, and the refusal is the last message logged.
        game.onRequestPermissionsResult(1, asked, new int[0]);
        String log = logs("GameActivity").toString();
        assertTrue(log.endsWith("Open WRITE_EXTERNAL_STORAGE permission, onRequestPermissionsResult: Refused to open WRITE_EXTERNAL_STORAGE permission]"));
    }

    @Test
    public void playGamesErrorConnectProgressAndStop() throws Exception {
        Field count = NKpActivity.class.getDeclaredField("mConnectionCount");
        count.setAccessible(true);
        // mConnectionCount is static and would carry over between tests, so it is reset through
        // reflection.
        count.set(null, 0);
        GoogleApiClient.failConnections(ConnectionResult.NETWORK_ERROR);
        game.InitGooglePlayGames();
        // A failed connection shows a dialog with the text getErrorString gives for that code.
        assertEquals(NKpActivity.getErrorString(ConnectionResult.NETWORK_ERROR), shadowOf(dialog()).getMessage());
        GoogleApiClient.failConnections(ConnectionResult.SUCCESS);
        game.OpenAchievementView();
        ShadowLooper.idleMainLooper();
        // The first call connects, and once connected the second opens the achievements screen.
        game.OpenAchievementView();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(game).getNextStartedActivityForResult().intent.getAction());
        game.AddScoreById("board", 1200);
        game.AddAchievementById("ach", 42.9);
        // Achievement progress is truncated to whole steps, so 42.9 becomes 42.
        assertEquals(Integer.valueOf(42), Games.steps("ach"));
        controller.pause().stop();
        game.AddScoreById("board", 5);
        // After stop, scores are not submitted, so the board keeps 1200.
        assertEquals(Long.valueOf(1200), Games.score("board"));
        game.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                PendingIntent.getActivity(game, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)));
        // Sign-in requiring a resolution starts it for a result, and RESULT_OK reconnects so that
        // 1300 is submitted.
        game.onActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        game.AddScoreById("board", 1300);
        assertEquals(Long.valueOf(1300), Games.score("board"));
        // A full restart cycle ends connected again, so 1400 is submitted.
        controller.restart().start().resume().pause().stop().restart();
        ShadowLooper.idleMainLooper();
        game.AddScoreById("board", 1400);
        assertEquals(Long.valueOf(1400), Games.score("board"));
    }

    @Test
    public void guestAndDeviceIdsAreKeptApart() {
        String device = game.getDeviceId_2();
        UUID.fromString(device);
        game.setUUId("guest-1");
        // The guest id set just before survives clearing this preferences file.
        game.getSharedPreferences("KPGuestIdPrefsFile", 0).edit().clear().commit();
        assertEquals("guest-1", game.getUUId());
        game.clearUUId();
        String fresh = game.getUUId();
        // clearUUId gives a new UUID that differs from the device id, stays stable on later reads,
        // and leaves the device id unchanged.
        assertNotEquals(device, UUID.fromString(fresh).toString());
        assertEquals(fresh, game.getUUId());
        assertEquals(device, game.getDeviceId_2());
    }

    @Test
    public void keyHashIsTheSha1OfTheAppSignature() throws Exception {
        byte[] cert = {48, 1, 2, 3};
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
                new Signature[]{new Signature(cert)};
        // The key hash is the Base64 of the SHA-1 digest of the first signature, encoded with
        // DEFAULT flags.
        assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA").digest(cert), Base64.DEFAULT), NGameActivity.getKeyHash());
    }

    @Test
    public void analyticsCallsReachTheTrackersWithTheirValues() {
        NAnalytics a = NAnalytics.Instance();
        a.init("key", "google", true);
        a.levelStart("l1", "Forest");
        a.levelFinish("l1");
        a.levelFail("l2", "boss");
        a.setLevel(7);
        a.setUser("u1", "Ann", 2, 1, "S1");
        a.setUser("u2", "Bob", 1, 0, "S2");
        a.initAppsFlyer("afkey", "app");
        a.loginAppsFlyer("u1");
        a.purchaseAppsFlyer(0.99f, "gem", "g1", "USD");
        a.eventAppsFlyer("open", "{\"n\":1}");
        // Malformed event JSON is sent as an event with an empty map instead of failing.
        a.eventAppsFlyer("bad", "{n:");
        // The expected logs show the mapping of setUser's numbers, for example 2 giving
        // TGTTypeRegistered and 1 giving TGTTypeAnonymous.
        assertEquals(List.of("init key google null", "onMissionStart l1 Forest", "onMissionFinish l1", "onMissionFail l2 boss",
                "setLevel 7", "setUser u1 TGTTypeRegistered TGTSexUnknown 1 Ann", "setServer S1",
                "setUser u2 TGTTypeAnonymous TGTSexUnknown 1 Bob", "setServer S2"), logs("TyrantdbGameTracker"));
        assertEquals(List.of("setAppsFlyerKey afkey", "sendTracking com.fenvira.game", "trackEvent af_login {af_description=u1}",
                "setCustomerUserId u1", "trackEvent af_purchase {af_currency=USD, af_revenue=0.99, af_content_id=g1, af_content_type=gem}",
                "trackEvent open {n=1}", "trackEvent bad {}"), logs("AppsFlyerLib"));
    }

    @Test
    public void thirdLoginKeepsTranslateChannelAndProductMap() {
        NThirdLogin t = NThirdLogin.Instance();
        t.Init("{\"ok\":\"OK\"}");
        assertEquals("{\"ok\":\"OK\"}", t.getTranslate());
        // Channel id and name are both empty after Init.
        assertEquals("", t.ChannelId() + t.ChannelName());
        t.Pay("{\"Role_Name\":\"Ann\",\"Price\":\"0.99\"}");
        assertEquals(Map.of("Role_Name", "Ann", "Price", "0.99"), t.GetProductMap());
        // Malformed pay JSON leaves an empty product map rather than the previous one.
        t.Pay("{bad");
        assertEquals(Map.of(), t.GetProductMap());
    }
}
