package qd.cb.testing;

import com.app.cache.BookDatabase;
import com.app.cache.BookShelf;
import com.app.db.DatabaseHelper;

import org.robolectric.util.ReflectionHelpers;

/** What a new start of the app's process means for its shelf: the singletons are gone. */
public final class AppProcess {
    private AppProcess() {
    }

    /** The database helper and the shelf model are built again on the file BookDatabase.dbPath names. */
    public static void restart() {
        DatabaseHelper old = ReflectionHelpers.getStaticField(DatabaseHelper.class, "instance");
        if (old != null)
            old.close();
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "dbName", BookDatabase.dbPath);
        ReflectionHelpers.setStaticField(BookShelf.class, "instance", null);
    }
}
