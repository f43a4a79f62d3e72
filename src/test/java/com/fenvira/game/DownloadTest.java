package com.fenvira.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import com.fenvira.download.*;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    StandInServer server = StandInServer.shared();
    /**
     * JUnit builds a fresh instance for each test, so each test gets a newly launched activity.
     */
    NKpActivity game = Robolectric.buildActivity(NKpActivity.class).setup().get();

    byte[] serve(String name) throws Exception {
        // 200000 bytes from a fixed seed of 7 give identical content on every run, written to the
        // folder the server publishes under /files/.
        byte[] data = new byte[200000];
        new Random(7).nextBytes(data);
        Files.write(new File(server.folder(), name).toPath(), data);
        return data;
    }

    @Test
    public void downloadResourceAndObb() throws Exception {
        byte[] data = serve("res.bin");
        File dst = new File(game.getFilesDir(), "res/res.bin");
        game.downloadResource(server.url() + "/files/res.bin", dst.getPath());
        // A final value of 1 means the download succeeded, and the bytes must then match the
        // served file.
        WebViewTest.await("NPlatform.DownloadResourceOver: 1", 10);
        assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
        WebViewTest.await("NPlatform.DownloadResourceProcess: 1.0", 1);
        // Progress is reported at most three times for the whole file.
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().filter(l -> l.msg.contains("Process")).count() <= 3);

        ShadowLog.clear();
        game.downloadOBB(server.url() + "/files/res.bin");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(NDownloaderActivity.class.getName(), intent.getComponent().getClassName());
        // The OBB screen is built as the subclass below so that it has a folder to write into.
        NDownloaderActivity obb = Robolectric.buildActivity(ObbDownloader.class, intent).setup().get();
        WebViewTest.await("NPlatform.DownloadResourceOver: 1", 10);
        assertArrayEquals(data, Files.readAllBytes(new File(obb.getObbDir(), "main.1.com.fenvira.game.obb").toPath()));
        assertTrue(obb.isFinishing());
        // The finished OBB screen closes itself with the progress bar at 100.
        assertEquals(100, obb.mProgressBar.getProgress());
    }

    /** Robolectric gives the app no OBB folder (getObbDir() is null there). */
    public static class ObbDownloader extends NDownloaderActivity {
        @Override
        public File getObbDir() {
            return getFilesDir();
        }
    }

    @Test
    public void onePoolThreadTakesHigherPriorityFirst() throws Exception {
        serve("p.bin");
        List<String> done = new ArrayList<>();
        // With one pool thread, "none" starts first and fails with 404 after its retry, by which
        // time "high" and "low" are queued and high runs before low.
        DownloadManager manager = new DownloadManager.Builder().context(game)
                .downloader(OkHttpDownloader.create(new OkHttpClient())).threadPoolSize(1).build();
        for (String name : new String[]{"none", "low", "high"}) {
            manager.add(new DownloadRequest.Builder().url(server.url() + "/files/" + ("none".equals(name) ? name : "p.bin"))
                    .retryTime(1).retryInterval(500, TimeUnit.MILLISECONDS)
                    .priority("low".equals(name) ? Priority.LOW : Priority.HIGH)
                    .destinationFilePath(new File(game.getFilesDir(), name).getPath())
                    .downloadCallback(new DownloadCallback() {
                        public void onSuccess(int id, String path) { done.add(name); }
                        public void onFailure(int id, int status, String msg) { done.add(name + status); }
                    }).build());
        }
        // Polls up to 200 times at 20 ms, about four seconds, for all three callbacks.
        for (int i = 0; i < 200 && done.size() < 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Arrays.asList("none404", "high", "low"), done);
    }

    @Test
    public void missingFileIsRetriedThreeTimes() throws Exception {
        long start = System.currentTimeMillis();
        game.downloadResource(server.url() + "/files/none.bin", new File(game.getFilesDir(), "none").getPath());
        WebViewTest.await("NPlatform.DownloadResourceOver: 0", 20);
        // Three retries of the missing file must take at least nine seconds in total before
        // failure (0) is reported.
        assertTrue(System.currentTimeMillis() - start >= 9000);
        assertEquals(3, ShadowLog.getLogsForTag(NGameActivity.TAG).stream().filter(l -> l.msg.startsWith("retry")).count());
    }
}
