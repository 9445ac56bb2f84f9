/*
 * Button handler for the settings screen's update dialog. It keeps the UpdateInfo it was given,
 * starts UpdateClient with that URL, and never finishes the activity, so the user stays in
 * settings.
 */
package app.reader.activity;

import android.content.DialogInterface;
import android.content.Intent;

import app.download.UpdateClient;
import app.book.response.UpdateInfo;

/**
 * Starts the update download service.
 */
final class SystemSetForcedUpdateListener implements DialogInterface.OnClickListener {
    final SystemSetActivity activity;

    /**
     * The UpdateInfo is fixed at construction. A newer update needs a new listener, because this
     * one keeps the object it was built with.
     */
    SystemSetForcedUpdateListener(SystemSetActivity aActivity, UpdateInfo aUpdateInfo) {
        activity = aActivity;
        updateInfo = aUpdateInfo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With a null URL the click does nothing. There is no download and the dialog is not
        // dismissed here.
        if (updateInfo.updateUrl != null) {
            Intent intentDownload = new Intent();
            intentDownload.setClass(activity, UpdateClient.class);
            intentDownload.putExtra(UpdateClient.EXTRA_UPDATE_URL, this.updateInfo.updateUrl);
            activity.startService(intentDownload);
        }
    }

    /**
     * Must be non-null, since onClick reads its updateUrl without a check.
     */
    private final UpdateInfo updateInfo;
}
