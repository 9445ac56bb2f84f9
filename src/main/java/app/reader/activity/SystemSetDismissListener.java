package app.reader.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler that only closes the dialog and leaves the settings screen as it was.
 */
final class SystemSetDismissListener implements DialogInterface.OnClickListener
{
    final SystemSetActivity activity;

    SystemSetDismissListener(SystemSetActivity act)
    {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
