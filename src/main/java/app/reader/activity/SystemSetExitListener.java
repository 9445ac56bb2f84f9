package app.reader.activity;

import android.content.DialogInterface;

import qd.cb.R;

/**
 * Dialog button handler that closes the dialog and then finishes the settings activity. It uses no
 * enter animation and R.anim.activity_close as the exit animation.
 */
final class SystemSetExitListener implements DialogInterface.OnClickListener
{
    final SystemSetActivity activity;

    SystemSetExitListener(SystemSetActivity act)
    {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.finish();
        activity.overridePendingTransition(0, R.anim.activity_close);
    }
}
