/*
 * A single static field shared across the process. Nothing here checks it or guards it.
 */
package com.app.cache;

/**
 * Path of the shelf database file (cbbooks.db). CBApp sets it before DatabaseHelper is first
 * loaded; null would make the database live in memory only.
 */
public final class BookDatabase {
	public static String dbPath;
}
