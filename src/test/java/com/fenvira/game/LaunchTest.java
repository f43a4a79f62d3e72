/*
 * Checks that the manifest's launcher is NKpActivity and that starting it shows the splash, loads
 * the plugins, sets up billing and passes lifecycle calls on to each registered IActivityCallback.
 * launch() is shared with the other game tests to get a started game with billing ready.
 */
package com.fenvira.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elravik.framework.GoogleWrapper;
import com.elravik.framework.IActivityCallback;
import com.elravik.framework.PluginWrapper;
import com.elravik.framework.PushJ;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Starts the launcher activity of the manifest, as Android does, and lets billing set up. */
    static ActivityController<NKpActivity> launch() throws Exception {
        // The class is read from the package's launch intent rather than named, so a change of
        // launcher in the manifest fails the assertSame below.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        assertSame(NKpActivity.class, launcher);
        ActivityController<NKpActivity> controller = Robolectric.buildActivity(NKpActivity.class, intent).setup();
        // Waits up to about five seconds, running main-looper work each round, while
        // hyperheroes001 still has an empty price, since the price is only there once billing
        // setup is done; a timeout does not fail here, and the callers' own checks catch it.
        for (int i = 0; i < 100 && "".equals(NGooglePay.Instance().getProductLocalePrice("hyperheroes001")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return controller;
    }

    @Test
    public void launchShowsSplashLoadsPluginsSetsUpBillingAndHandsOnLifecycle() throws Exception {
        ActivityController<NKpActivity> controller = launch();
        NKpActivity activity = controller.get();

        assertSame(activity, UnityPlayer.currentActivity);
        // UnityPlayer is the content view's first child; its first child is the splash image and
        // its second holds the loading progress bar.
        UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((ImageView) player.getChildAt(0)).getDrawable() != null);
        assertNotNull(player.getChildAt(1).findViewById(R.id.loadingProgressBar));

        assertNotNull(PushJ.getAdapter());
        assertTrue(GoogleWrapper.getInstance().isInited());
        assertEquals("$0.99", activity.getProductLocalePrice("hyperheroes001"));

        // Two recorders show that registering a second callback adds to the first rather than
        // replacing it.
        List<String> first = new ArrayList<>(), second = new ArrayList<>();
        PluginWrapper.setActivityCallback(recorder(first));
        PluginWrapper.setActivityCallback(recorder(second));
        controller.pause().resume().newIntent(new Intent());
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        controller.pause().stop().restart().start().resume().pause().stop().destroy();
        // The recorder has no onStart, so start() in the chain leaves no entry, while restart()
        // does.
        List<String> expected = List.of("pause", "resume", "newIntent", "result 7", "pause", "stop", "restart",
                "resume", "pause", "stop", "destroy");
        assertEquals(expected, first);
        assertEquals(expected, second);
    }

    private static IActivityCallback recorder(final List<String> calls) {
        return new IActivityCallback() {
            public void onPause() { calls.add("pause"); }
            public void onResume() { calls.add("resume"); }
            public void onStop() { calls.add("stop"); }
            public void onRestart() { calls.add("restart"); }
            public void onDestroy() { calls.add("destroy"); }
            public void onNewIntent(Intent intent) { calls.add("newIntent"); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode); }
        };
    }
}
