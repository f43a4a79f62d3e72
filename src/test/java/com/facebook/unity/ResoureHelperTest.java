/*
 * Checks that ResoureHelper resolves everything against UnityPlayer.currentActivity: the package
 * name, resource ids looked up by name and type, and strings with a fallback. A missing styleable
 * name gives null or 0.
 */
package com.facebook.unity;

import static org.junit.Assert.*;

import android.app.Activity;

import com.fenvira.game.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResoureHelperTest {
    @Test
    public void looksUpResourcesOfTheUnityActivity() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // ResoureHelper reads the activity from this static field, so the field must be set before
        // any lookup.
        UnityPlayer.currentActivity = activity;
        assertSame(activity, ResoureHelper.getCurrentActivity());
        assertEquals("com.fenvira.game", ResoureHelper.getPackageName());
        assertEquals(R.layout.webview, ResoureHelper.getIdentifier("webview", "layout"));
        assertEquals("Exit", ResoureHelper.getStringResources("nkm_exit_title", "x"));
        // An unknown string name returns the supplied default instead of failing.
        assertEquals("x", ResoureHelper.getStringResources("nkm_missing", "x"));
        assertNull(ResoureHelper.getStyleableArray("nkm_missing"));
        assertEquals(0, ResoureHelper.getStyleable("nkm_missing"));
    }
}
