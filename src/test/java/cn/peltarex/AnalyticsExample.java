/*
 * Drives the analytics SDK end to end under Robolectric. It resets the server from
 * StandInServer.shared() and starts DCAgent with that server's /stats URL. It then logs in,
 * creates a role, records coin and a counted event, and polls until the uploads mention that
 * event. The uploads must hold device info and each call's values, and StatsTest.kept() must then
 * drain.
 */
package cn.peltarex;

import static org.junit.Assert.assertTrue;

import cn.peltarex.sdk.api.ga.DCAccount;
import cn.peltarex.sdk.api.ga.DCCoin;
import cn.peltarex.sdk.api.ga.DCEvent;
import cn.peltarex.sdk.api.ga.DCRole;
import cn.peltarex.sdk.core.DCAgent;
import cn.peltarex.sdk.core.stats.StatsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The analytics SDK as a game uses it: start, a few calls, the upload the stand-in server printed. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {
    @Test
    public void uploadsCallsToStatsServer() throws Exception {
        StandInServer server = StandInServer.shared();
        server.reset();
        DCAgent.init(RuntimeEnvironment.getApplication(), "demo-app", "google", server.url() + "/stats", 300);
        DCAccount.login(DCAccount.newBuilder().setAccountId("player-1").setType("guest").build());
        DCRole.createRole("s1", DCRole.newBuilder().setRoleId("hero-1").setLevel(1).build());
        DCCoin.get("gold", "coin", 100, "daily bonus");
        DCEvent.onEventCount("open_shop", 2);
        // Waits up to 100 × 100 ms for "open_shop", the last call made, and stops early as soon as
        // it appears.
        for (int i = 0; i < 100 && !String.join("", server.statsUploads()).contains("open_shop"); i++)
            Thread.sleep(100);
        String uploads = String.join("\n", server.statsUploads());
        assertTrue(uploads, uploads.contains("DESelf_DeviceInfo") && uploads.contains("player-1")
                && uploads.contains("hero-1") && uploads.contains("daily bonus") && uploads.contains("open_shop"));
        // Gives the kept rows up to 50 × 100 ms to drain after the upload.
        for (int i = 0; i < 50 && !StatsTest.kept().isEmpty(); i++)
            Thread.sleep(100);
        assertTrue("dropped once the server took them", StatsTest.kept().isEmpty());
    }
}
