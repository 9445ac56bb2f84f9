/*
 * Runs LoaderActivity from the package's launcher intent against StandInServer and checks where
 * start-up leads: a first launch registers and goes to GuideActivity, a later one logs in with the
 * stored user and goes to MainActivity, and server, network or storage failures stop on a dialog
 * without starting anything. SettingsStore holds the state the tests seed before launch and read
 * back after. Each outcome is awaited on the main looper, either the loader finishing or a dialog
 * appearing.
 */
package app.reader.activity;

import static qd.cb.testing.MainLooper.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.device.SettingsStore;
import qd.cb.R;
import qd.cb.testing.StandInServer;

/** The launcher path: checks, registration or login against the stand-in server, then guide or main tabs. */
@RunWith(RobolectricTestRunner.class)
public class LoaderActivityTest {
    private Application app;
    /**
     * The same singleton the loader reads and writes, so values set here are what it sees at
     * launch.
     */
    private final SettingsStore settings = SettingsStore.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandInServer.pointAppAtServer(app);
    }

    private LoaderActivity launch() {
        // Asserting the launcher intent exists also checks that the manifest declares a launcher
        // for package qd.cb.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("qd.cb");
        assertNotNull(launcher);
        return Robolectric.buildActivity(LoaderActivity.class, launcher).setup().get();
    }


    /**
     * Asserts a showing dialog before reading its message view, so a missing dialog fails here and
     * not with a NullPointerException.
     */
    private String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.dialog_content_message)).getText().toString();
    }

    @Test
    public void firstLaunchRegistersLogsInAndShowsTheGuide() {
        // A fresh settings store reports a first launch.
        assertTrue(settings.isFirstLaunch(app));
        LoaderActivity loader = launch();
        runUntil(loader::isFinishing);

        Intent next = shadowOf(loader).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // Registration must store a user id and a key and clear the first-launch flag.
        assertFalse(settings.getUserId(app).isEmpty());
        assertFalse(settings.getKey(app).isEmpty());
        assertFalse(settings.isFirstLaunch(app));
    }

    @Test
    public void laterLaunchLogsInWithTheStoredUserAndShowsTheTabs() {
        settings.setUserId(app, "777");
        settings.clearFirstLaunch(app);
        settings.setMonth(app, "2"); // on the free trial; the server now answers month state "0"
        LoaderActivity loader = launch();
        runUntil(loader::isFinishing);

        Intent next = shadowOf(loader).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Login keeps the stored user id and stores a key.
        assertEquals("777", settings.getUserId(app));
        assertFalse(settings.getKey(app).isEmpty());
        assertEquals("0", settings.getMonth(app));
        // The change of month state from "2" to "0" comes with the trial-ended toast.
        assertEquals("新用户3天免费阅读到期哦！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownShowsTheRegistrationFailure() {
        // Port 1 on the loopback address refuses connections, so registration cannot reach a
        // server.
        settings.setServerUrl(app, "http://127.0.0.1:1");
        LoaderActivity loader = launch();
        runUntil(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals("注册失败重新，进入客户端", dialogMessage());
        assertNull(shadowOf(loader).getNextStartedActivity());
        // A failed registration leaves the user id empty.
        assertEquals("", settings.getUserId(app));
    }

    @Test
    public void noNetworkWithoutUserShowsTheNetworkError() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // A null active network is how the loader is made to see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoaderActivity loader = launch();
        runUntil(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals(app.getString(R.string.error_update_network), dialogMessage());
        assertNull(shadowOf(loader).getNextStartedActivity());
    }

    @Test
    public void folderOnAnUnmountedCardShowsTheStorageError() {
        // The book folder is placed on external storage, then the card is reported removed, so the
        // storage check fails.
        settings.setSdDir(app, Environment.getExternalStorageDirectory().getAbsolutePath() + "/rqshuba/");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        LoaderActivity loader = launch();
        runUntil(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals(app.getString(R.string.error_update_sd), dialogMessage());
        assertNull(shadowOf(loader).getNextStartedActivity());
    }
}
