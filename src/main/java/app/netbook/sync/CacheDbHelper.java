/*
 * Opens the book cache SQLite file at dbPath through one lazily created helper and, when the file
 * is new, builds seven tables: recommended menus, ad books, update stamps, categories, sorts, new
 * books and classic books. Every CacheDao method gets its database handle from getInstance, so
 * they all share this helper and file.
 */
package app.netbook.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alex.log.ALog;

import app.device.DeviceInfo;

public final class CacheDbHelper extends SQLiteOpenHelper {
    /**
     * Built on the first getInstance call and reused after that; any Context passed on later calls
     * is ignored.
     */
    private static CacheDbHelper instance;
    /**
     * Evaluated once when the class loads. rootDir "X/" gives "X/cb_book_cache.db", and a null
     * rootDir gives "nullcb_book_cache.db". So rootDir must be set before this class is first
     * used.
     */
    private static final String dbPath = new StringBuilder(String.valueOf(DeviceInfo.getInstance().rootDir)).append("cb_book_cache.db").toString();
    private final String tag = "CbBookCacheDatabaseHelper";

    /**
     * Version 1 goes to SQLiteOpenHelper, which runs onCreate when the file has no schema and
     * onUpgrade only when the stored version is lower than this one.
     */
    private CacheDbHelper(Context context, String path) {
        super(context, path, null, 1);
    }

    public static CacheDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CacheDbHelper(context, dbPath);
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // An autoincrement _id plus the three text columns CacheDao fills from a BookMeta.
        StringBuffer menuTableSql = new StringBuffer().append("CREATE TABLE ").append("cb_recommend_menu").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("menuId").append(" TEXT,").append("menuName").append(" TEXT,").append("menuUrl").append(" TEXT").append(");");
        db.execSQL(menuTableSql.toString());
        // book_p_level is the column CacheDao counts and deletes ad books by; type is the key
        // loadCacheBooks groups them under.
        StringBuffer adBookTableSql = new StringBuffer().append("CREATE TABLE ").append("cb_ad_book").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("book_id").append(" TEXT,").append("book_rpid").append(" TEXT,").append("book_url").append(" TEXT,").append("book_name").append(" TEXT,").append("book_author").append(" TEXT,").append("book_info").append(" TEXT,").append("book_p_level").append(" INTEGER,").append("type").append(" INTEGER").append(");");
        db.execSQL(adBookTableSql.toString());
        // There is no key or unique constraint; one row per level holds only because
        // updateCacheTime updates an existing row instead of inserting.
        StringBuffer updateTimeTableSql = new StringBuffer().append("CREATE TABLE ").append("cb_update_time").append(" (").append("book_p_level").append(" INTEGER,").append("book_time").append(" TEXT").append(");");
        db.execSQL(updateTimeTableSql.toString());
        // Each category row pairs c_ columns with sc_ columns and carries book_p_level like the
        // book tables.
        StringBuffer categoryTableSql = new StringBuffer().append("CREATE TABLE ").append("cb_category_time").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("c_id").append(" TEXT,").append("c_name").append(" TEXT,").append("c_info").append(" TEXT,").append("c_size").append(" TEXT,").append("sc_id").append(" TEXT,").append("sc_name").append(" TEXT,").append("sc_info").append(" TEXT,").append("book_p_level").append(" INTEGER").append(");");
        db.execSQL(categoryTableSql.toString());
        StringBuffer sortTableSql = new StringBuffer().append("CREATE TABLE ").append("cb_sort_time").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("sort_id").append(" TEXT,").append("sort_name").append(" TEXT,").append(" TEXT,").append("sort_url").append(" TEXT,").append("book_p_level").append(" INTEGER").append(");");
        db.execSQL(sortTableSql.toString());
        // cb_new_book and cb_classic_book repeat the ad book columns without type.
        StringBuffer newBookTableSql = new StringBuffer().append("CREATE TABLE ").append("cb_new_book").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("book_id").append(" TEXT,").append("book_rpid").append(" TEXT,").append("book_url").append(" TEXT,").append("book_name").append(" TEXT,").append("book_author").append(" TEXT,").append("book_info").append(" TEXT,").append("book_p_level").append(" INTEGER").append(");");
        db.execSQL(newBookTableSql.toString());
        StringBuffer classicBookTableSql = new StringBuffer().append("CREATE TABLE ").append("cb_classic_book").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("book_id").append(" TEXT,").append("book_rpid").append(" TEXT,").append("book_url").append(" TEXT,").append("book_name").append(" TEXT,").append("book_author").append(" TEXT,").append("book_info").append(" TEXT,").append("book_p_level").append(" INTEGER").append(");");
        db.execSQL(classicBookTableSql.toString());
    }

    /**
     * With version 1 a fresh file goes through onCreate, so this step runs only after the
     * constructor's version is raised. It adds just cb_classic_book and leaves the other six
     * tables as they are.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ALog.i("CbBookCacheDatabaseHelper---[onUpgrade]oldVersion:" + oldVersion + ",newVersion:" + newVersion);
        if (oldVersion < newVersion) {
            StringBuffer classicBookTableSql = new StringBuffer().append("CREATE TABLE ").append("cb_classic_book").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("book_id").append(" TEXT,").append("book_rpid").append(" TEXT,").append("book_url").append(" TEXT,").append("book_name").append(" TEXT,").append("book_author").append(" TEXT,").append("book_info").append(" TEXT,").append("book_p_level").append(" INTEGER").append(");");
            db.execSQL(classicBookTableSql.toString());
        }
    }
}
