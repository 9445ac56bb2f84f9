/*
 * Holds one stored bookmark row as a plain serializable record with public fields and no behavior
 * of its own.
 */
package com.app.cache;

import java.io.Serializable;

/**
 * One row of tb_bookmark (see BookShelf.loadBookmarks).
 */
public final class Bookmark implements Serializable {
	public int id;
	public int bookId;
	// index of the chapter
	public int chapterId;
	public String name;
	public String intro;
	public int markPos;
	public long time;
}
