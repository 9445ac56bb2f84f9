/*
 * Runs two hand-operated test screens against the StandInServer. One fires requests whose replies
 * show up only in the ALog output; the other downloads an image file to disk.
 */
package app.reader.activity;

import static qd.cb.testing.MainLooper.runUntil;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alex.log.ALog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.device.DeviceInfo;
import app.device.SettingsStore;
import qd.cb.R;
import qd.cb.testing.StandInServer;

/** The hand-run test screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void httpTestScreenLogsTheUpdateCheckAndMessageReplies() throws Exception {
        SettingsStore.getInstance().setServerUrl(app, StandInServer.url());
        // With debug output on, the replies appear among the Log entries that ShadowLog captures
        // under the tag ALog, which logged() searches.
        ALog.setDebug(true);
        DeviceInfo.getInstance().channelId = "0.9"; // an older install: the reply carries the update address
        Cb_TestHttpActivity screen = Robolectric.buildActivity(Cb_TestHttpActivity.class).setup().get();
        screen.findViewById(R.id.temp_init_app).performClick();
        screen.findViewById(R.id.temp_cancel).performClick();
        // Both replies must show: the update address in one and the message text in the other.
        runUntil(() -> logged("/bookservice/reader-1.0.apk") && logged("夜深了"));
    }

    private static boolean logged(String part) {
        // Scans every entry captured so far under the tag, so a match coming from either click
        // satisfies the wait.
        return ShadowLog.getLogsForTag("ALog").stream().anyMatch(l -> l.msg.contains(part));
    }

    @Test
    public void downloadTestScreenSavesTheImage() throws Exception {
        SettingsStore.getInstance().setServerUrl(app, StandInServer.url());
        File image = new File(DeviceInfo.getInstance().imageDir, "oo.jpg");
        // The file is removed first so that one left by an earlier run cannot satisfy the wait
        // below.
        image.delete();
        Cb_clientActivity screen = Robolectric.buildActivity(Cb_clientActivity.class).setup().get();
        screen.findViewById(R.id.caaaaat).performClick();
        // More than 8 bytes guarantees that the header bytes read below are present.
        runUntil(() -> image.length() > 8);
        byte[] head = Files.readAllBytes(image.toPath());
        // Bytes 1 to 3 of a PNG signature spell PNG, whatever the file's extension.
        assertTrue(head[1] == 'P' && head[2] == 'N' && head[3] == 'G');
    }
}
