/*
 * Launches the app twice under Robolectric from its launcher intent and walks through the screens
 * it starts, printing each screen's visible text and saving a PNG of it. run() prepares the output
 * folder and the server, then calls follow(launch()) once per launch. follow() repeats settle,
 * show and a choice of next step: it taps a dialog's visible footer button or the guide's skip
 * button, and builds each next activity from the intent the previous one started. settle() pumps
 * the main looper with short sleeps until a condition holds or time runs out.
 */
package app.reader.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.device.SettingsStore;
import qd.cb.R;
import qd.cb.testing.StandInServer;

/**
 * The start command (README "Run the app"): starts the stand-in server, launches the app from its
 * launcher intent twice (first launch, then a later one), runs the main looper through each screen
 * until the main tabs show, prints what each screen shows and saves a PNG of it under
 * target/screens/. Not part of the test suite (its name matches no test pattern); run it with
 * mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A relative path, so the pictures land under target/screens of the working directory the run
     * starts from.
     */
    private final File dir = new File("target/screens");
    /**
     * Shared by both launches, so file numbers keep counting instead of overwriting earlier shots.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        dir.mkdirs();
        // pointAppAtServer returns the server address, which is only printed here.
        String server = StandInServer.pointAppAtServer(app);
        System.out.println("Stand-in server: " + server + "; application: " + app.getClass().getName());

        System.out.println("\n#### First launch");
        Activity main = follow(launch());
        // The user id is read between the launches to show what the first launch stored.
        System.out.println("\n#### Second launch (stored user id " + SettingsStore.getInstance().getUserId(app) + ")");
        follow(launch());
        System.out.println("\nUser id after the second launch: " + SettingsStore.getInstance().getUserId(app));
        System.out.println("Screens saved in " + dir.getAbsolutePath());
    }

    private Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is fixed as LoaderActivity; the launcher intent is only handed to it as its
        // starting intent.
        return Robolectric.buildActivity(LoaderActivity.class, launcher).setup().get();
    }

    /** Shows each screen from the loader on until the main tabs. */
    private Activity follow(Activity activity) throws Exception {
        while (true) {
            // An effectively final copy, because the lambda below cannot capture the reassigned
            // activity variable.
            Activity current = activity;
            // Only the loader moves on by itself; the other screens wait for a tap.
            settle(() -> !(current instanceof LoaderActivity) || current.isFinishing() || showingDialog(), 20000);
            show(activity);
            if (showingDialog()) {
                // A dialog is followed only if its footer cancel button is visible; after the
                // click the loop shows the same activity again with whatever the tap led to.
                View more = ShadowDialog.getLatestDialog().findViewById(R.id.btn_content_footer_cancel);
                if (more == null || more.getVisibility() != View.VISIBLE) {
                    System.out.println("  (stays here: the dialog ends the app)");
                    return activity;
                }
                System.out.println("  (tapping \"" + ((TextView) more).getText() + "\")");
                more.performClick();
                continue;
            }
            // Read before the checks below because getNextStartedActivity takes the intent off the
            // queue it returns it from.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (activity instanceof MainActivity) {
                return activity;
            }
            if (activity instanceof GuideActivity) {
                System.out.println("  (tapping the guide's skip button)");
                activity.findViewById(R.id.guide_skip_mainpage_button).performClick();
                // Read again after the tap, since the skip button starts its own next screen.
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) {
                System.out.println("  (stays here: no next screen)");
                return activity;
            }
            // The next screen's class comes from the started intent's component name, and that
            // intent becomes the new screen's own intent.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            if (activity instanceof MainActivity) {
                // The bookshelf tab loads its books in the background: give it a few seconds.
                settle(() -> false, 4000);
            }
        }
    }

    private static boolean showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * Idles at least once and always once more after the loop, so work posted during the last
     * sleep still runs. With ms 4000 and a false condition it makes about 200 rounds of 20 ms.
     */
    private static void settle(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("\n== " + name + " ==");
        // Starting from the decor view takes in everything in the activity's window.
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        save(root, name);
        // Only the most recent dialog is printed, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- dialog --");
            View dialogRoot = dialog.getWindow().getDecorView();
            print(dialogRoot, "  ");
            save(dialogRoot, name + "-dialog");
        }
    }

    /**
     * Depth first over visible views only: a hidden group also skips all its children. The indent
     * is passed on unchanged, so the printout stays flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private void save(View root, String name) throws Exception {
        // A view with no size cannot back a bitmap, so such a screen is only reported.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            System.out.println("  (not laid out: no picture)");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third shot, taken of LoaderActivity, is saved as 03-LoaderActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }
}
