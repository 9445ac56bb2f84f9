package app.reader.activity;

/**
 * One row of the file browser list. The kind code set by the load tasks is 0 for a book file, 1
 * for a folder and 2 for the back entry.
 */
public final class FileItem
{
    public String name;
    public String path;
    public int iconRes;
    public int kind;
    final FilesActivity activity;

    public FileItem(FilesActivity aActivity)
    {
        activity = aActivity;
    }
}
