/*
 * Button handler for LoaderActivity's forced-update dialog. It reads the update URL from the
 * activity when clicked, passes it to the UpdateClient service as an extra, and finishes the
 * activity whether or not a download started.
 */
package app.reader.activity;

import android.content.DialogInterface;
import android.content.Intent;

import app.download.UpdateClient;

/**
 * Starts the update download if there is a URL, then closes the loader either way.
 */
final class LoaderForcedUpdateListener implements DialogInterface.OnClickListener
{
    final LoaderActivity activity;

    LoaderForcedUpdateListener(LoaderActivity aActivity)
    {
        activity = aActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The URL is read at click time, so activity.updateInfo must be set before the dialog can
        // be clicked. With no URL, only finish runs.
        if (activity.updateInfo.updateUrl != null)
        {
            Intent intentDownload = new Intent();
            intentDownload.setClass(activity, UpdateClient.class);
            intentDownload.putExtra(UpdateClient.EXTRA_UPDATE_URL, activity.updateInfo.updateUrl);
            // startService returns at once, so the download continues in UpdateClient after the
            // activity has finished.
            activity.startService(intentDownload);
        }
        // Unlike the confirm listener, the app does not continue to account setup here.
        activity.finish();
    }
}
