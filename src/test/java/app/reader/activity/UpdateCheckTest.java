/*
 * Starts LoaderActivity as the launcher would and follows the update check it makes against the
 * StandInServer. With an older reported version, a dialog offers the update, its button starts
 * UpdateClient, and the downloaded package is handed to the installer; with the current version
 * the loader moves on with no dialog. UpdateClient is also started with no intent to check that it
 * stops itself.
 */
package app.reader.activity;

import static qd.cb.testing.MainLooper.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.device.DeviceInfo;
import app.device.SettingsStore;
import app.download.UpdateClient;
import qd.cb.R;
import qd.cb.testing.StandInServer;

/** The loader's update check (INITAPP) against the stand-in server, whose latest version is the app's own (1.0). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private Application app;

    /**
     * Runs before every test, so each launch and each download read their server address from the
     * settings store.
     */
    @Before
    public void pointAtServer() {
        app = RuntimeEnvironment.getApplication();
        SettingsStore.getInstance().setServerUrl(app, StandInServer.url());
    }


    /** The next started activity with this action, skipping others. */
    private Intent nextStarted(String action) throws InterruptedException {
        // A one-slot array lets the lambda store what it finds, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        runUntil(() -> {
            // Drains every started activity queued so far; intents with other actions are dropped,
            // and if several match, the last one wins.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private LoaderActivity launch() {
        // The package's launch intent, the same one the home screen would send.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("qd.cb");
        return Robolectric.buildActivity(LoaderActivity.class, launcher).setup().get();
    }

    @Test
    public void newerVersionOffersUpdateThatDownloadsAndStartsInstaller() throws Exception {
        File apk = new File(DeviceInfo.getInstance().booksDir + "reader-1.0.apk");
        // Deleted so the content check below can pass only on a fresh download; booksDir must end
        // with a path separator for this path to match.
        apk.delete();
        DeviceInfo.getInstance().channelId = "0.9"; // an older install (not below the minimum 0.5): optional update
        LoaderActivity loader = launch();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button update = (Button) dialog.findViewById(R.id.btn_content_footer_ensure);
        assertEquals(app.getString(R.string.button_update), update.getText().toString());
        update.performClick();

        // The click only queues the service start; Robolectric does not run services on its own,
        // so the next line creates and starts the service by hand with start id 1.
        Intent download = shadowOf(loader).getNextStartedService();
        assertEquals(UpdateClient.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(UpdateClient.class, download).create().startCommand(0, 1);
        Intent install = nextStarted(Intent.ACTION_VIEW);
        // The MIME type that the package installer handles.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        // The saved file holds the bytes the server returns for this path.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("placeholder update package"));
    }

    @Test
    public void updateDownloadRestartedWithNoIntentStopsItself() {
        UpdateClient client = Robolectric.buildService(UpdateClient.class).create().get();
        client.onStartCommand(null, 0, 1); // as the system restarts it after killing the process
        assertTrue(shadowOf(client).isStoppedBySelf());
    }

    @Test
    public void noNewerVersionGoesStraightOn() throws Exception {
        launch(); // the app's own version is the latest
        Intent[] next = new Intent[1];
        // Once next[0] is set, the || stops the poll from reading the queue again; until then,
        // each pass takes one started activity.
        runUntil(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(GuideActivity.class.getName(), next[0].getComponent().getClassName()); // first launch
        // No dialog was ever created, not merely dismissed.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
