package app.reader.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler that closes the dialog and calls initAccount on the loader activity, so
 * account setup runs again.
 */
final class LoaderRetryListener implements DialogInterface.OnClickListener
{
    final LoaderActivity activity;

    LoaderRetryListener(LoaderActivity act)
    {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();

        activity.initAccount();
    }
}
