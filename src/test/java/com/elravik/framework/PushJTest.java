/*
 * Robolectric tests of the PushJ adapter. PushJ registers with the push service when the game
 * activity starts, and forwards pushed messages, alias and tag results, and opened notifications
 * to the game as JSON in the Unity log. The tests drive it through broadcasts and through switches
 * on the push interface that make the next call time out. The callback binding is set before the
 * activity is built so that the registration result reaches "Push.OnResult".
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;
import com.elravik.framework.unity.ElraVikActivity;
import com.fenvira.game.NKpActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushJTest {
    private Activity act;
    private PushJ push;

    @Before
    public void launch() {
        ElraVikActivity.setCallBackBinding("Push", "OnResult");
        act = Robolectric.buildActivity(NKpActivity.class).setup().get();
        push = PushJ.getAdapter();
    }

    private static String game() {
        // Idles the main looper so posted results are logged, then joins every Unity log message
        // with newlines.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    private void sendMessage() {
        // MESSAGE_RECEIVED_ACTION is read from the adapter instance, and the broadcast carries
        // title, message and extras.
        act.sendBroadcast(new Intent(push.MESSAGE_RECEIVED_ACTION).putExtra(PushJ.KEY_TITLE, "Hi")
                .putExtra(PushJ.KEY_MESSAGE, "gift").putExtra(PushJ.KEY_EXTRAS, "{\"id\":7}"));
    }

    @Test
    public void startRegistersAndMessagesReachGame() throws Exception {
        String reg = game();
        assertTrue(JPushInterface.debug);
        assertTrue(reg, reg.contains("registrationId") && reg.contains(JPushInterface.registrationId));
        sendMessage();
        // The (?s) flag lets the greedy pattern cross newlines, so everything up to the last
        // "OnResult: " is cut. The outer JSON's msg field is itself a JSON string, which is why it
        // is parsed twice.
        JSONObject msg = new JSONObject(new JSONObject(game().replaceAll("(?s).*OnResult: ", "")).getString("msg"));
        assertEquals("receiveMessage", msg.getString("action"));
        assertEquals("Hi|gift|{\"id\":7}", msg.getString("title") + "|" + msg.getString("message") + "|" + msg.getString("extras"));
    }

    @Test
    public void aliasAndTagsReportedAndTimeoutRetried() {
        push.setAlias("hero");
        // The quotes are escaped because the action JSON is nested as a string inside the result
        // JSON.
        assertTrue(game().contains("\\\"action\\\":\\\"setAlias\\\",\\\"alias\\\":\\\"hero\\\""));
        ShadowLog.clear();
        // Each timeoutOnce makes the next call time out, so both the knight alias and the tags
        // fail at first and nothing is reported.
        JPushInterface.timeoutOnce();
        push.setAlias("knight");
        JPushInterface.timeoutOnce();
        push.setTags(new ArrayList<>(Arrays.asList("vip", "lv10")));
        assertEquals("", game());
        assertEquals("hero", JPushInterface.alias);
        // Advancing the main looper by 60 seconds runs the delayed retries, which then succeed and
        // report both results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        String out = game();
        assertTrue(out, out.contains("knight") && out.contains("[\\\"vip\\\",\\\"lv10\\\"]"));
        assertEquals(Set.of("vip", "lv10"), JPushInterface.tags);
    }

    @Test
    public void closePushUnregistersUnlessJPUnloadFalse() {
        game();
        ShadowLog.clear();
        // After closePush, broadcast messages no longer reach the game until startPush.
        push.closePush();
        assertTrue(push.isPushStopped());
        sendMessage();
        assertEquals("", game());
        push.startPush();
        assertFalse(push.isPushStopped());
        // With JPUnload set to "false", closePush on a new adapter leaves message delivery
        // working.
        Wrapper.getDeveloperInfo().put("JPUnload", "false");
        try {
            push = new PushJ(act);
            game();
            ShadowLog.clear();
            push.closePush();
            sendMessage();
            assertTrue(game().contains("receiveMessage"));
        } finally {
            // Developer info is shared across tests, so the default value is restored even if an
            // assertion fails.
            Wrapper.getDeveloperInfo().put("JPUnload", "true");
        }
    }

    @Test
    public void pushDaysParsedFromJson() throws Exception {
        // Hours and days arrive as strings, and the comma-separated days become a set.
        push.setPushTime(new JSONObject("{\"startHour\":\"8\",\"endHour\":\"22\",\"days\":\"1,3,6\"}"));
        assertEquals(Set.of(1, 3, 6), JPushInterface.pushDays);
        assertEquals("[8, 22]", Arrays.toString(JPushInterface.pushHours));
    }

    @Test
    public void myReceiverPassesMessagesAndReportsNotifications() {
        game();
        ShadowLog.clear();
        // The broadcasts are limited to the app's package so that they reach the app's own push
        // receiver.
        act.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(act.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "Hi").putExtra(JPushInterface.EXTRA_MESSAGE, "gift"));
        String out = game();
        assertTrue(out, out.contains("receiveMessage") && out.contains("gift"));
        act.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(act.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 5).putExtra(JPushInterface.EXTRA_ALERT, "come back"));
        out = game();
        // An opened notification is reported with its id and alert text.
        assertTrue(out, out.contains("notificationOpened") && out.contains("come back") && out.contains("\\\"id\\\":5"));
    }
}
