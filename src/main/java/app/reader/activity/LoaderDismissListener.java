package app.reader.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler that closes the dialog and finishes the loader activity, without ending
 * the process.
 */
final class LoaderDismissListener implements DialogInterface.OnClickListener
{
    final LoaderActivity activity;

    LoaderDismissListener(LoaderActivity aActivity)
    {
        activity = aActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.finish();
    }
}
