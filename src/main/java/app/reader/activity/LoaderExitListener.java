package app.reader.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler that finishes the loader activity and then ends the whole process with
 * System.exit(1).
 */
final class LoaderExitListener implements DialogInterface.OnClickListener
{
    final LoaderActivity activity;

    LoaderExitListener(LoaderActivity aActivity)
    {
        activity = aActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
        System.exit(1);
    }
}
