package app.reader.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler that finishes the loader activity and ends the process with status 1,
 * without first dismissing the dialog.
 */
final class LoaderQuitListener implements DialogInterface.OnClickListener {
    final LoaderActivity activity;

    LoaderQuitListener(LoaderActivity aActivity) {
        activity = aActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
        System.exit(1);
    }
}
