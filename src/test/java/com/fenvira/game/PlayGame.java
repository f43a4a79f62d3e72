package com.fenvira.game;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.StoreActivity;
import com.elravik.framework.unity.ElraVikActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game from the manifest's launcher intent, plays Unity's part for a moment and prints every message the
 * game received. Run: mvn -q test -Dtest=PlayGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {
    @Test
    public void play() throws Exception {
        ElraVikActivity.setCallBackBinding("NPlatform", "OnPluginResult");
        NKpActivity game = LaunchTest.launch().get();
        game.HideSplash();
        System.out.println("guest id: " + game.getUUId() + ", price of hyperheroes001: "
                + game.getProductLocalePrice("hyperheroes001"));
        NGooglePay.Instance().purchase("hyperheroes001", "");

        // Android's part: the store's screen answers, and its answer comes back to the game
        ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
        request.send();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        game.onActivityResult(request.requestCode, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowLog.LogItem> received = ShadowLog.getLogsForTag("Unity");
        for (ShadowLog.LogItem item : received)
            System.out.println("Unity: " + item.msg);
        assertFalse(received.isEmpty());
    }
}
