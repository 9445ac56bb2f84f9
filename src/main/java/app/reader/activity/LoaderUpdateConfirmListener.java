package app.reader.activity;

import android.content.DialogInterface;
import android.content.Intent;

import app.download.UpdateClient;

/**
 * Confirm handler for the loader's update dialog. If updateInfo has a download URL, it starts the
 * UpdateClient service with that URL as an extra. In either case it then calls initAccount, so
 * startup continues.
 */
final class LoaderUpdateConfirmListener implements DialogInterface.OnClickListener
{
    final LoaderActivity activity;

    LoaderUpdateConfirmListener(LoaderActivity act)
    {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        String updateUrl = activity.updateInfo.updateUrl;
        // A null URL skips only the download; account setup still runs.
        if (updateUrl != null)
        {
            Intent intentDownload = new Intent();
            intentDownload.setClass(activity, UpdateClient.class);
            intentDownload.putExtra(UpdateClient.EXTRA_UPDATE_URL, updateUrl);
            activity.startService(intentDownload);
        }

        activity.initAccount();
    }
}
