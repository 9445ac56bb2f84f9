package app.reader.activity;

import java.io.File;
import java.util.Collections;

import qd.cb.R;

/**
 * Background job that fills activity.bookFiles from activity.currentPath. It adds a back entry to
 * the parent folder unless already at rootPath, then each subfolder, then the files ending in
 * .txt, .umd or .epub. The list is sorted with the activity's comparator, and message 0 tells
 * activity.handler to show it.
 */
final class FilesDirLoadTask implements Runnable
{
    FilesDirLoadTask(FilesActivity aActivity) {
        activity = aActivity;
    }

    public final void run() {
        activity.bookFiles.clear();
        File file = new File(activity.currentPath);

        // listFiles returns null when the path cannot be listed as a directory. In that case the
        // list holds at most the back entry.
        File[] files = file.listFiles();
        // At the root, parentPath stays empty and no back entry is added.
        activity.parentPath = "";
        if (!activity.currentPath.equals(activity.rootPath)) {
            activity.parentPath = file.getParent();
            FileItem fileItem = new FileItem(activity);
            fileItem.name = "Back to ../";
            fileItem.path = activity.parentPath;
            fileItem.iconRes = R.drawable.icon_list_back;
            fileItem.kind = 2;
            activity.bookFiles.add(fileItem);
        }
        if (files != null) {
            for (int idx = 0; idx < files.length; ++idx)
            {
                FileItem fileItem = new FileItem(activity);
                fileItem.name = files[idx].getName();
                fileItem.path = files[idx].getPath();
                if (files[idx].isDirectory())
                {
                    fileItem.iconRes = R.drawable.icon_list_folder;
                    fileItem.kind = 1;
                    activity.bookFiles.add(fileItem);
                }
                else
                {
                    fileItem.iconRes = R.drawable.icon_list_book;
                    fileItem.kind = 0;
                    // The name is lowercased before the check, so "BOOK.TXT" also matches. Files
                    // with any other extension get an item built, but the item is never added.
                    if (files[idx].getName().toLowerCase().endsWith(".txt")
                            || files[idx].getName().toLowerCase().endsWith(".umd")
                            || files[idx].getName().toLowerCase().endsWith(".epub"))
                    {
                        activity.bookFiles.add(fileItem);
                    }
                }
            }
        }

        Collections.sort(this.activity.bookFiles, this.activity.comparator);
        // The handler copies bookFiles, so the message is sent only after the sort has finished.
        activity.handler.sendEmptyMessage(0);
    }

    final FilesActivity activity;

}
