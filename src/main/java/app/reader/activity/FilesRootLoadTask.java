package app.reader.activity;

import java.io.File;
import java.util.Collections;

import qd.cb.R;

/**
 * Background job that rebuilds bookFiles by passing rootPath to FilesActivity.scanBookFiles, after
 * first adding a back entry that points at rootPath itself. It sorts the list and posts message 2,
 * so the handler does not change the path label.
 */
final class FilesRootLoadTask implements Runnable {
    final FilesActivity activity;

    FilesRootLoadTask(FilesActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public final void run() {
        activity.bookFiles.clear();
        FileItem fileItem = new FileItem(activity);
        fileItem.name = "Back to ../";
        fileItem.path = activity.rootPath;
        fileItem.iconRes = R.drawable.icon_list_folder;
        // Kind 2 makes the comparator keep this entry at the top of the list.
        fileItem.kind = 2;
        activity.bookFiles.add(fileItem);
        File file = new File(activity.rootPath);
        FilesActivity.scanBookFiles(activity, file);
        Collections.sort(this.activity.bookFiles, this.activity.comparator);
        activity.handler.sendEmptyMessage(2);
    }
}
