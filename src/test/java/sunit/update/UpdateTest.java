package sunit.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.talnero.ads.download.AdDownloadParams;
import com.talnero.ads.download.AdSdkDownloaderManager;
import com.talnero.ads.download.InnerDownloadManager;
import com.talnero.common.lang.ObjectStore;
import com.talnero.update.openapi.InnerDownloadInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    static final String APK = "http://files.stub.example/apk/stackycolors_v2.apk";

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadLandsInAppStorage() throws Exception {
        List<String> events = new ArrayList<>();
        AdSdkDownloaderManager.unifiedDownloader(ObjectStore.getContext(), new AdDownloadParams.Builder()
                .appendUrls(APK, "", new String[]{""})
                .appendCallbacks(new InnerDownloadInterface.InnerDownloadCallback() {
                    public void onStart(String url, String id) { events.add("start"); }
                    public void onProgress(String url, String id, long total, long written) { events.add(written + "/" + total); }
                    public void onComplete(String url, String id, String path) { events.add("done " + path); }
                    public void onFailed(String url, String id) { events.add("failed"); }
                }, (finalUrl, ok) -> events.add(finalUrl + " " + ok))
                .autoStart(true).build());
        await(() -> events.size() >= 4);
        String path = InnerDownloadManager.getFilePath(APK);
        assertEquals(List.of("start", "34/34", "done " + path, APK + " true"), events);
        assertEquals(1, InnerDownloadManager.getDownloadStaus(APK));
        assertEquals("stand-in APK of stacky colors 2.0\n", new String(Files.readAllBytes(Paths.get(path))));
    }
}
