package app.reader.activity;

import android.os.Handler;
import android.os.Message;

import app.view.ProgressHelper;

/**
 * Shows a finished file scan. Message 0, from a folder listing, also puts currentPath into the
 * empty view. For every code it copies bookFiles into allFiles, rebinds and refreshes the adapter,
 * and closes the progress dialog.
 */
final class FilesHandler extends Handler
{
    final FilesActivity activity;

    FilesHandler(FilesActivity aActivity)
    {
        activity = aActivity;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0:
                activity.emptyView.setText(activity.currentPath);
                break;
            default:
                break;
        }

        // Clearing allFiles first keeps entries from an earlier scan out of the new list.
        activity.allFiles.clear();
        activity.allFiles.addAll(activity.bookFiles);
        activity.fileList.setAdapter(activity.fileAdapter);
        activity.fileAdapter.notifyDataSetChanged();
        ProgressHelper.dismiss();
        super.handleMessage(msg);
    }
}
